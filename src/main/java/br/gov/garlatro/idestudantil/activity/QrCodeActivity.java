/*
 * Shows two QR images for the student identity matching the CPF passed in the extras. One image
 * comes from the stored vio field and the other is generated from certificado_atributo, and both
 * sit in a ViewFlipper over an animated background. onCreate builds the views and the repository
 * callback, and onResume then runs the query, so the callback exists before each lookup. The
 * images are rebuilt every time the screen resumes. If QR encoding fails, an alert is shown and
 * HomeActivity is opened.
 */
package br.gov.garlatro.idestudantil.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.util.BitmapUtils;
import br.gov.garlatro.idestudantil.util.ImageUtil;

import com.google.zxing.WriterException;

import java.util.List;

public class QrCodeActivity extends BaseActivity {

  ViewFlipper viewFlipper;
  ConstraintLayout root_layout;
  IdEstudantil identidade;
  private GestureDetector mGestureDetector;
  ImageView qrcode1;
  ImageView qrcode2;
  String cpf = "";
  private IdentidadeRepository.CallBackDAO callBackDAO;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_template);
    setUpContent(R.layout.content_qr_code);
    setToolBar("QRCODE");

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    validaLogin();

    qrcode1 = findViewById(R.id.qrcode1);
    qrcode2 = findViewById(R.id.qrcode2);
    viewFlipper = findViewById(R.id.viewflipper);
    Bundle extras = getIntent().getExtras();
    // The CPF is read with DetalheActivity's key constant and kept in the field for the lookup in
    // onResume.
    cpf = extras.getString(DetalheActivity.CPF_EXTRA);
    root_layout = findViewById(R.id.background_animate);
    // The cast needs the layout background to be an AnimationDrawable. A 2 ms enter fade and a
    // 2000 ms exit fade make each frame appear almost at once and fade out slowly.
    AnimationDrawable animationDrawable = (AnimationDrawable) root_layout.getBackground();

    animationDrawable.setEnterFadeDuration(2);
    animationDrawable.setExitFadeDuration(2000);
    animationDrawable.start();

    viewFlipper.setInAnimation(this, android.R.anim.slide_in_left);
    viewFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
    CustomGestureDetector customGestureDetector = new CustomGestureDetector();
    mGestureDetector = new GestureDetector(this, customGestureDetector);

    callBackDAO = new IdentidadeRepository.CallBackDAO() {
      @Override
      public void onSuccess(List<IdEstudantil> itens) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Only the first record returned for the CPF is used.
            identidade = itens.get(0);

            try {
              Bitmap imagemVio;
              // When vio is null, a QR code of the text "nulo" takes its place; otherwise the
              // stored vio data is converted to a bitmap and resized to 1200, the same size used
              // for the generated codes.
              if (identidade.vio == null) {
                imagemVio = ImageUtil.qrCodeBitmap("nulo", 1200);
              } else {
                imagemVio = ImageUtil.convert(identidade.vio);
                imagemVio = BitmapUtils.redimensionarImagem(imagemVio, 1200);
              }

              Bitmap qrCertificado;
              // The certificate attribute text is encoded directly as a QR code, and a null value
              // falls back to the "nulo" code.
              if (identidade.certificado_atributo != null) {
                qrCertificado = ImageUtil.qrCodeBitmap(identidade.certificado_atributo, 1200);
              } else {
                qrCertificado = ImageUtil.qrCodeBitmap("nulo", 1200);
              }

              qrcode1.setImageBitmap(imagemVio);
              qrcode2.setImageBitmap(qrCertificado);
            } catch (WriterException e) {
              e.printStackTrace();
              alert(getResources().getString(R.string.msg_erro_padrao));
              goTo(HomeActivity.class);
            }

          }
        });
      }

      @Override
      public void onError(Exception e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            toast(getResources().getString(R.string.msg_erro_padrao));

          }
        });
      }
    };
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    this.mGestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }

  class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      if (e1 != null) {
        // A leftward fling shows the next image and a rightward fling the previous one, using the
        // animations set in onCreate.
        if (e1.getX() > e2.getX()) {
          viewFlipper.showNext();
        }
        if (e1.getX() < e2.getX()) {
          viewFlipper.showPrevious();
        }
      }

      return super.onFling(e1, e2, velocityX, velocityY);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The query runs on every resume, and its results arrive through callBackDAO, which onCreate
    // built.
    IdentidadeRepository identidadeRepository = IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callBackDAO, null);

    identidadeRepository.selectByCpf(cpf);

  }
}
