/*
 * Shows one student ID, looked up by the cpf extra, as a two-sided card, and lets the holder
 * replace its photo. onCreate binds the views and builds three repository callbacks, then asks
 * IdentidadeRepository for the record. Its DAO callback fills the card through setIdentidade,
 * which then asks VinculoRepository for the linked records that fill the list. A new selfie comes
 * back through onActivityResult and is resized and stored Base64-encoded in identidade.foto by
 * alteraFoto before being sent to the service, whose callback then saves the record and shows the
 * new photo. The identidade and bitmapFotoDaFace fields are shared across these steps, so the
 * photo flow expects the record to have loaded first.
 */
package br.gov.garlatro.idestudantil.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.adapter.VinculoAdapter;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.entity.Vinculo;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.repository.VinculoRepository;
import br.gov.garlatro.idestudantil.service.request.idestudantil.UpdateFoto;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.util.BitmapUtils;
import br.gov.garlatro.idestudantil.util.Funcoes;
import br.gov.garlatro.idestudantil.util.ImageUtil;
import br.gov.tordetra.mobile.fotodocumento.FotoDocumentoActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Atividade responsável por exibir os atributos do ID Estudantil do Usuário
 */
public class DetalheActivity extends BaseActivity {

    /**
     * Intent extra key for the cpf; HomeActivity sets it when opening this screen, and the same
     * key is reused when opening QrCodeActivity.
     */
    public static final String CPF_EXTRA = "cpf";
    /**
     * Extra key under which detalharVinculo passes the selected link id to VinculoActivity.
     */
    public static final String ID_VINCULO_EXTRA = "id_vinculo";

    private ViewFlipper viewflipper;

    private ImageView bt_menu;
    private FrameLayout bt_troca_selfie;
    private FrameLayout warning_menor;
    private LinearLayout bt_do_troca_selfie;
    private AppCompatImageView close_selfie;

    private LinearLayout page2;

    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    /**
     * False while page1 is displayed and true while page2 is displayed; flipCard reads it to
     * choose the other page and then toggles it.
     */
    private boolean mIsBackVisible = false;

    private AppCompatImageView backbuttom;
    private ImageView id_qrcode;
    private CircularImageView fotoselfie;
    private ProgressBar progress_update;

    private LinearLayout frame_troca_selfie;

    private IdentidadeRepository.CallBackService callBackService;
    private IdentidadeRepository.CallBackDAO callBackDAO;

    private VinculoRepository.CallBackDAO vinculocallBackDAO;

    private RecyclerView rv_vinculos;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private NestedScrollView page1;

    /**
     * Latest selfie returned by the capture screen, already decoded and flipped; alteraFoto builds
     * the upload from it and the service callback displays it once the upload succeeds.
     */
    private Bitmap bitmapFotoDaFace;

    /**
     * Record being shown, set by callBackDAO; the QR code click, alteraFoto and the service
     * callback all read it, so they depend on that callback having run first.
     */
    private IdEstudantil identidade;

    /**
     * Request code for the selfie screen; onActivityResult handles results only when they carry
     * this code.
     */
    private int REQUEST_CODE_SELFIE = 2;
    /**
     * Request code for the QR code screen; onActivityResult does not act on results carrying this
     * code.
     */
    public static final int REQ_COD_QRCODE = 1;

