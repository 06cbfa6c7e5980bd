/*
 * Keeps student identities in the local Room database and calls the remote service for photo
 * updates and document lookups. Database work runs in AsyncTask subclasses. Results return through
 * three caller-supplied callback interfaces: CallBackDAO for local reads and the combined insert,
 * CallBackService for the photo update, and CallBackServiceIdentidade for documents. Identities
 * from the service become IdEstudantil rows through convertServiceToDao, and their enrolment links
 * are replaced in the vinculo table within the same background task. Callbacks fired from
 * doInBackground run on a worker thread.
 */
package br.gov.garlatro.idestudantil.repository;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDao;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.dblocal.VinculoDao;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.entity.Vinculo;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.request.idestudantil.UpdateFoto;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataIdentidade;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnIdentidade;
import br.gov.garlatro.idestudantil.util.BitmapUtils;
import br.gov.garlatro.idestudantil.util.Funcoes;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdentidadeRepository {
    private IdEstudantilDao dao;
    private VinculoDao vinculoDao;
    private IdEstudantilService restService;
    /**
     * These callbacks are public and read only when a task or request completes, so replacing one
     * after construction changes who receives later results.
     */
    public CallBackDAO callBackDAO;
    public CallBackService callBackService;
    public CallBackServiceIdentidade callBackServiceIdentidade;

    public static IdentidadeRepository getInstance(Application application, String baseURL,
                                                   CallBackService callBackService,
                                                   CallBackDAO callBackDAO,
                                                   CallBackServiceIdentidade callBackServiceIdentidade) {
        return new IdentidadeRepository(application, baseURL, callBackService, callBackDAO,callBackServiceIdentidade);
    }

    public IdentidadeRepository(Application application,
                                String baseURL,
                                CallBackService callBackService,
                                CallBackDAO callBackDAO,
                                CallBackServiceIdentidade callBackServiceIdentidade) {

        IdEstudantilDataBase instance = IdEstudantilDataBase.getInstance(application);

        dao = instance.idEstudantilDao();
        vinculoDao = instance.vinculoDao();
        this.callBackDAO = callBackDAO;
        this.callBackService = callBackService;
        this.callBackServiceIdentidade = callBackServiceIdentidade;

        restService = ServiceGenerator.createService(IdEstudantilService.class, baseURL);
    }

    /**
     * InsertTask calls no callback, so the caller learns neither of success nor of failure; the
     * same holds for update, deleteAll and deleteByCpf.
     */
    public void insert(IdEstudantil estudante) {
        new InsertTask(dao).execute(estudante);
    }

    public void insertByReturnIdentidade(ReturnIdentidade returnIdentidade) {
        // Runs on the calling thread. The photo is resized to 3x4 and re-encoded as JPEG at
        // quality 80 before storage. An identity without a photo is stored without one, as
        // convertServiceToDao allows.
        if (returnIdentidade.foto != null) {
            Bitmap bitmap = BitmapUtils.redimensionarImagem3x4(Funcoes.decodeBase64(returnIdentidade.foto.foto));
            returnIdentidade.foto.foto = Funcoes.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80);
        }
        // The base64 photo is replaced in place on the passed object, so the caller's
        // ReturnIdentidade carries the resized image afterwards.
        new insertByReturnIdentidadeTask(dao, vinculoDao).execute(returnIdentidade);
    }

    public void update(IdEstudantil estudante) {
        new UpdateTask(dao).execute(estudante);
    }

    /**
     * Delivers every stored identity through callBackDAO.onSuccess.
     */
    public void selectAll() {
        new SelectTask(dao).execute();
    }

    /**
     * Delivers one list: the rows for this cpf followed by the rows of its dependents.
     */
    public void selectByCpf(String cpf) {
        new SelectByCpfTask(dao, cpf).execute();
    }

    public void deleteAll() {
        new DeleteTask(dao).execute();
    }

    public void deleteByCpf(String cpf) {
        new DeleteByCpfTask(dao, cpf).execute();
    }

    /**
     * token is passed on unchanged, with no Bearer prefix added here, unlike getDocumentos.
     */
    public void updateFoto(String token, UpdateFoto updateFoto) {
        restService.updateFoto(token, updateFoto).enqueue(new Callback<ReturnData>() {
            @Override
            public void onResponse(Call<ReturnData> call, Response<ReturnData> response) {
                if (response.isSuccessful()) {
                    callBackService.onSuccess(response.body());
                } else {
                    // A 5xx status reports an Exception with no message. Any other error status
                    // has its body parsed as ReturnData and sent to onSuccess, so the caller must
                    // inspect the ReturnData to tell failure from success. For example, a 400 with
                    // a JSON body reaches onSuccess, while a 503 reaches onError.
                    if(response.code() >= 500 && response.code() <= 599){
                        callBackService.onError(new Exception());
                    } else {
                        try {
                            ReturnData returnData = (ReturnData) Funcoes.convertJsonStringToObject(response.errorBody().string(), ReturnData.class);
                            callBackService.onSuccess(returnData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing error body or JSON that cannot be parsed ends here, with
                            // the parse exception's message.
                            callBackService.onError(new Exception(e.getMessage()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReturnData> call, Throwable t) {
                callBackService.onError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Adds the Bearer prefix itself, so token is the raw access token.
     */
    public void getDocumentos(String token, String sub) {
        restService.getDocumentos("Bearer " + token, sub).enqueue(new Callback<ReturnDataIdentidade>() {
            @Override
            public void onResponse(Call<ReturnDataIdentidade> call, Response<ReturnDataIdentidade> response) {
                if (response.isSuccessful()) {
                    callBackServiceIdentidade.onSuccess(response.body());
                } else {
                    // Unlike updateFoto, every non-2xx status, 5xx included, is parsed as
                    // ReturnDataIdentidade and handed to onSuccess; only unparsable bodies reach
                    // onError.
                    try {
                        ReturnDataIdentidade returnData = (ReturnDataIdentidade) Funcoes.convertJsonStringToObject(response.errorBody().string(), ReturnDataIdentidade.class);
                        callBackServiceIdentidade.onSuccess(returnData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBackServiceIdentidade.onError(new Exception(e.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ReturnDataIdentidade> call, Throwable t) {
                callBackServiceIdentidade.onError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Builds a new entity from the service object; foto stays null when no photo object was sent,
     * and guardian CPFs are copied as they arrive, null included.
     */
    public static IdEstudantil convertServiceToDao(ReturnIdentidade returnIdentidade) {
        IdEstudantil identidade = new IdEstudantil();
        identidade.cpf = returnIdentidade.cpf;
        identidade.nome = returnIdentidade.nome;
        identidade.numero = returnIdentidade.numero;
        identidade.nomeSocial = returnIdentidade.nome;
        identidade.dataNascimento = returnIdentidade.dt_nascimento;
        if (returnIdentidade.foto != null) {
            identidade.foto = returnIdentidade.foto.foto;
        }
        identidade.cod_verificacao = returnIdentidade.cod_verificacao;
        identidade.responsavel1 = returnIdentidade.cpf_responsavel1;
        identidade.responsavel2 = returnIdentidade.cpf_responsavel2;
        identidade.responsavel3 = returnIdentidade.cpf_responsavel3;
        identidade.status = returnIdentidade.status;
        identidade.dataAtualizacao = returnIdentidade.dt_atualizacao;
        identidade.vio = returnIdentidade.vio;
        identidade.certificado_atributo = returnIdentidade.certificado_atributo;

        return identidade;
    }
    /**
     * Static, as it needs no callback; it only writes the first argument.
     */
    private static class InsertTask extends AsyncTask<IdEstudantil, Void, Void> {
        private IdEstudantilDao dao;

        private InsertTask(IdEstudantilDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(IdEstudantil... estudante) {
            dao.insert(estudante[0]);
            return null;
        }
    }

    /**
     * Not static, so it can reach the enclosing repository's callBackDAO.
     */
    private class insertByReturnIdentidadeTask extends AsyncTask<ReturnIdentidade, Void, Void> {
        private IdEstudantilDao dao;
        private VinculoDao vDao;

        private insertByReturnIdentidadeTask(IdEstudantilDao dao, VinculoDao vDao) {
            this.dao = dao;
            this.vDao = vDao;
        }

        @Override
        protected Void doInBackground(ReturnIdentidade... returnIdentidade) {
            try {
                ReturnIdentidade ret = returnIdentidade[0];

                // Null guardian CPFs become empty strings so the stored entity passes
                // isDependente's length checks.
                ret.cpf_responsavel1 = ret.cpf_responsavel1 == null ? "" : ret.cpf_responsavel1;
                ret.cpf_responsavel2 = ret.cpf_responsavel2 == null ? "" : ret.cpf_responsavel2;
                ret.cpf_responsavel3 = ret.cpf_responsavel3 == null ? "" : ret.cpf_responsavel3;

                IdEstudantil estudante = IdentidadeRepository.convertServiceToDao(ret);

                // The identity is written before the links; if this throws, the stored links are
                // untouched and onError fires.
                dao.insert(estudante);

                // The links are converted before the delete, so a conversion failure leaves the
                // old links in place.
                List<Vinculo> vinculos = VinculoRepository.convertListServiceToDao(ret.vinculos, ret.cpf);

                // The links of an identity fetched again replace its stored ones.
                vDao.deleteByCpf(ret.cpf);

                for(Vinculo vinculo:vinculos){
                    vDao.insert(vinculo);
                }

                // The callback gets a one-element list holding the entity just stored.
                List<IdEstudantil> lista = new ArrayList<>();

                lista.add(estudante);

                callBackDAO.onSuccess(lista);
            } catch (Exception e) {
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }
            return null;
        }
    }

    private static class UpdateTask extends AsyncTask<IdEstudantil, Void, Void> {
        private IdEstudantilDao dao;

        private UpdateTask(IdEstudantilDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(IdEstudantil... estudante) {
            dao.update(estudante[0]);
            return null;
        }
    }

    /**
     * Not static, so the result can go to callBackDAO.
     */
    private class SelectTask extends AsyncTask<Void, Void, Void> {
        private IdEstudantilDao dao;

        private SelectTask(IdEstudantilDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            try {
                List<IdEstudantil> lista = dao.getAllIdentidades();

                callBackDAO.onSuccess(lista);
            } catch (Exception e) {
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }
            return null;
        }
    }

    private class SelectByCpfTask extends AsyncTask<Void, Void, Void> {
        private IdEstudantilDao dao;
        private String cpf;

        private SelectByCpfTask(IdEstudantilDao dao, String cpf) {
            this.dao = dao;
            this.cpf = cpf;
        }

        @Override
        protected Void doInBackground(Void... v) {
            try {
                // The holder's rows come first and the dependents' after, so a cpf without
                // dependents yields only its own rows.
                List<IdEstudantil> lista = dao.getByCpf(cpf);
                lista.addAll(dao.getDependentesByCpf(cpf));

                callBackDAO.onSuccess(lista);
            } catch (Exception e) {
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }
            return null;
        }
    }

    /**
     * Clears every stored identity without reporting back.
     */
    private static class DeleteTask extends AsyncTask<Void, Void, Void> {
        private IdEstudantilDao dao;

        private DeleteTask(IdEstudantilDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteAll();
            return null;
        }
    }

    /**
     * Removes the rows for one cpf without reporting back.
     */
    private static class DeleteByCpfTask extends AsyncTask<Void, Void, Void> {
        private IdEstudantilDao dao;
        private String cpf;

        private DeleteByCpfTask(IdEstudantilDao dao, String cpf) {
            this.dao = dao;
            this.cpf = cpf;
        }

        @Override
        protected Void doInBackground(Void... v) {
            dao.deleteByCpf(cpf);
            return null;
        }
    }


    /**
     * onSuccess receives all rows for selectAll, the holder plus dependents for selectByCpf, and a
     * single entry after insertByReturnIdentidade.
     */
    public interface CallBackDAO {
        void onSuccess(List<IdEstudantil> identidade);

        void onError(Exception ex);
    }

    /**
     * Receives updateFoto outcomes; onSuccess also carries parsed error bodies for non-5xx error
     * statuses.
     */
    public interface CallBackService {
        void onSuccess(ReturnData returnData);

        void onError(Exception ex);
    }

    /**
     * Receives getDocumentos outcomes; onSuccess may hold a parsed error body of any error status.
     */
    public interface CallBackServiceIdentidade{
        void onSuccess(ReturnDataIdentidade returnData);

        void onError(Exception ex);
    }
}
