/*
 * Keeps the sign-in token in the local Room database and calls the remote service to get a login
 * URL, exchange a code for a token and refresh that token. Local operations run in AsyncTask
 * subclasses; selectToken and delete report through CallBackDAO, while insert and update report
 * nothing. The three remote calls share callbackDefault, so all replies reach the same
 * CallBackService and the caller must know which request is pending to read a ReturnData.
 * getServerToken and refreshServerToken read the code and token held by the application singleton,
 * which must be set beforehand.
 */
package br.gov.garlatro.idestudantil.repository;

import android.app.Application;
import android.os.AsyncTask;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.dblocal.TokenDao;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.request.idestudantil.Code;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRepository {
    private TokenDao tokenDao;
    private IdEstudantilService restService;
    private Callback<ReturnData> callbackDefault;
    public CallBackDAO callBackDAO;
    public CallBackService callBackService;

    public static TokenRepository getInstance(Application application, String baseURL, CallBackService callBackService, CallBackDAO callBackDAO) {
        return new TokenRepository(application, baseURL, callBackService, callBackDAO);
    }

    public TokenRepository(Application application, String baseURL, CallBackService callBackService, CallBackDAO callBackDAO) {
        IdEstudantilDataBase instance = IdEstudantilDataBase.getInstance(application);
        tokenDao = instance.tokenDao();
        this.callBackDAO = callBackDAO;
        this.callBackService = callBackService;
        // Built once per repository and reused by every remote call; a non-2xx reply becomes an
        // Exception reading code:message, for example "401:Unauthorized".
        callbackDefault = new Callback<ReturnData>() {
            @Override
            public void onResponse(Call<ReturnData> call, Response<ReturnData> response) {
                if (response.isSuccessful()) {
                    callBackService.onSuccess(response.body());
                } else {
                    callBackService.onError(new Exception(response.code() + ":" + response.message()));
                }
            }

            @Override
            public void onFailure(Call<ReturnData> call, Throwable t) {
                callBackService.onError(new Exception(t.getMessage()));
            }
        };
        restService = ServiceGenerator.createService(IdEstudantilService.class, baseURL);
    }

    // Grava o Token local
    public void insert(Token token) {
        new InsertTask(tokenDao).execute(token);
    }

    // Atualiza o Token local
    public void update(Token token) {
        new UpdateTask(tokenDao).execute(token);
    }

    public void selectToken() {
        new SelectTask(tokenDao).execute();
    }

    public void delete() {
        new DeleteTask(tokenDao).execute();
    }

    /**
     * The reply arrives through callbackDefault as a ReturnData like the other two calls.
     */
    public void getURLGovBR() {
        restService.getUrl().enqueue(callbackDefault);
    }

    public void getServerToken(String push_id) {
        Code code = new Code();
        // The code comes from the application singleton and must be stored there before this call;
        // push_id is sent as given and the platform is fixed to Android.
        code.code = IdEstudantilApp.getInstance().getCode();
        code.push_id = push_id;
        code.plataforma = "Android";

        restService.postToken(code).enqueue(callbackDefault);
    }

    public void refreshServerToken() {
        // Needs the singleton to hold a token already; its access token is sent as a Bearer
        // header.
        restService.refreshToken("Bearer " + IdEstudantilApp.getInstance().getToken().access_token).enqueue(callbackDefault);
    }

    private static class InsertTask extends AsyncTask<Token, Void, Void> {
        private TokenDao tokenDao;

        private InsertTask(TokenDao tokenDao) {
            this.tokenDao = tokenDao;
        }

        @Override
        protected Void doInBackground(Token... tokens) {
            tokenDao.insert(tokens[0]);
            return null;
        }
    }

    private static class UpdateTask extends AsyncTask<Token, Void, Void> {
        private TokenDao tokenDao;

        private UpdateTask(TokenDao tokenDao) {
            this.tokenDao = tokenDao;
        }

        @Override
        protected Void doInBackground(Token... tokens) {
            tokenDao.update(tokens[0]);
            return null;
        }
    }

    private class SelectTask extends AsyncTask<Void, Void, Void> {
        private TokenDao tokenDao;

        private SelectTask(TokenDao tokenDao) {
            this.tokenDao = tokenDao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            try {
                List<Token> lista = tokenDao.getTokens();

                // Only the first row is returned; an empty table reports onError with "Nenhum
                // token encontrado" rather than passing a null token.
                if (lista.size() > 0) {
                    callBackDAO.onSuccess(lista.get(0));
                } else {
                    callBackDAO.onError(new Exception("Nenhum token encontrado"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }
            return null;
        }
    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private TokenDao tokenDao;

        private DeleteTask(TokenDao tokenDao) {
            this.tokenDao = tokenDao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            // deleteAll sits outside the try, so if it throws no callback fires. After it
            // succeeds, onSuccess receives a fresh Token whose fields are all null or zero.
            tokenDao.deleteAll();
            try {
                Token token = new Token();
                callBackDAO.onSuccess(token);
            }catch (Exception e){
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }

            return null;
        }
    }

    /**
     * onSuccess carries the first stored token, or a blank one after delete.
     */
    public interface CallBackDAO {
        void onSuccess(Token token);

        void onError(Exception ex);
    }

    public interface CallBackService {
        void onSuccess(ReturnData returnData);

        void onError(Exception ex);
    }
}
