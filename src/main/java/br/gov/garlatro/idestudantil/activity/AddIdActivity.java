/*
 * Hub screen for adding documents: page1 offers the user's own ID card and a card that flips to
 * page2, whose two cards open the new-dependent and download-dependent screens. The own-ID card is
 * guarded by possuidocumento, which lockButtom and unlockButtom set together with a lock icon and
 * the message shown on click. Each onResume asks the server whether token.sub is a registered
 * student, and a false answer locks the card. A true answer, an error status or a failed call
 * hands off to IdentidadeRepository.selectByCpf, whose callBackDAO decides the final lock state.
 * Because the check reruns on every resume, returning from another screen re-evaluates the lock.
 */
package br.gov.garlatro.idestudantil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataValid;
import br.gov.garlatro.idestudantil.util.ImageUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddIdActivity extends BaseActivity {

    /**
     * Intent extra keys shared with other screens; AddDependenteIdActivity uses TIPO and CPF_DEP
     * to pass "dependente" and the dependent CPF.
     */
    public static final String TIPO = "tipo";
    public static final String SELFIE = "selfie";
    public static final String CPF_DEP = "cpfdep";
    /**
     * Result handler for the repository lookup; it is built once in onCreate and reused by every
     * onResume check.
     */
    IdentidadeRepository.CallBackDAO callBackDAO;
    /**
     * When true, cardDoc shows toasmsg instead of opening AddMyIdActivity.
     */
    boolean possuidocumento = false;
    private ViewFlipper viewflipper;
    private LinearLayout page2, page1;
    private IdEstudantilService restService;
    CardView cardDoc, cardDep, cardDepNew, cardDepAdd;
    private String toasmsg;
    ProgressBar progress_i;
    ImageView imgItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        goTo(HomeActivity.class);
        finish();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_add_id);
        setToolBar("Adicionar Documentos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        viewflipper = findViewById(R.id.viewflipper);
        // Page changes slide in from the left and out to the right.
        viewflipper.setInAnimation(this, android.R.anim.slide_in_left);
        viewflipper.setOutAnimation(this, android.R.anim.slide_out_right);
        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);

        cardDoc = findViewById(R.id.card_doc);
        cardDep = findViewById(R.id.card_dep);
        cardDepNew = findViewById(R.id.card_dep_new);
        cardDepAdd = findViewById(R.id.card_dep_add);
        imgItem = findViewById(R.id.imgItem);

        progress_i = findViewById(R.id.progress_i);
        validaLogin();
        // Only a denial has an effect: the user is told that permissions are needed and the screen
        // closes, while success continues silently.
        verificaPermissoes(new CallBackPermission() {
            @Override
            public void sucesso() {
            }

            @Override
            public void erro() {
                toast(getString(R.string.permissoes_necessarias));
                finish();
            }
        });
        // The screen starts locked, so cardDoc cannot start the own-ID flow before the checks in
        // onResume finish.
        lockButtom(getResources().getString(R.string.sem_cadastro));
        callBackDAO = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<IdEstudantil> itens) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading indicator is hidden whatever the lookup returned.
                        progress_i.setVisibility(View.INVISIBLE);
                        // Only the first returned record is compared with token.sub. A match means
                        // the user already has an own ID, and the card is locked with
                        // ja_possui_id; any other first record, or an empty list, unlocks it.
                        if(itens.size() > 0){
                            if(token.sub.equals(itens.get(0).cpf)){
                                lockButtom(getResources().getString(R.string.ja_possui_id));
                            } else {
                                unlockButtom();
                            }
                        } else {
                            unlockButtom();
                        }
                    }
                });

            }
            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_i.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        restService = ServiceGenerator.createService(IdEstudantilService.class, getResources().getString(R.string.end_point_id_estudantil));
        cardDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the own-ID flow in "titular" mode; when the card is locked, the stored
                // reason is shown as an alert instead.
                if(!possuidocumento) {
                    Intent intent = new Intent(getActivity(), AddMyIdActivity.class);
                    intent.putExtra(TIPO, "titular");
                    startActivity(intent);
                } else {
                    alert(toasmsg);
                }
            }
        });
        cardDep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to page2 by looking up its index in the flipper rather than using a
                // fixed position.
                viewflipper.setDisplayedChild(viewflipper.indexOfChild(page2));
            }
        });
        cardDepNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(AddDependenteIdActivity.class);
            }
        });

        cardDepAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(BaixarDependenteActivity.class);
            }
        });
    }

    /**
     * The message is stored before locking, so cardDoc always has text to show while possuidocumento
     * is true.
     */
    public void lockButtom(String msg){
        toasmsg = msg;
        ImageUtil.setLocked(imgItem);
        possuidocumento = true;
    }

    /**
     * Clearing the flag is enough to let cardDoc open AddMyIdActivity; the old toasmsg stays but
     * is not read until the next lock replaces it.
     */
    public void unlockButtom(){
        ImageUtil.setUnlocked(imgItem);
        possuidocumento=false;
    }

    @Override
    public void onBackPressed() {
        goTo(HomeActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the lock reflects changes made in the screens opened from here.
        restService.verificaEstudante(token.access_token, token.sub).enqueue(new Callback<ReturnDataValid>() {
            @Override
            public void onResponse(Call<ReturnDataValid> call, Response<ReturnDataValid> response) {
                if (response.isSuccessful()) {
                    ReturnDataValid valida = response.body();
                    // A successful reply with data true means the user is a registered student, so
                    // the repository decides whether an own ID already exists; data false locks
                    // the card with sem_cadastro without consulting the repository.
                    if (valida.data) {
                            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                                    getResources().getString(R.string.end_point_id_estudantil), null, callBackDAO, null)
                                    .selectByCpf(token.sub);
                    } else {
                        progress_i.setVisibility(View.INVISIBLE);
                        lockButtom(getResources().getString(R.string.sem_cadastro));
                    }
                } else {
                    // An error status still falls back to the repository lookup, so the lock state
                    // is settled even when the server check gives no answer.
                    IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                            getResources().getString(R.string.end_point_id_estudantil), null, callBackDAO, null)
                            .selectByCpf(token.sub);
                }
            }

            @Override
            public void onFailure(Call<ReturnDataValid> call, Throwable t) {
                // The same fallback applies when the call fails and no response arrives at all.
                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                        getResources().getString(R.string.end_point_id_estudantil), null, callBackDAO, null)
                        .selectByCpf(token.sub);
            }
        });
    }
}
