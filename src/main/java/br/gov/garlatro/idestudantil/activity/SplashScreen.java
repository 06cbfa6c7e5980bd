/*
 * Runs the startup chain: onCreate builds a set of repository callbacks, and onResume starts the
 * chain with a version check, online from the server or offline from getVersao. An allowed version
 * loads the stored token. When online, the token is refreshed and saved, and the stored identity
 * records for its sub are read. If none match, the user's own documents are fetched and saved;
 * then each stored record is fetched again, one at a time. Each step starts only from inside the
 * previous callback, on the UI thread, and the steps share token, identidades and key. The chain
 * ends at HomeActivity, AddIdActivity, LoginActivity, OnboardActivity or an error text.
 */
package br.gov.garlatro.idestudantil.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.repository.TokenRepository;
import br.gov.garlatro.idestudantil.repository.VersionRepository;
import br.gov.garlatro.idestudantil.service.response.idestudantil.RespVersao;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataIdentidade;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnVersao;
import br.gov.garlatro.idestudantil.util.Funcoes;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tela apresentada quando o usuário abre o App
 */
public class SplashScreen extends BaseActivity {

    /**
     * Receives the result of saving a refetched record during the walk over identidades; it
     * continues the walk with the next index.
     */
    public IdentidadeRepository.CallBackDAO callBackInsert;
    /**
     * Receives the result of saving the user's own fetched documents when no stored record matched
     * the token's cpf.
     */
    public IdentidadeRepository.CallBackDAO callBackInsertMyId;
    /**
     * Receives the stored records selected by the refreshed token's sub and decides between
     * fetching the user's own documents and starting the walk.
     */
    public IdentidadeRepository.CallBackDAO callBackSelectUpdate;
    /**
     * Receives the token read from the device by trataVersao's selectToken call; a read error
     * sends the user to login.
     */
    TokenRepository.CallBackDAO callback;
    /**
     * Receives the server documents for the token's own cpf.
     */
    public IdentidadeRepository.CallBackServiceIdentidade callbackgetMyId;
    /**
     * Receives the server reply to refreshServerToken; an exception or any error entry in it sends
     * the user to login.
     */
    TokenRepository.CallBackService callbackrefresh;
    /**
     * Receives the server documents for identidades.get(key) while the walk is running.
     */
    public IdentidadeRepository.CallBackServiceIdentidade callbackupdate;

    private ProgressBar progressBar;
    /********* Verifica Usuario possui Carteirinha????****************/
    private boolean possuicarteira = false;
    /**
     * Records found locally for the token's sub; updateDocumentos walks this list by index.
     */
    private List<IdEstudantil> identidades;
    /**
     * Starts at -1 because updateDocumentos increments before reading. With two records, the
     * fetches use index 0 and then 1, and the third call sees 2, which is not below the size, and
     * goes home.
     */
    private int key = -1;
    /********* Verifica Usuario possui Carteirinha????****************/
    /***** valida versao*******/
    TextView erro_tsl12;
    /***** valida versao*******/
    private String myCpfId = "";

    /**
     * Set to false only when Play Services is not available for the provider install; onResume
     * then shows the error text instead of checking the version.
     */
    boolean validacao = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up before the layout, so failures from this point on are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        progressBar = findViewById(R.id.progressBar);
        erro_tsl12=findViewById(R.id.erro_tsl12);

