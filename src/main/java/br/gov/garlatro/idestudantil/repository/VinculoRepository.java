/*
 * Connects callers to the local Vinculo table. Each public data method builds a new AsyncTask that
 * runs one DAO call off the main thread. Reads report through the CallBackDAO given at
 * construction, while inserts, updates and deletes report nothing back. Static converters turn
 * service response objects into Vinculo entities, so results fetched over the network can be
 * stored locally. The constructor also builds a REST client for the given base URL and a Retrofit
 * callback that forwards results to the CallBackService.
 */
package br.gov.garlatro.idestudantil.repository;

import android.app.Application;
import android.os.AsyncTask;

import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDao;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.dblocal.VinculoDao;
import br.gov.garlatro.idestudantil.entity.Vinculo;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnIdentidadeVinculo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VinculoRepository {
    /**
     * SelectTask and getTask read this field when their query ends, so replacing it while a read
     * is running changes which listener gets the result.
     */
    public CallBackDAO callBackDAO;
    public CallBackService callBackService;
    private IdEstudantilService restService;
    private VinculoDao dao;
    private Callback<ReturnData> callbackDefault;

    /**
     * Returns a new repository on every call, so nothing is cached between callers.
     */
    public static VinculoRepository getInstance(Application app, String baseUrl, CallBackService service, CallBackDAO callBackDAO){
        return new VinculoRepository(app, baseUrl, service, callBackDAO);
    }

    public VinculoRepository(Application app, String baseUrl, CallBackService service, CallBackDAO callBackDAO) {
        // The database comes from IdEstudantilDataBase.getInstance, so separate repositories can
        // share it while keeping their own callbacks.
        final IdEstudantilDataBase db = IdEstudantilDataBase.getInstance(app);

        this.dao = db.vinculoDao();
        this.callBackDAO = callBackDAO;
        this.callBackService = service;
        // Maps a Retrofit reply onto the CallBackService captured from the constructor argument: a
        // successful status passes the parsed body to onSuccess, and anything else goes to
        // onError.
        this.callbackDefault = new Callback<ReturnData>() {
            @Override
            public void onResponse(Call<ReturnData> call, Response<ReturnData> response) {
                if(response.isSuccessful()){
                    service.onSuccess(response.body());
                } else {
                    // For example, a 404 reply with message "Not Found" reaches onError as an
                    // Exception whose text is "404:Not Found".
                    service.onError(new Exception(response.code() + ":" +  response.message()));
                }
            }

            @Override
            public void onFailure(Call<ReturnData> call, Throwable t) {
                // Only the message is kept, so the original throwable's type and stack trace are
                // lost, and the message may be null.
                service.onError(new Exception(t.getMessage()));
            }
        };
        this.restService = ServiceGenerator.createService(IdEstudantilService.class, baseUrl);

    }

    /**
     * Returns at once and writes the row later on a background thread. No callback reports success
     * or failure; AsyncTask.execute has to be called from the main thread.
     */
    public void insert(Vinculo entity){
        new InsertTask(this.dao).execute(entity);
    }

    public void update(Vinculo entity){
        new UpdateTask(this.dao).execute(entity);
    }

    /**
     * The result arrives through callBackDAO.onSuccess, which is called on the background thread,
     * so any UI work in the listener has to be posted back to the main thread.
     */
    public void selectByCpf(String cpf){
        new SelectTask(this.dao, cpf).execute();
    }
    /**
     * Delivers its result the same way as selectByCpf; the DAO's list is passed to onSuccess
     * unchanged.
     */
    public void getById (Long id){
        new getTask(this.dao, id).execute();
    }

    public void deleteAll(){
        new DeleteTask(this.dao).execute();
    }


    /**
     * Copies the scalar fields one to one and flattens the nested institution and course objects
     * to their names. When either object is null, a fixed label is stored instead; for example, a
     * response with curso null stores "Curso Regular". The cpf is not set here, and a null
     * argument throws.
     */
    public static Vinculo convertServiceToDao(ReturnIdentidadeVinculo vinculoService){
        Vinculo vinculo = new Vinculo();

        vinculo.serie = vinculoService.serie;
        vinculo.etapa = vinculoService.etapa;
        vinculo.semestre = vinculoService.semestre;
        vinculo.status = vinculoService.status;
        vinculo.matricula = vinculoService.matricula;
        vinculo.ano = vinculoService.ano;
        if( vinculoService.instituicao != null){
            vinculo.instituicao = vinculoService.instituicao.nome;
        }else{
            vinculo.instituicao = "Sem instituição";
        }
        if( vinculoService.curso != null){
            vinculo.curso = vinculoService.curso.nome;
        }else{
            vinculo.curso = "Curso Regular";
        }
        vinculo.id_instituicao_basico = vinculoService.id_instituicao_basico;
        vinculo.id_instituicao_superior = vinculoService.id_instituicao_superior;
        vinculo.id_curso = vinculoService.id_curso;
        vinculo.dataAtualizacao = vinculoService.dt_atualizacao;
        vinculo.dataVinculacao = vinculoService.dt_vinculacao;

        return vinculo;
    }

    /**
     * Stamps every converted row with the given cpf, because convertServiceToDao leaves it unset.
     * An empty input gives an empty list; a null input throws.
     */
    public static List<Vinculo> convertListServiceToDao(List<ReturnIdentidadeVinculo> vinculosService, String cpf){
        List<Vinculo> vinculos = new ArrayList<>();

        for(ReturnIdentidadeVinculo vs : vinculosService) {
            Vinculo v = convertServiceToDao(vs);
            v.cpf = cpf;
            vinculos.add(v);
        }

        return vinculos;
    }

    public interface CallBackDAO{
        public void onSuccess(List<Vinculo> entity);
        public void onError(Exception error);
    }

    public interface CallBackService{
        public void onSuccess(ReturnData response);
        public void onError(Exception error);
    }

    /**
     * Static because it needs no repository state. Only entity[0] is written, so any extra
     * arguments passed to execute are ignored.
     */
    private static class InsertTask extends AsyncTask<Vinculo,Void,Void> {
        private VinculoDao dao;

        private InsertTask(VinculoDao dao){
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Vinculo... entity) {
            this.dao.insert(entity[0]);
            return null;
        }
    }

    private static class UpdateTask extends AsyncTask<Vinculo,Void,Void>{
        private VinculoDao dao;

        private UpdateTask(VinculoDao dao){
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Vinculo... entity) {
            this.dao.update(entity[0]);
            return null;
        }
    }

    /**
     * Not static, so it can read the repository's callBackDAO. Any exception from the query is
     * logged and passed to onError as a new Exception that carries only the message.
     */
    private class SelectTask extends AsyncTask<Void,Void,Void> {
        private VinculoDao dao;
        private String cpf;

        private SelectTask(VinculoDao dao, String cpf){
            this.dao = dao;
            this.cpf = cpf;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                List<Vinculo> vinculo = this.dao.getAllVinculosByCpf(this.cpf);
                callBackDAO.onSuccess(vinculo);
            } catch (Exception e) {
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }
            return null;
        }
    }

    /**
     * Removes every row through the DAO and sends no callback when it finishes.
     */
    private static class DeleteTask extends AsyncTask<Void, Void, Void> {
        private VinculoDao dao;

        private DeleteTask(VinculoDao dao){
            this.dao = dao;
        }

        @Override
        protected Void doInBackground (Void... voids){
            this.dao.deleteAll();
            return null;
        }
    }


    /**
     * Works like SelectTask but looks rows up by id, and it is also not static so it can reach
     * callBackDAO.
     */
    private class getTask extends AsyncTask<Void, Void, Void> {
        private VinculoDao dao;
        private Long id;

        private getTask(VinculoDao dao, Long id) {
            this.dao = dao;
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List<Vinculo> vinculos = this.dao.getVinculoById(this.id);
                callBackDAO.onSuccess(vinculos);
            } catch (Exception e) {
                e.printStackTrace();
                callBackDAO.onError(new Exception(e.getMessage()));
            }
            return null;
        }
    }

    /**
     * Deletes by cpf through IdEstudantilDao, which is a different DAO from the VinculoDao the
     * repository holds.
     */
    private static class DeleteByCpfTask extends AsyncTask<Void,Void,Void>{
        private IdEstudantilDao dao;
        private String cpf;

        private DeleteByCpfTask(IdEstudantilDao dao, String cpf){
            this.dao = dao;
            this.cpf = cpf;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            this.dao.deleteByCpf(this.cpf);
            return null;
        }
    }

}
