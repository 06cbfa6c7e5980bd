/*
 * Fetches the current student's data from the remote service and hands the outcome to one
 * caller-supplied callback. The request reads the token held by the application singleton, so a
 * token must already be loaded there before getEstudante is called. HTTP error statuses and
 * transport failures both arrive at onError as an Exception.
 */
package br.gov.garlatro.idestudantil.repository;

import android.app.Application;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataEstudante;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EstudanteRepository {
    private IdEstudantilService restService;
    private Callback<ReturnData> callbackDefault;
    public CallBackServiceEstudante callBackService;

    public static EstudanteRepository getInstance(Application application, String baseURL, CallBackServiceEstudante callBackServiceEstudante) {
        return new EstudanteRepository(application, baseURL, callBackServiceEstudante);
    }

    public EstudanteRepository(Application application, String baseURL, CallBackServiceEstudante callBackServiceEstudante) {
        this.callBackService = callBackServiceEstudante;

        restService = ServiceGenerator.createService(IdEstudantilService.class, baseURL);
    }

    /**
     * Sends the stored access token as a Bearer header and the token's sub as the student
     * identifier; the call is queued and the callback fires later.
     */
    public void getEstudante() {
        Token token = IdEstudantilApp.getInstance().getToken();

        restService.getEstudante("Bearer " + token.access_token, token.sub).enqueue(new Callback<ReturnDataEstudante>() {
            @Override
            public void onResponse(Call<ReturnDataEstudante> call, Response<ReturnDataEstudante> response) {
                if (response.isSuccessful()) {
                    callBackService.onSuccess(response.body());
                } else {
                    // A non-2xx reply becomes an Exception whose message is the status code and
                    // reason, for example "404:Not Found".
                    callBackService.onError(new Exception(response.code() + ":" + response.message()));
                }
            }

            @Override
            public void onFailure(Call<ReturnDataEstudante> call, Throwable t) {
                // Network or parsing failures keep only the throwable's message; the original
                // exception type is not passed on.
                callBackService.onError(new Exception(t.getMessage()));
            }
        });
    }

    public interface CallBackServiceEstudante {
        void onSuccess(ReturnDataEstudante returnDataEstudante);

        void onError(Exception ex);
    }
}
