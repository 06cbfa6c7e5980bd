/*
 * Asks the remote service about the app version, sending a fixed platform and version string. The
 * reply, success or failure, goes straight to the Retrofit Callback passed in by the caller, with
 * no parsing here.
 */
package br.gov.garlatro.idestudantil.repository;

import android.app.Application;

import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.request.idestudantil.ReqVersao;
import br.gov.garlatro.idestudantil.service.response.idestudantil.RespVersao;

import retrofit2.Callback;

public class VersionRepository {
    private IdEstudantilService restService;
    private Callback<RespVersao> callbackDefault;

    public static VersionRepository getInstance(Application application, String baseURL, Callback<RespVersao> callbackDefault) {
        return new VersionRepository(application, baseURL, callbackDefault);
    }

    public VersionRepository(Application application, String baseURL, Callback<RespVersao> callbackDefault) {
        IdEstudantilDataBase.getInstance(application);
        this.callbackDefault = callbackDefault;
        restService = ServiceGenerator.createService(IdEstudantilService.class, baseURL);
    }

    public void getVersion() {
        ReqVersao reqVersao = new ReqVersao();
        reqVersao.plataforma = "Android";
        // The version is sent as this literal, not read from the installed package, so it must be
        // edited by hand when the app version changes.
        reqVersao.versao = "1.3.0";

        restService.getVersao(reqVersao).enqueue(callbackDefault);
    }

}
