/*
 * Lets a logged-in responsible person register a dependent's ID. Turning on the LGPD switch
 * reveals the confirm button, and a click with the switch on and a valid CPF starts a chain of two
 * calls. verificarResponsavel asks the server whether the user in token.sub is responsible for
 * that CPF, and only a true answer leads to salvaLgpd. salvaLgpd records the consent, and only its
 * success leads to prossegue, which opens AddMyIdActivity in dependent mode. Each network callback
 * switches to the UI thread before showing messages or navigating, and onResume refreshes the
 * device metadata that the consent record carries.
 */
package br.gov.garlatro.idestudantil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.request.idestudantil.LeiLgpd;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataValid;
import br.gov.garlatro.idestudantil.util.Funcoes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDependenteIdActivity extends BaseActivity {

    /**
     * Created at the end of onCreate with the ID-service endpoint; it is only used from
     * click-driven calls, which come after that.
     */
    private IdEstudantilService restService;
    SwitchCompat swich;
    AppCompatImageView confirma_lei,bt_tirar_foto;
    EditText cpf_dependente;
    TextView text_page6;
    ViewFlipper viewflipper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        goTo(HomeActivity.class);
        finish();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_add_dependente_id);
        setToolBar("Adicionar Id de Dependente");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        validaLogin();
        confirma_lei = findViewById(R.id.confirma_lei);
        swich = findViewById(R.id.switch_lei);
        viewflipper = findViewById(R.id.viewflipper);
        bt_tirar_foto = findViewById(R.id.bt_tirar_foto);
        cpf_dependente = findViewById(R.id.cpf_dependente);
        text_page6 = findViewById(R.id.text_page6);
        swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm button is visible only while the switch is on; INVISIBLE keeps its
                // space in the layout, so nothing shifts when the switch is toggled.
                if(isChecked){
                    confirma_lei.setVisibility(View.VISIBLE);
                } else {
                    confirma_lei.setVisibility(View.INVISIBLE);
                }
            }
        });
        confirma_lei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch state is checked again at click time, so the consent rule holds
                // whatever visibility the layout gives the button at first.
                if(swich.isChecked()) {
                    // Only a CPF that passes Funcoes.ValidaCPF reaches the server; otherwise the
                    // error is shown on the field and no call is made.
                    if (Funcoes.ValidaCPF(cpf_dependente.getText().toString())) {
                        verificarResponsavel();
                    } else {
                        cpf_dependente.setError("Cpf Inválido!");
                    }
                } else {
                    alert("Você deve aceitar a Lei LGPD");
                }
            }
        });
        restService = ServiceGenerator.createService(IdEstudantilService.class, getResources().getString(R.string.end_point_id_estudantil));
    }

    public void verificarResponsavel() {
        // The responsible person's CPF is token.sub and the dependent's CPF is read from the
        // field; the reply's data flag says whether the two are linked.
        restService.verificaResponsavel(token.access_token, token.sub, cpf_dependente.getText().toString()).enqueue(new Callback<ReturnDataValid>() {
            @Override
            public void onResponse(Call<ReturnDataValid> call, final Response<ReturnDataValid> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            ReturnDataValid retorno = response.body();
                            // Server-reported errors take priority over data: the first message is
                            // shown with the fixed "#140-" prefix and the flow stops. For example,
                            // errors ["x"] gives the alert "#140-x" even when data is true.
                            if (retorno.errors.size() > 0) {
                                alert("#140-" + retorno.errors.get(0));
                            } else if (retorno.data) {
                                salvaLgpd();
                            } else {
                                alert(getResources().getString(R.string.error_nao_e_responsavel));
                            }
                        } else {
                            // This branch handles a non-success status with an alert; onFailure
                            // below handles a call that produced no usable response and shows a
                            // toast instead.
                            alert(getResources().getString(R.string.msg_erro_padrao));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ReturnDataValid> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(getResources().getString(R.string.msg_erro_padrao));
                    }
                });
            }
        });

    }

    /**
     * Reached only after the consent was saved. It passes TIPO "dependente" and the dependent CPF
     * through the extra keys defined in AddIdActivity, then finishes so that back does not return
     * to this form.
     */
    public void prossegue() {
        Intent intent = new Intent(getActivity(), AddMyIdActivity.class);
        intent.putExtra(AddIdActivity.TIPO, "dependente");
        intent.putExtra(AddIdActivity.CPF_DEP, cpf_dependente.getText().toString());
        startActivity(intent);
        finish();
    }

    public void finalizar(String txt){
        goTo(SplashScreen.class);
        toast(txt);
        finish();

    }

    public void salvaLgpd() {
        LeiLgpd lgpd = new LeiLgpd();
        // The consent record names the dependent as student and the logged-in user as responsible,
        // and adds the device metadata last refreshed in onResume.
        lgpd.cpf_estudante = cpf_dependente.getText().toString();
        lgpd.cpf_responsavel = token.sub;
        lgpd.metadado_dispositivo = metadispositivo;
        restService.autorizalgpd(token.access_token, lgpd).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            prossegue();
                        } else {
                            alert(getResources().getString(R.string.erro_lgpd));
                        }
                    }
                });

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(getResources().getString(R.string.erro_lgpd));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes metadispositivo each time the screen comes back to the foreground, so
        // salvaLgpd sends current values.
        atualizametadataDispositivo();
        super.onResume();
    }
}
