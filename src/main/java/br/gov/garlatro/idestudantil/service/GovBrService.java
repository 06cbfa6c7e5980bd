/*
 * Retrofit calls for token exchange, token refresh and a user picture; each returns a Call that
 * sends the caller's Authorization header only when executed.
 */
package br.gov.garlatro.idestudantil.service;

import br.gov.garlatro.idestudantil.entity.Token;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GovBrService {

    /**
     * grant_type is fixed in the path, while code and redirect_uri are added as query parameters.
     */
    @POST("token?grant_type=authorization_code")
    @Headers("Accept: application/json")
    Call<Token> getTokens(@Header("Authorization") String autorizacao, @Query("redirect_uri")String redirect_uri,@Query("code")String code);


    @POST("token?grant_type=refresh_token")
    @Headers("Accept: application/json")
    Call<Token> refreshToken(@Header("Authorization") String autorizacao, @Query("refresh_token") String token);


    /**
     * The body stays raw and unparsed, so the caller must read it.
     */
    @GET("userinfo/picture")
    @Headers("Accept: application/json")
    Call<ResponseBody> getPicture(@Header("Authorization") String autorizacao);

}
