/*
 * Lets a logged-in user recover a dependent's student ID by entering the dependent's CPF. The CPF
 * is first checked locally, then the server confirms the user is the dependent's guardian, and
 * only then are the documents fetched through IdentidadeRepository. A fetched result replaces the
 * local copy for that CPF before the app returns to the home screen. A ViewFlipper holds three
 * pages: the form with its own spinner, a loading page for the download, and an error page that
 * every failure path ends on through showError.
 */
package br.gov.garlatro.idestudantil.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataIdentidade;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataValid;
import br.gov.garlatro.idestudantil.util.Funcoes;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaixarDependenteActivity extends BaseActivity {
    EditText cpf_dependente;
    TextView text_page3;
    ViewFlipper viewflipper;
    NestedScrollView primeiroLayout;
    NestedScrollView segundoLayout;
    NestedScrollView terceiroLayout;
    AppCompatImageView bt_recuperar;
    ProgressBar progress_page1;


    /**
     * Built at the end of onCreate for the same end point the repository uses, and used only by
     * verificarDependente.
     */
    private IdEstudantilService restService;


    /**
     * Receives the document download started in baixarDocumento, and hands a good result to the
     * repository insert that reports to callBackInsert.
     */
    IdentidadeRepository.CallBackServiceIdentidade callbackRecuperar;
    public IdentidadeRepository.CallBackDAO callBackInsert;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_baixar_dependente);

        setToolBar("Recuperar Dependente");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Fills the inherited token, whose access_token and sub are sent by both requests below.
        validaLogin();

        progress_page1 = findViewById(R.id.progress_page1);
        primeiroLayout = findViewById(R.id.primeiro_layout);
        segundoLayout = findViewById(R.id.segundo_layout);
        terceiroLayout = findViewById(R.id.terceiro_layout);
        cpf_dependente = findViewById(R.id.cpf_dependente);
        text_page3 = findViewById(R.id.text_page3);
        bt_recuperar = findViewById(R.id.bt_recuperar);
        viewflipper = findViewById(R.id.viewflipper);
        // Each page change slides the new page in from the left and the old one out to the right.
        viewflipper.setInAnimation(getActivity(), android.R.anim.slide_in_left);
        viewflipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);

        bt_recuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid CPF is flagged on the field itself and no request is sent.
                if (Funcoes.ValidaCPF(cpf_dependente.getText().toString()))
                    verificarDependente();
                else
                    cpf_dependente.setError("Cpf Inválido!");
            }
        });

        // Both branches post their work with runOnUiThread because they change views, and nothing
        // here depends on which thread the repository calls back on.
        callbackRecuperar = new IdentidadeRepository.CallBackServiceIdentidade() {
            @Override
            public void onSuccess(final ReturnDataIdentidade data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A response with neither data nor errors is treated as a failed recovery.
                        if(data.getData() == null && data.getErrors() == null)
                            showError(getResources().getString(R.string.error_recupera_id));
                        else {
                            // The CPF is read from the field when the response arrives, not when
                            // the request was sent. A reported error keeps the local copy for it.
                            // A successful result replaces that copy rather than duplicating it.
                            // Only the first server error is shown, with the same "#140-" prefix
                            // used in verificarDependente. An absent errors list counts as empty.
                            if(data.getErrors() != null && data.getErrors().size() > 0){
                                showError("#140-"+data.getErrors().get(0));
                            }
                            else {
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null,null).deleteByCpf(cpf_dependente.getText().toString());
                                // callBackInsert is read from the field when this runs, not when
                                // callbackRecuperar was built, so assigning it lower in onCreate
                                // still works as long as no response arrives first.
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callBackInsert,null).insertByReturnIdentidade(data.getData());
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
                        showError(getResources().getString(R.string.error_recupera_id));
                    }
                });
            }
        };

        // Reports the outcome of the local insert, which is the last step of a recovery.
        callBackInsert = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<IdEstudantil> id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the user is told, and home is opened on top of this activity,
                        // which is not finished.
                        toast("Idendidade recuperada");
                        goTo(HomeActivity.class);

                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(getResources().getString(R.string.error_baixar_id));
                    }
                });
            }
        };

        restService = ServiceGenerator.createService(IdEstudantilService.class, getResources().getString(R.string.end_point_id_estudantil));

    }

    /**
     * Asks the server whether the logged-in user is responsible for the typed CPF, and downloads
     * the documents only when the answer is yes.
     */
    public void verificarDependente(){
        loadingpage1(true);
        restService.verificaResponsavel(token.access_token,token.sub, cpf_dependente.getText().toString()).enqueue(new Callback<ReturnDataValid>() {
            @Override
            public void onResponse(Call<ReturnDataValid> call, Response<ReturnDataValid> response) {
                // The form spinner is hidden before any branch, so the button reappears whatever
                // the outcome.
                loadingpage1(false);
               // A response with a non-success HTTP status ends on the error page with the default
               // message.
               if(response.isSuccessful()){
                   try {
                       // A null body, or a body whose errors list is null, throws inside this try
                       // and ends on the default error message.
                       ReturnDataValid valid =response.body();
                       // A non-empty error list wins over the data flag. Example: errors empty and
                       // data false leads to the "not responsible" message, while errors ["x"]
                       // shows "#140-x" whatever data holds.
                       if(valid.errors.size() > 0) {
                           showError("#140-"+valid.errors.get(0));
                           return;
                       }
                       else if (valid.data){
                           baixarDocumento();
                           return;
                       }

                       showError(getResources().getString(R.string.error_nao_e_responsavel));

                   } catch (Exception e) {
                       e.printStackTrace();
                       showError(getResources().getString(R.string.msg_erro_padrao));
                   }


               } else {
                   showError(getResources().getString(R.string.msg_erro_padrao));
               }

            }

            @Override
            public void onFailure(Call<ReturnDataValid> call, Throwable e) {
                // Network or conversion failures end on the error page with the default message.
                loadingpage1(false);
                showError(getResources().getString(R.string.msg_erro_padrao));
            }
        });

    }

    public void baixarDocumento() {
        // Shows the loading page before the request. Only callbackRecuperar moves away from it, to
        // the error page or to home.
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(segundoLayout));
        // The CPF is read from the field again here, so editing it during the check changes which
        // documents are requested.
        IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null,callbackRecuperar).getDocumentos(token.access_token,cpf_dependente.getText().toString());

    }

    /**
     * Every error path shares this method, so all errors end on the third page with the message in
     * text_page3.
     */
    public void showError(String mensagem){
        text_page3.setText(mensagem);
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(terceiroLayout));
    }

    /**
     * While a request runs, the button is hidden and the spinner shown, so the check can't be
     * started twice from the form.
     */
    public void loadingpage1(boolean loading){
        if(loading){
            bt_recuperar.setVisibility(View.GONE);
            progress_page1.setVisibility(View.VISIBLE);
        }
        else {
            bt_recuperar.setVisibility(View.VISIBLE);
            progress_page1.setVisibility(View.GONE);
        }
    }

}
