/*
 * Runs a multi-page ViewFlipper flow that records consent, captures a face photo and, when asked,
 * front and back document photos, then asks the REST service to create a student ID for the
 * signed-in user or for a dependent. Camera results come back through onActivityResult, which
 * stores each image as a Base64 string in fields that the later validation and creation requests
 * read. validaFoto checks the face photo first; one specific server error sends the user to the
 * document pages, whose last capture calls validaFotoDocumento, and either check calls
 * criarDocumento on success. Validation and creation failures switch to an error page, and success
 * moves to the splash screen and finishes. The user's CPF and access token come from the inherited
 * token field, and device metadata from the inherited metadispositivo.
 */
package br.gov.garlatro.idestudantil.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.request.idestudantil.CriarDocumento;
import br.gov.garlatro.idestudantil.service.request.idestudantil.LeiLgpd;
import br.gov.garlatro.idestudantil.service.request.idestudantil.ValidaFoto;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataIdentidade;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataValid;
import br.gov.garlatro.idestudantil.util.BitmapUtils;
import br.gov.garlatro.idestudantil.util.Funcoes;
import br.gov.tordetra.mobile.fotodocumento.FotoDocumentoActivity;
import br.gov.tordetra.pvlibrary.MainActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each step is a child of viewflipper, picked by view id through navegar or the same
 * setDisplayedChild and indexOfChild pattern, so every id used here must be a direct child of that
 * flipper.
 */
public class AddMyIdActivity extends BaseActivity {

    ViewFlipper viewflipper;

    /**
     * All but bt_foto_documento_1 start a camera capture; that one only switches to the
     * setimo_layout page.
     */
    AppCompatImageView bt_foto_documento_1;
    AppCompatImageView bt_tirar_foto;
    AppCompatImageView bt_tirar_foto_doc_frente;
    AppCompatImageView bt_tirar_foto_doc_verso;
    AppCompatImageView bt_tirar_foto_dep;

    /**
     * progress_i is visible only while a validation request is pending; text_page6 carries the
     * message shown by erroCriarCarteira.
     */
    ProgressBar progress_i;
    TextView text_page6;

    /**
     * The four codes are distinct, so each camera result in onActivityResult maps to exactly one
     * image field.
     */
    private int REQUEST_CODE_FOTO = 1;
    private int REQUEST_CODE_DOCF = 2;
    private int REQUEST_CODE_DOCV = 3;
    private int REQUEST_CODE_FOTO_DEP = 4;

    /**
     * Each holds a Base64 JPEG once its capture succeeds and stays empty otherwise; requests send
     * whatever the fields hold at that moment.
     */
    String fotobase64 = "";
    String fotodocfrentebase64 = "";
    String fotodocversobase64 = "";
    /**
     * Read from the launching intent; picks the starting page in onCreate and the request branch
     * in criarDocumento.
     */
    boolean isdependente = false;
    /**
     * Only filled in the dependent flow; used as the student CPF in the creation request and as
     * the key for the later document lookup and local delete.
     */
    String cpfDependente = "";
    String fotobase64Dependente = "";

    /**
     * Built once in onCreate from the end_point_id_estudantil resource; every request in this
     * class goes through it.
     */
    private IdEstudantilService restService;