        // Only on API levels 19 to 21 is the security provider updated through Play Services. A
        // repairable failure only posts a notification and leaves validacao true, so startup goes
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < 22) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
                GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
                validacao = false;
            }
        }

        // With a stored token, it is kept both app-wide and here. When online, the token is
        // refreshed; when offline, the chain skips straight to home with the local data.
        callback = new TokenRepository.CallBackDAO() {

            @Override
            public void onSuccess(final Token tokenr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IdEstudantilApp.getInstance().setToken(tokenr);
                        SplashScreen.this.token = tokenr;
                        progressBar.setProgress(5);

                        if (Funcoes.isOnline(getActivity())){
                            setFBTokenId();
                            // The refresh reply arrives in callbackrefresh.
                            TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), callbackrefresh, null).refreshServerToken();
                        }else {
                            progressBar.setProgress(100);
                            goToHome();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backToLogin();
                    }
                });
            }
        };


        // On a clean reply, a new Token is built from the data, set app-wide, saved to the device
        // and used to select the stored records for its sub.
        callbackrefresh = new TokenRepository.CallBackService() {

            @Override
            public void onSuccess(final ReturnData data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(20);
                        if (data.getErrors().size() > 0) {
                            backToLogin();
                        } else {
                            Token token = new Token(data.getData());
                            token.setVarsToken();
                            SplashScreen.this.token = token;
                            IdEstudantilApp.getInstance().setToken(SplashScreen.this.token);
                            // It is passed no callbacks, so nothing waits for this save before the
                            // select below runs.
                            TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null).update(SplashScreen.this.token);
                            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callBackSelectUpdate, null).selectByCpf(SplashScreen.this.token.sub);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backToLogin();
                    }
                });
            }
        };


        // An empty list, or a list with no record whose cpf equals token.sub, leads to fetching
        // the user's own documents. A match starts the walk right away.
        callBackSelectUpdate = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(final List<IdEstudantil> Itens) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(30);
                        identidades = Itens;
                        // possuicarteira is only ever set to true here; one matching record is
                        // enough.
                        if (identidades.size() == 0) {
                            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null, callbackgetMyId).getDocumentos(SplashScreen.this.token.access_token,SplashScreen.this.token.sub);
                        } else {
                            for (IdEstudantil estudantil : identidades) {
                                if (estudantil.cpf.equals(SplashScreen.this.token.sub)) {
                                    possuicarteira = true;
                                }
                            }
                            if (possuicarteira) {
                                updateDocumentos();
                            } else {
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null, callbackgetMyId).getDocumentos(SplashScreen.this.token.access_token,SplashScreen.this.token.sub);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backToLogin();
                    }
                });
            }
        };


        // When a reply has neither data nor errors, has errors, or fails, nothing is saved and the
        // walk starts. Only clean data is inserted first. For a new user with an empty identidades
        // list, the walk ends at once and goes home.
        callbackgetMyId = new IdentidadeRepository.CallBackServiceIdentidade() {
            @Override
            public void onSuccess(final ReturnDataIdentidade data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.getData() == null && data.getErrors() == null) {
                            updateDocumentos();
                        } else {
                            progressBar.setProgress(60);
                            if (data.getErrors() != null && data.getErrors().size() > 0) {
                                updateDocumentos();
                            } else {
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callBackInsertMyId, null).insertByReturnIdentidade(data.getData());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDocumentos();
                    }
                });
            }
        };
        // A successful save of the user's own record sets myCpfId, so Home opens with that cpf. A
        // failed save goes home without it.
        callBackInsertMyId = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<IdEstudantil> Itens) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myCpfId = SplashScreen.this.token.sub;
                        updateDocumentos();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToHome();
                    }
                });
            }
        };
        // A reply with neither data nor errors ends the walk at once and goes home, and any
        // remaining records are not fetched.
        callbackupdate = new IdentidadeRepository.CallBackServiceIdentidade() {
            @Override
            public void onSuccess(final ReturnDataIdentidade data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(90);
                        if (data.getData() == null && data.getErrors() == null) {
                            goToHome();
                        } else {
                            // A record whose reply has errors keeps its stored copy, and the walk
                            // moves to the next one. A fresh copy replaces the stored one.
                            if (data.getErrors() != null && data.getErrors().size() > 0) {
                                updateDocumentos();
                            } else {
                                // deleteByCpf is given no callback. Only the insert's callback,
                                // callBackInsert, moves the walk on.
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null, null).deleteByCpf(identidades.get(key).cpf);
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callBackInsert, null).insertByReturnIdentidade(data.getData());
                            }
                        }
                    }
                });
            }

            // Any fetch failure ends the walk and goes home; the stored copies stay.
            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToHome();
                    }
                });
            }
        };
        // After a record is replaced, the walk continues. If the record belongs to the token's own
        // cpf, myCpfId is set so that Home receives it. A failed insert ends the walk at home.
        callBackInsert = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<IdEstudantil> Itens) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SplashScreen.this.token.sub.equals(identidades.get(key).cpf)) {
                            myCpfId = SplashScreen.this.token.sub;
                        }
                        updateDocumentos();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToHome();
                    }
                });
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the splash restarts the version check.
        if(validacao) {
            verificaVersao();
        }else {
            mostraErro(getResources().getString(R.string.erro_tsl12v));
        }
    }

    @Override
    public void onBackPressed(){
        // Back closes the splash instead of doing the default back navigation.
        finish();
    }

    /**
     * Esconde o progresso e exibe a mensagem de erro
     */
    public void mostraErro(String msgsErro) {
        // No step of the chain starts after this, so the screen stays on the error text.
        progressBar.setVisibility(View.GONE);
        erro_tsl12.setText(msgsErro);
        erro_tsl12.setVisibility(View.VISIBLE);
    }

    /**
     * Metodo que verifica a versao do app
     */
    public void verificaVersao() {
        // When online, the version comes from the server. When offline, the value returned by
        // getVersao is used, and a missing versao field shows the offline error.
        if (Funcoes.isOnline(getActivity())) {
            Callback<RespVersao> callbackserv = new Callback<RespVersao>() {
                @Override
                public void onResponse(Call<RespVersao> call, Response<RespVersao> response) {
                    if (response.isSuccessful()) {
                        RespVersao respserv = response.body();
                        // The reply data is passed to setVersao before its errors are checked; the
                        // first error text, if any, is shown instead of going on.
                        setVersao(respserv.data);
                        if (respserv.errors.size() > 0) {
                            mostraErro(respserv.errors.get(0));
                        } else {
                            trataVersao(respserv.data);
                        }
                    } else {
                        // A 403 shows the generic version error. Other failures show the first
                        // error parsed from the body, and any exception while parsing or reading
                        // it, including an empty error list, falls back to the same generic
                        // message.
                        if (response.code() == 403) {
                            mostraErro(getResources().getString(R.string.erro_ts113v));
                        } else {
                            try {
                                RespVersao erroServico;
                                erroServico = (RespVersao) Funcoes.convertJsonStringToObject(response.errorBody().string(), RespVersao.class);
                                mostraErro(erroServico.errors.get(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                                mostraErro(getResources().getString(R.string.erro_ts113v));
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<RespVersao> call, Throwable t) {
                    mostraErro(getResources().getString(R.string.erro_ts113v));
                }
            };
            VersionRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), callbackserv).getVersion();
        } else {
            ReturnVersao versao = getVersao();
            if (versao.versao == null) {
                mostraErro(getString(R.string.erro_ts114v));
            } else {
                trataVersao(versao);
            }
        }
    }

    /**
     * Status 0 blocks startup with the server message. Status 2 shows the message as a toast and
     * then continues. Any other value, such as 1, goes straight to reading the stored token.
     */
    public void trataVersao(ReturnVersao versao) {
        if (versao.status == 0) {
            mostraErro(versao.mensagem);
        } else {
            if (versao.status == 2) {
                toast(versao.mensagem);
            }
            // The stored token is read into callback.
            TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callback).selectToken();
        }
    }

    public void updateDocumentos() {
        // The walk is sequential: the next fetch is requested only from the reply handlers of the
        // previous one.
        key++;
        if (key < identidades.size()) {
            // The documents are fetched again; callbackupdate replaces the local copy with the
            // fresh one.
            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null, callbackupdate).getDocumentos(token.access_token, identidades.get(key).cpf);
        } else {
            goToHome();
        }


    }

    /**
     * Metodo que verifica se o usuario é novo e direciona para tela de login
     */
    public void backToLogin() {
        // Reached whenever the token cannot be read or refreshed, or the stored records cannot be
        // selected.
        progressBar.setProgress(100);
        // Only the presence of the user_pref_onboara key marks onboarding as done; its value is
        // not read. The splash is finished on both paths.
        if (getSharedPreferences(USER_PREF, MODE_PRIVATE)
                .contains(USER_PREF_ONBOARD)) {
            goTo(LoginActivity.class);
            finish();
        } else {
            goTo(OnboardActivity.class);
            finish();
        }
    }

    /**
     * Metodo que verifica se o usuario é novo e direciona para tela inicial
     */
    public void goToHome() {
        // All paths that end the walk arrive here, including offline starts.
        progressBar.setProgress(100);
        if (getSharedPreferences(USER_PREF, MODE_PRIVATE)
                .contains(USER_PREF_ONBOARD)) {
            // Only the presence of the novo extra counts; it opens AddIdActivity and closes the
            // splash.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("novo")) {
                goTo(AddIdActivity.class);
                finish();
            } else {
                // myCpfId keeps its initial literal until one of the insert callbacks sets it to
                // token.sub; only then does Home get the cpf extra.
                if (myCpfId != "") {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("cpf", myCpfId);
                    startActivity(intent);
                } else {
                    goTo(HomeActivity.class);
                }
                finish();
            }
        } else {
            goTo(OnboardActivity.class);
            finish();
        }
    }
}
