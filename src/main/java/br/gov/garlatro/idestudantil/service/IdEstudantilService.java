/*
 * Declares the Retrofit endpoints of the student ID backend. ServiceGenerator.createService turns
 * this interface into a client whose relative paths resolve against the base URL passed to it. The
 * first four methods send no Authorization header. The others receive the token string in that
 * header exactly as the caller passes it. Each method only builds a Call; nothing is sent until
 * the caller runs execute or enqueue, and each Call can run once.
 */
package br.gov.garlatro.idestudantil.service;

import br.gov.garlatro.idestudantil.service.request.idestudantil.Code;
import br.gov.garlatro.idestudantil.service.request.idestudantil.CriarDocumento;
import br.gov.garlatro.idestudantil.service.request.idestudantil.LeiLgpd;
import br.gov.garlatro.idestudantil.service.request.idestudantil.ReqVersao;
import br.gov.garlatro.idestudantil.service.request.idestudantil.UpdateFoto;
import br.gov.garlatro.idestudantil.service.request.idestudantil.ValidaFoto;
import br.gov.garlatro.idestudantil.service.response.idestudantil.RespVersao;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataEstudante;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataIdentidade;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataValid;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IdEstudantilService {

    @Headers("Accept: application/json")
    @GET("idestudantil/auth/endpoint")
    Call<ReturnData> getUrl();

    /**
     * Uses the same login path as postToken, but sends the code as a query parameter instead of a
     * JSON body.
     */
    @Headers("Accept: application/json")
    @GET("idestudantil/auth/login")
    Call<ReturnData> getToken(@Query("code") String code);

    @Headers("Accept: application/json")
    @POST("idestudantil/auth/login")
    Call<ReturnData> postToken(@Body Code code);

    /**
     * Although named with get, this is a POST that carries the request object as its body.
     */
    @Headers("Accept: application/json")
    @POST("idestudantil/versao")
    Call<RespVersao> getVersao(@Body ReqVersao reqVersao);

    @Headers("Accept: application/json")
    @GET("idestudantil/auth/revalidate-token")
    Call<ReturnData> refreshToken(@Header("Authorization") String token);

    /**
     * Retrofit URL-encodes path values before substituting them, so characters in a cpf that are
     * special in URLs are escaped rather than splitting the path.
     */
    @Headers("Accept: application/json")
    @GET("idestudantil/api/estudante/{cpf}")
    Call<ReturnDataEstudante> getEstudante(@Header("Authorization") String token, @Path("cpf") String cpfEstudante);

    @Headers("Accept: application/json")
    @GET("idestudantil/api/estudante/idestudante/{cpf}")
    Call<ReturnDataIdentidade> getDocumentos(@Header("Authorization") String token, @Path("cpf") String cpf);

    @Headers("Accept: application/json")
    @GET("idestudantil/api/estudante/verificar/{cpf}")
    Call<ReturnDataValid> verificaEstudante(@Header("Authorization") String token, @Path("cpf") String cpfEstudante);

    /**
     * The responsible person's cpf fills the first path segment and the student's cpf the second,
     * so swapping the arguments changes the request.
     */
    @Headers("Accept: application/json")
    @GET("idestudantil/api/estudante/responsavel/{cpfr}/{cpfe}")
    Call<ReturnDataValid> verificaResponsavel(@Header("Authorization") String token, @Path("cpfr") String cpfResponsavel, @Path("cpfe") String cpfEstudante);

    /**
     * ResponseBody gives the raw, unparsed body, which the caller has to close after reading.
     */
    @Headers("Accept: application/json")
    @POST("idestudantil/api/estudante/idestudante/nova")
    Call<ResponseBody> criarDocumento(@Header("Authorization") String token, @Body CriarDocumento criarDocumento);

    /**
     * The trailing slash in this path and in the biometric paths is part of the request URL and is
     * sent as written.
     */
    @Headers("Accept: application/json")
    @POST("idestudantil/api/autorizacaolgpd/")
    Call<ResponseBody> autorizalgpd(@Header("Authorization") String token, @Body LeiLgpd leiLgpd);

    @Headers("Accept: application/json")
    @POST("idestudantil/api/estudante/idestudante/selfie")
    Call<ReturnData> updateFoto(@Header("Authorization") String token, @Body UpdateFoto updateFoto);


    @Headers("Accept: application/json")
    @POST("idestudantil/api/biometria/validarfoto/")
    Call<ReturnDataValid> validaFoto(@Header("Authorization") String token, @Body ValidaFoto selfieImg );

    /**
     * Takes the same request type as validaFoto but posts it to the document-photo endpoint.
     */
    @Headers("Accept: application/json")
    @POST("idestudantil/api/biometria/validarfotodocumento/")
    Call<ReturnDataValid> validaFotoDocumento(@Header("Authorization") String token, @Body ValidaFoto documentoImg );

}