    ImageView rosto;
    ImageView img_doc_frente;
    ImageView img_doc_verso;
    /**
     * Shown only while swich is checked, so the consent request can start only after the user
     * turns the switch on.
     */
    AppCompatImageView confirma_lei;
    SwitchCompat swich;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Redirect to the home screen and close this one
        goTo(HomeActivity.class);
        finish();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_add_my_id);
        setToolBar("Adicionar ID");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        validaLogin();

        // The launching intent must carry the AddIdActivity.TIPO extra; without it getStringExtra
        // returns null and the equals call throws.
        isdependente = getIntent().getStringExtra(AddIdActivity.TIPO).equals("dependente");

        confirma_lei = findViewById(R.id.confirma_lei);
        swich = findViewById(R.id.switch_lei);


        viewflipper = findViewById(R.id.viewflipper);
        bt_tirar_foto = findViewById(R.id.bt_tirar_foto);

        // Every page change in the flipper, forward or backward, uses these same slide animations.
        viewflipper.setInAnimation(getActivity(), android.R.anim.slide_in_left);
        viewflipper.setOutAnimation(getActivity(), android.R.anim.slide_out_right);

        progress_i = findViewById(R.id.progress_i);
        text_page6 = findViewById(R.id.text_page6);


        img_doc_frente = findViewById(R.id.img_doc_frente);
        img_doc_verso = findViewById(R.id.img_doc_verso);

        rosto = findViewById(R.id.rosto);

        bt_tirar_foto_doc_frente = findViewById(R.id.bt_tirar_foto_doc_frente);
        bt_tirar_foto_doc_verso = findViewById(R.id.bt_tirar_foto_doc_verso);

        bt_tirar_foto_dep = findViewById(R.id.bt_tirar_foto_dep);

        swich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    confirma_lei.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the page layout does
                    // not shift when the switch is toggled.
                    confirma_lei.setVisibility(View.INVISIBLE);
                }
            }
        });


        confirma_lei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time so the consent request is never sent with the switch
                // off.
                if (swich.isChecked()) {
                    salvaLgpd();
                } else {
                    alert("Você deve aceitar a Lei LGPD");
                }
            }
        });

        bt_tirar_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face capture result arrives in onActivityResult under REQUEST_CODE_FOTO.
                startActivityForResult(MainActivity.newIntent(getActivity(), 25, true), REQUEST_CODE_FOTO);
            }
        });

        bt_foto_documento_1 = findViewById(R.id.bt_foto_documento_1);

        bt_foto_documento_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navegar(R.id.setimo_layout);
            }
        });

        bt_tirar_foto_doc_frente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Front and back captures open the same screen and differ only in the boolean
                // argument and request code, which is how onActivityResult knows which side was
                // captured.
                startActivityForResult(FotoDocumentoActivity.newIntent(getActivity(), true), REQUEST_CODE_DOCF);
            }
        });

        bt_tirar_foto_doc_verso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(FotoDocumentoActivity.newIntent(getActivity(), false), REQUEST_CODE_DOCV);
            }
        });
        bt_tirar_foto_dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the dependent's own face photo, which is stored apart from the
                // signed-in user's photo.
                startActivityForResult(FotoDocumentoActivity.newIntentSelfie(getActivity(), false), REQUEST_CODE_FOTO_DEP);
            }
        });


        // Used only after the user answers yes in the dialog of criarDocumentoDependente, to copy
        // the newly created dependent ID into local storage.
        callbackgetdocumentos = new IdentidadeRepository.CallBackServiceIdentidade() {
            @Override
            public void onSuccess(final ReturnDataIdentidade returnData) {
                // Both callbacks move their UI work onto the main thread, since they change views
                // whatever thread the repository calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // deleteByCpf runs only on the insert branch, so an error keeps the
                        // local copy.
                        if (returnData.getErrors() != null && returnData.getErrors().size() > 0) {
                            erroCriarCarteira(getResources().getString(R.string.nao_importa_id));
                        } else {
                            // Local rows for cpfDependente are removed before the returned data is
                            // inserted; only the insert call carries a callback, so callBackInsert
                            // decides the final page.
                            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, null, null).deleteByCpf(cpfDependente);
                            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callBackInsert, null).insertByReturnIdentidade(returnData.getData());
                        }
                    }
                });

            }

            @Override
            public void onError(final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any lookup failure shows the generic error message on the error page.
                        erroCriarCarteira(getResources().getString(R.string.msg_erro_padrao));
                    }
                });
            }
        };

        // Ends the import: a successful insert finishes the activity with the success message, a
        // failed one shows the not-imported message.
        callBackInsert = new IdentidadeRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<IdEstudantil> ids) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalizar(getResources().getString(R.string.add_my_text_9));
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        erroCriarCarteira(getResources().getString(R.string.nao_importa_id));
                    }
                });
            }
        };


        // Created after the callbacks and before any listener can fire, so every request below
        // finds the service ready.
        restService = ServiceGenerator.createService(IdEstudantilService.class, getResources().getString(R.string.end_point_id_estudantil));
        if (isdependente) {
            Bundle args = getIntent().getExtras();
            cpfDependente = args.getString(AddIdActivity.CPF_DEP);

            // The dependent flow begins at dependente_layout, where the dependent's photo is
            // taken, instead of the flipper's first child.
            viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.dependente_layout)));

        }


    }


    @Override
    protected void onResume() {
        // Runs on every resume, which includes each return from a camera screen.
        atualizametadataDispositivo();
        super.onResume();
    }


    /**
     * Both callbacks are assigned in onCreate and only used by repository calls that happen later
     * in the flow.
     */
    IdentidadeRepository.CallBackDAO callBackInsert;


    IdentidadeRepository.CallBackServiceIdentidade callbackgetdocumentos;


    /**
     * A result that is not RESULT_OK shows a toast and leaves the field unchanged; an OK result
     * with no DV_DATA bytes is ignored with no message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_FOTO) {
            if (resultCode == RESULT_OK) {

                // Face photos are flipped and passed through redimensionarImagem3x4 before
                // encoding; the preview shows the same bitmap that is encoded, so it matches what
                // is sent.
                byte[] byteArray = data.getByteArrayExtra("DV_DATA");
                if (byteArray != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Bitmap bp = BitmapUtils.flip(bitmap);
                    Bitmap b = BitmapUtils.redimensionarImagem3x4(bp);
                    fotobase64 = Funcoes.encodeToBase64(b, Bitmap.CompressFormat.JPEG, 80);
                    rosto.setImageBitmap(b);
                    // Validation starts straight after capture, with no confirm step in between.
                    validaFoto();
                }

            } else {
                toast("Erro ao recuperar a foto");
            }
        }

        if (requestCode == REQUEST_CODE_FOTO_DEP) {
            if (resultCode == RESULT_OK) {

                byte[] byteArray = data.getByteArrayExtra("DV_DATA");
                if (byteArray != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    Bitmap bp = BitmapUtils.flip(bitmap);
                    Bitmap b = BitmapUtils.redimensionarImagem3x4(bp);
                    // No request is made for this photo here; it is only sent later, inside
                    // criarDocumentoDependente, as the student photo.
                    fotobase64Dependente = Funcoes.encodeToBase64(b, Bitmap.CompressFormat.JPEG, 80);

                    viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.primeiro_layout)));
                }

            } else {
                toast("Erro ao recuperar a foto");
            }
        }

        if (requestCode == REQUEST_CODE_DOCF) {
            if (resultCode == RESULT_OK) {

                byte[] byteArray = data.getByteArrayExtra("DV_DATA");
                if (byteArray != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // Document images are encoded as captured, without the flip or resize used for
                    // faces.
                    fotodocfrentebase64 = Funcoes.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80);

                    // The front capture leads straight to the back page, so the back always
                    // follows a front capture.
                    navegar(R.id.documento_verso_layout);

                }
            } else {
                toast("Erro ao recuperar a foto");
            }
        }

        if (requestCode == REQUEST_CODE_DOCV) {
            if (resultCode == RESULT_OK) {

                byte[] byteArray = data.getByteArrayExtra("DV_DATA");
                if (byteArray != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    fotodocversobase64 = Funcoes.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80);

                    // Only the back capture triggers document validation, and it sends the face
                    // photo along with both sides.
                    validaFotoDocumento();
                }
            } else {
                toast("Erro ao recuperar a foto");
            }
        }


    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Sends the face photo with the CPF from token.sub; hides the capture button while waiting so
     * no second capture can start, and shows it again on every outcome.
     */
    public void validaFoto() {
        progress_i.setVisibility(View.VISIBLE);
        bt_tirar_foto.setVisibility(View.GONE);
        ValidaFoto validaFoto = new ValidaFoto();
        validaFoto.cpf = token.sub;
        validaFoto.foto = fotobase64;
        validaFoto.metadado_dispositivo = metadispositivo;

        Call<ReturnDataValid> call = restService.validaFoto(token.access_token, validaFoto);
        call.enqueue(new Callback<ReturnDataValid>() {
            public void onResponse(Call<ReturnDataValid> call, Response<ReturnDataValid> response) {
                progress_i.setVisibility(View.GONE);
                bt_tirar_foto.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    // A successful reply carries a boolean: true creates the ID, false shows the
                    // quarto_layout page through erroDatavalid.
                    if (response.body().data) {
                        criarDocumento();
                    } else {
                        erroDatavalid();
                    }
                } else {
                    try {
                        // Only an error body whose first error equals "CPF não possui Datavalid",
                        // ignoring case, opens the document pages; any other server error shows
                        // the unavailable page, and a missing body, an empty error list or a parse
                        // failure lands in the catch.
                        String json = response.errorBody().string();
                        ReturnDataIdentidade returnData = (ReturnDataIdentidade) Funcoes.convertJsonStringToObject(json, ReturnDataIdentidade.class);
                        if (returnData.getErrors().get(0).equalsIgnoreCase("CPF não possui Datavalid")) {
                            iniciarFotoDocumentos();
                        } else {
                            indisponivelDatavalid();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        erroCriarCarteira("#150-Tente novamente mais tarde");
                    }
                }
            }

            public void onFailure(Call<ReturnDataValid> call, Throwable t) {
                progress_i.setVisibility(View.GONE);
                bt_tirar_foto.setVisibility(View.VISIBLE);
                // Network failures show the error page with the #150 prefix.
                erroCriarCarteira("#150-Tente novamente mais tarde");
            }
        });
    }

    public void iniciarFotoDocumentos() {
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.documentos_layout)));
    }

    /**
     * Uses a separate endpoint from validaFoto and, unlike it, shows the unavailable page for any
     * server error without reading the error body.
     */
    public void validaFotoDocumento() {
        // Skips the request while either document field still holds the empty string it started
        // with.
        if (fotodocversobase64 != "" && fotodocfrentebase64 != "") {
            progress_i.setVisibility(View.VISIBLE);
            bt_tirar_foto.setVisibility(View.GONE);
            // Switches to segundo_layout while the request runs, so a later error or success moves
            // away from this page.
            viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.segundo_layout)));
            ValidaFoto validaFoto = new ValidaFoto();
            validaFoto.cpf = token.sub;
            validaFoto.foto = fotobase64;
            validaFoto.foto_doc_frente = fotodocfrentebase64;
            validaFoto.foto_doc_verso = fotodocversobase64;
            validaFoto.metadado_dispositivo = metadispositivo;

            Call<ReturnDataValid> call = restService.validaFotoDocumento(token.access_token, validaFoto);
            call.enqueue(new Callback<ReturnDataValid>() {
                public void onResponse(Call<ReturnDataValid> call, Response<ReturnDataValid> response) {
                    progress_i.setVisibility(View.GONE);
                    bt_tirar_foto.setVisibility(View.VISIBLE);
                    if (response.isSuccessful()) {
                        if (response.body().data) {
                            criarDocumento();
                        } else {
                            erroDatavalid();
                        }
                    } else {
                        indisponivelDatavalid();
                    }
                }

                public void onFailure(Call<ReturnDataValid> call, Throwable t) {
                    progress_i.setVisibility(View.GONE);
                    bt_tirar_foto.setVisibility(View.VISIBLE);
                    erroCriarCarteira("#150-Tente novamente mais tarde");
                }
            });
        }
    }

    /**
     * Sends the dependent's CPF and photo as the student's, the signed-in user's CPF and face
     * photo as the responsible's, and the document images, which stay empty if the document pages
     * were never used.
     */
    public void criarDocumentoDependente() {

        // Moves one child past the page shown now, so which page appears depends on the child
        // order in the layout.
        viewflipper.showNext();
        CriarDocumento criarDocumento = new CriarDocumento();
        criarDocumento.cpf_estudante = cpfDependente;
        criarDocumento.cpf_responsavel = token.sub;
        criarDocumento.foto_responsavel = fotobase64;
        criarDocumento.foto = fotobase64Dependente;
        criarDocumento.metadado_dispositivo = metadispositivo;
        criarDocumento.foto_doc_frente = fotodocfrentebase64;
        criarDocumento.foto_doc_verso = fotodocversobase64;

        Call<ResponseBody> call = restService.criarDocumento(token.access_token, criarDocumento);
        call.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Yes fetches the new dependent ID through callbackgetdocumentos to
                            // store it locally; No ends the flow at once with the success message.
                            dialog2Action(getResources().getString(R.string.add_dep_text_2), getResources().getString(R.string.add_dep_text_3), "Sim", "Não",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources()
                                                            .getString(R.string.end_point_id_estudantil), null,
                                                    null, callbackgetdocumentos).getDocumentos(token.access_token, cpfDependente);
                                            dialog.dismiss();

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finalizar(getResources().getString(R.string.add_my_text_9));
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String json = response.errorBody().string();
                                ReturnData returnData = (ReturnData) Funcoes.convertJsonStringToObject(json, ReturnData.class);
                                // Shows the first server error behind a #150- prefix; a missing
                                // body or an empty error list falls through to the generic
                                // message.
                                erroCriarCarteira("#150-" + returnData.getErrors().get(0));
                            } catch (IOException e) {
                                e.printStackTrace();
                                erroCriarCarteira(getResources().getString(R.string.msg_erro_padrao));

                            } catch (Exception e) {
                                e.printStackTrace();
                                erroCriarCarteira(getResources().getString(R.string.msg_erro_padrao));
                            }
                        }
                    });

                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        erroCriarCarteira(getResources().getString(R.string.msg_erro_padrao));
                    }
                });

            }
        });

    }

    /**
     * The only entry point both validation paths call; it splits the flow by isdependente.
     */
    public void criarDocumento() {

        if (isdependente) {
            criarDocumentoDependente();

        } else {
            viewflipper.showNext();
            CriarDocumento criarDocumento = new CriarDocumento();
            // For the user's own ID the student CPF is token.sub and no responsible fields are
            // set.
            criarDocumento.cpf_estudante = token.sub;
            criarDocumento.foto = fotobase64;
            criarDocumento.foto_doc_frente = fotodocfrentebase64;
            criarDocumento.foto_doc_verso = fotodocversobase64;
            criarDocumento.metadado_dispositivo = metadispositivo;

            Call<ResponseBody> call = restService.criarDocumento(token.access_token, criarDocumento);
            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // Same steps as finalizar, inlined with the fixed success message.
                        goTo(SplashScreen.class);
                        toast(getResources().getString(R.string.add_my_text_9));
                        finish();
                    } else {
                        try {
                            String json = response.errorBody().string();
                            ReturnData returnData = (ReturnData) Funcoes.convertJsonStringToObject(json, ReturnData.class);
                            // Unlike the dependent branch, the first server error is shown without
                            // a prefix.
                            erroCriarCarteira(returnData.getErrors().get(0));

                        } catch (IOException e) {
                            e.printStackTrace();

                            erroCriarCarteira(getResources().getString(R.string.msg_erro_padrao));


                        } catch (Exception e) {
                            e.printStackTrace();
                            erroCriarCarteira(getResources().getString(R.string.msg_erro_padrao));
                        }

                    }
                }

                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    erroCriarCarteira("Erro não especificado");
                }
            });
        }
    }

    /**
     * Ends the flow by moving to the splash screen, showing msg and closing this activity; the
     * dependent paths and callBackInsert finish through it.
     */
    public void finalizar(String msg) {
        goTo(SplashScreen.class);
        toast(msg);
        finish();
    }

    /**
     * Shown when the server replies that the photo check did not pass.
     */
    public void erroDatavalid() {
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.quarto_layout)));
    }

    /**
     * Shown when the checking service reports an error other than a missing record.
     */
    public void indisponivelDatavalid() {
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.oitavo_layout)));
    }

    /**
     * The text is set before switching, so the error page opens already showing msgError.
     */
    public void erroCriarCarteira(String msgError) {
        text_page6.setText(msgError);
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.sexto_layout)));
    }


    /**
     * indexOfChild searches only direct children of viewflipper, so layout must be one of them for
     * the intended page to appear.
     */
    public void navegar(int layout) {
        viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(layout)));
    }

    private void dispatchTakePictureIntent(int cod) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, cod);
        }
    }

    /**
     * Records consent for token.sub with no responsible CPF, even in the dependent flow; on
     * success it opens segundo_layout.
     */
    public void salvaLgpd() {
        try {
            LeiLgpd lgpd = new LeiLgpd();
            lgpd.cpf_estudante = token.sub;
            lgpd.cpf_responsavel = null;
            lgpd.metadado_dispositivo = metadispositivo;

            Call<ResponseBody> call = restService.autorizalgpd(token.access_token, lgpd);
            call.enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        viewflipper.setDisplayedChild(viewflipper.indexOfChild(findViewById(R.id.segundo_layout)));
                    } else {
                        // A server rejection shows an alert, while a network failure below only
                        // shows a toast with the same text.
                        alert(getResources().getString(R.string.erro_lgpd));
                    }
                }

                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    toast(getResources().getString(R.string.erro_lgpd));
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            alert(getResources().getString(R.string.erro_lgpd));
        }
    }
}