    /**
     * cpf taken from the launching intent; it is used for both the ID lookup and the links lookup.
     */
    public String cpf = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_detalhe);
        validaLogin();
        // getExtras() is dereferenced directly, so this screen must be started with an extras
        // bundle that holds CPF_EXTRA.
        cpf = getIntent().getExtras().getString(CPF_EXTRA);
        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);
        backbuttom = findViewById(R.id.backbuttom);
        id_qrcode = findViewById(R.id.id_qrcode);
        warning_menor = findViewById(R.id.warning_menor);
        viewflipper = findViewById(R.id.viewflipper);
        bt_troca_selfie = findViewById(R.id.bt_troca_selfie);
        frame_troca_selfie = findViewById(R.id.frame_troca_selfie);
        close_selfie = findViewById(R.id.bt_close_selfie);
        bt_do_troca_selfie = findViewById(R.id.bt_do_troca_selfie);
        progress_update = findViewById(R.id.progress_update);
        fotoselfie = findViewById(R.id.id_foto);

        // These slide animations play each time flipCard changes the displayed child.
        viewflipper.setInAnimation(this, android.R.anim.slide_in_left);
        viewflipper.setOutAnimation(this, android.R.anim.slide_out_right);

        rv_vinculos = findViewById(R.id.rv_vinculos);
        rv_vinculos.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        rv_vinculos.setLayoutManager(layoutManager);

        loadAnimations();
        // Runs after page1 and page2 are bound, because it sets the camera distance on both views.
        changeCameraDistance();

        backbuttom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bt_menu = findViewById(R.id.bt_menu);
        bt_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipCard(view);
            }
        });

        id_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                // Takes the cpf from the loaded record rather than the intent extra, so a tap only
                // works after callBackDAO has set identidade.
                intent.putExtra(CPF_EXTRA, identidade.cpf);
                startActivityForResult(intent, REQ_COD_QRCODE);
            }
        });

        bt_troca_selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mostraDialogSelfie();
            }
        });

        close_selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                escondeDialogSelfie();
            }
        });

        bt_do_troca_selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the selfie capture screen; its result comes back to onActivityResult under
                // REQUEST_CODE_SELFIE.
                Intent intent = FotoDocumentoActivity.newIntentSelfie(getActivity(), true);
                startActivityForResult(intent, REQUEST_CODE_SELFIE);
            }
        });

        // Receives the records that match cpf; the first one is shown only when its status is 3,
        // and any other status closes the screen. HomeActivity applies the same status check
        // before opening this screen.
        callBackDAO = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(final List<IdEstudantil> itens) {
                // Views may only be touched on the UI thread, so handling of the result is posted
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DetalheActivity.this.identidade = itens.get(0);
                        if (DetalheActivity.this.identidade.status == 3) {
                            DetalheActivity.this.setIdentidade(DetalheActivity.this.identidade);
                        } else {
                            finish();
                        }

                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast(getResources().getString(R.string.msg_erro_padrao));
                    }
                });
            }
        };

        // Handles the reply to the photo upload. It hides the progress bar, then either shows the
        // first server error or saves the updated identidade and swaps in the new photo. The
        // selfie panel is closed in every branch.
        callBackService = new IdentidadeRepository.CallBackService() {
            @Override
            public void onSuccess(final ReturnData data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isloading(false);
                        try {
                            // A non-empty error list means the upload was refused; only the first
                            // message is shown, and the repository update is skipped.
                            if (data.getErrors().size() > 0) {
                                alert(data.getErrors().get(0));
                            } else {
                                // The record passed to update already carries the new Base64 photo
                                // that alteraFoto set.
                                IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                                        getResources().getString(R.string.end_point_id_estudantil),
                                        null, null, null).update(identidade);

                                fotoselfie.setImageBitmap(bitmapFotoDaFace);
                                toast(getResources().getString(R.string.sucesso_update_foto));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            alert(getResources().getString(R.string.msg_erro_padrao));
                        }

                        escondeDialogSelfie();
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isloading(false);
                        alert(getResources().getString(R.string.msg_erro_padrao));
                        escondeDialogSelfie();
                    }
                });
            }
        };

        // Fills the links list; each result replaces the adapter, and tapping an item opens its
        // detail through detalharVinculo.
        vinculocallBackDAO = new VinculoRepository.CallBackDAO() {
            @Override
            public void onSuccess(final List<Vinculo> itens) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter = new VinculoAdapter(DetalheActivity.this.getActivity(), itens, new VinculoAdapter.OnclickItem() {
                            @Override
                            public void onclick(Long id) {
                                detalharVinculo(id);
                            }
                        });
                        rv_vinculos.setAdapter(mAdapter);
                        rv_vinculos.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                toast(getResources().getString(R.string.msg_erro_padrao));
            }
        };

        // Starts the lookup; the card is filled only once callBackDAO answers.
        IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                getResources().getString(R.string.end_point_id_estudantil),
                null, callBackDAO, null).selectByCpf(cpf);

    }

    @Override
    protected void onResume() {
        // Refreshes the device metadata each time the screen returns to the foreground.
        atualizametadataDispositivo();
        super.onResume();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful selfie result is handled here; cancellations and other request codes,
        // such as REQ_COD_QRCODE and the 20 used by detalharVinculo, get only the base call.
        if (requestCode == REQUEST_CODE_SELFIE && resultCode == RESULT_OK) {
            // The capture screen returns the image as encoded bytes under DV_DATA; if the extra is
            // missing, the current photo stays unchanged.
            byte[] photoByteArray = data.getByteArrayExtra("DV_DATA");
            if (photoByteArray != null) {
                bitmapFotoDaFace = BitmapFactory.decodeByteArray(photoByteArray, 0, photoByteArray.length);
                // The flipped bitmap replaces the decoded one, so both the upload and the later
                // on-screen preview use the flipped image.
                bitmapFotoDaFace = BitmapUtils.flip(bitmapFotoDaFace);

                alteraFoto();

            }
        }
    }

    /**
     * Fills both faces of the card from the record, then requests the links, so the list loads
     * only after the card is shown. The links lookup uses the cpf field from the intent, not
     * IdIdentidade.cpf.
     */
    public void setIdentidade(IdEstudantil IdIdentidade) {
        CircularImageView fotoFace = findViewById(R.id.id_foto);
        TextView nome = findViewById(R.id.id_name);
        TextView datanascimento = findViewById(R.id.id_data_nascimento);
        ImageView qrcode = findViewById(R.id.id_qrcode);
        TextView ano = findViewById(R.id.ano);

        // The year label shows the device's current year, not a year taken from the record.
        ano.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

        Bitmap fotofaceBMP = ImageUtil.convert(IdIdentidade.foto);
        fotoFace.setImageBitmap(fotofaceBMP);
        nome.setText(IdIdentidade.nome);
        Date nascimento = Funcoes.stringData(IdIdentidade.dataNascimento, "yyyy-mm-dd");
        datanascimento.setText(Funcoes.dataExtenso(Funcoes.dataString(nascimento, "dd/mm/yyyy")));

        // The minor warning is only ever made visible here; for an adult record it keeps the state
        // the layout gives it.
        boolean maior = IdIdentidade.isMaiorIdade();
        if (!maior) {
            warning_menor.setVisibility(View.VISIBLE);
        }

        // VERSO
        CircularImageView fotofaceVERSO = findViewById(R.id.id_foto_verso);
        TextView nomeVERSO = findViewById(R.id.nome_verso);
        TextView dataVERSO = findViewById(R.id.data_verso);
        TextView cpfVERSO = findViewById(R.id.cpf_verso);

        nomeVERSO.setText(IdIdentidade.nome);
        dataVERSO.setText(Funcoes.dataExtenso(Funcoes.dataString(nascimento, "dd/mm/yyyy")));
        cpfVERSO.setText(Funcoes.formataCpf(IdIdentidade.cpf));
        fotofaceVERSO.setImageBitmap(ImageUtil.convert(IdIdentidade.foto));

        VinculoRepository.getInstance(IdEstudantilApp.getInstance(),
                getResources().getString(R.string.end_point_id_estudantil),
                null, vinculocallBackDAO).selectByCpf(cpf);

    }

    private void loadAnimations() {
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_flip_card);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_flip_card);
    }

    // Aumenta a distância da câmera usada ao girar as páginas
    private void changeCameraDistance() {
        // Multiplying by screen density keeps the perspective similar across screens; for example,
        // a density of 2.0 gives a camera distance of 16000.
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;
        page1.setCameraDistance(scale);
        page2.setCameraDistance(scale);
    }

    /**
     * Swaps the menu icon and shows the other page. Each page is found by its index in the
     * flipper, so this works whatever order the pages have in the layout.
     */
    public void flipCard(View view) {
        if (!mIsBackVisible) {
            bt_menu.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_menu));
            viewflipper.setDisplayedChild(viewflipper.indexOfChild(page2));
            mIsBackVisible = true;
        } else {
            bt_menu.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_menu_dark));
            viewflipper.setDisplayedChild(viewflipper.indexOfChild(page1));
            mIsBackVisible = false;
        }
    }

    public void detalharVinculo(Long id) {
        Intent intent = new Intent(getActivity(), VinculoActivity.class);
        intent.putExtra(ID_VINCULO_EXTRA, id);
        // onActivityResult does not match request code 20, so nothing happens when VinculoActivity
        // returns.
        startActivityForResult(intent, 20);
    }

    /**
     * Shows the selfie panel only after permissions are granted; if they are refused, the whole
     * screen closes.
     */
    public void mostraDialogSelfie() {
        verificaPermissoes(new CallBackPermission() {
            @Override
            public void sucesso() {
                atualizametadataDispositivo();
                YoYo.with(Techniques.SlideInRight)
                        .duration(500)
                        .onStart(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                // The panel is made visible when the slide-in starts, so the
                                // slide-in can be seen; escondeDialogSelfie does the reverse at
                                // the end of its slide-out.
                                DetalheActivity.this.frame_troca_selfie.setVisibility(View.VISIBLE);
                            }
                        })
                        .repeat(0)
                        .playOn(frame_troca_selfie);
            }

            @Override
            public void erro() {
                toast(getString(R.string.permissoes_necessarias));
                finish();
            }
        });
    }

    /**
     * Slides the panel out and sets it to GONE when the animation ends; every upload reply calls
     * this, whether it succeeded or failed.
     */
    public void escondeDialogSelfie() {
        YoYo.with(Techniques.SlideOutRight)
                .duration(500)
                .repeat(0)
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        DetalheActivity.this.frame_troca_selfie.setVisibility(View.GONE);
                    }
                })
                .playOn(frame_troca_selfie);
    }

    /**
     * The loading state hides the capture button, so no second upload can start until the service
     * callback calls isloading(false).
     */
    public void alteraFoto() {
        isloading(true);
        // Ajusta a selfie para o novo tamanho 3x4
        Bitmap fotofacejust = BitmapUtils.redimensionarImagem3x4(bitmapFotoDaFace);

        // identidade.foto is replaced before the request, so the in-memory record already holds
        // the new photo even if the service then refuses it; JPEG quality is 80.
        identidade.foto = Funcoes.encodeToBase64(fotofacejust, Bitmap.CompressFormat.JPEG, 80);
        // For a dependant record, token.sub is sent as the second field; otherwise that field is
        // an empty string.
        UpdateFoto payload = new UpdateFoto(
                identidade.cpf,
                identidade.isDependente() ? token.sub : "",
                identidade.foto,
                metadispositivo);
        IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                getResources().getString(R.string.end_point_id_estudantil),
                callBackService, null, null)
                .updateFoto(token.access_token, payload);
    }

    /**
     * True shows the progress bar and hides the capture button, and false does the reverse, so the
     * button cannot start an upload while one is in progress.
     */
    public void isloading(boolean status) {
        if (status) {
            progress_update.setVisibility(View.VISIBLE);
            bt_do_troca_selfie.setVisibility(View.GONE);
        } else {
            progress_update.setVisibility(View.GONE);
            bt_do_troca_selfie.setVisibility(View.VISIBLE);
        }
    }
}
