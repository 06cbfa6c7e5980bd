/*
 * Exercises the selfie change from the card screen. trocarSelfie opens the detail activity,
 * presses the change button and then its confirm button, and opens the photo screen with the
 * intent that was started. It then shows the simulated device one face and feeds the photo result
 * back. The Aparelho camera and YuvImage shadows supply the frames. One test checks the stored and
 * displayed picture after success; the other checks that a refusal shows its message in a dialog
 * and keeps the stored photo.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.gov.garlatro.idestudantil.Aparelho;
import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.util.Funcoes;
import br.gov.tordetra.mobile.fotodocumento.FotoDocumentoActivity;
import br.gov.tordetra.mobile.fotodocumento.FotoDocumentoActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change selfie: DetalheActivity -> FotoDocumentoActivity (selfie) -> upload -> local update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Aparelho.CameraDoAparelho.class, Aparelho.YuvImageDoAparelho.class})
public class TrocaDeSelfieTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();

    @Before
    public void iniciar() throws Exception {
        Aparelho.ligar(true);
    }


    private String fotoGuardada(String cpf) throws Exception {
        // Reads the first stored identity for the cpf and returns its foto text, which the test
        // decodes with Funcoes.decodeBase64.
        return Servidor.banco(() -> IdEstudantilDataBase.getInstance(IdEstudantilApp.getInstance()).idEstudantilDao().getByCpf(cpf).get(0).foto);
    }

    /** Opens the card, takes a new selfie with one face in view and hands it back to the card. */
    private DetalheActivity trocarSelfie(String cpf) throws Exception {
        DetalheActivity detalhe = DetalheActivityTest.abrir(cpf);
        detalhe.findViewById(R.id.bt_troca_selfie).performClick();
        // Idling the main looper lets posted UI work run, so the change frame is visible before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detalhe.findViewById(R.id.frame_troca_selfie).getVisibility());
        detalhe.findViewById(R.id.bt_do_troca_selfie).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(detalhe).getNextStartedActivityForResult();

        FotoDocumentoActivity camera = FotoDocumentoActivityTest.abrir(pedido.intent);
        // The selfie request opens the front camera, whereas the true intent in
        // FotoDocumentoActivityTest opens the back one.
        assertEquals(Aparelho.FRONTAL, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        Camera c = Aparelho.camera(camera);
        // A scene with exactly one face is what lets the shutter work in selfie mode; the frame
        // then delivers that scene.
        Aparelho.cena(Aparelho.rosto(1, 0, 0));
        Aparelho.quadro(c, Aparelho.imagem(c));
        // The photo screen's result is handed to the card as if the camera activity had returned.
        shadowOf(detalhe).receiveResult(pedido.intent, Activity.RESULT_OK, FotoDocumentoActivityTest.fotografarJpeg(camera));
        return detalhe;
    }

    @Test
    public void novaSelfieEEspelhadaCortadaEnviadaEGuardada() throws Exception {
        Servidor.entrar(Servidor.ANA, Servidor.ANA);
        DetalheActivity detalhe = trocarSelfie(Servidor.ANA);
        // The upload runs asynchronously, and the success toast marks its end.
        Esperar.ate(() -> detalhe.getString(R.string.sucesso_update_foto).equals(ShadowToast.getTextOfLatestToast()));

        Bitmap guardada = Funcoes.decodeBase64(fotoGuardada(Servidor.ANA));
        // The stored picture is a portrait of 900x1200 after turning and cropping.
        assertEquals(900, guardada.getWidth());
        assertEquals(1200, guardada.getHeight());
        // the front camera's frame (red left, blue right) turned 270 degrees: blue on top
        assertTrue(Color.blue(guardada.getPixel(450, 100)) > 200 && Color.red(guardada.getPixel(450, 100)) < 80);
        assertTrue(Color.red(guardada.getPixel(450, 1100)) > 200);

        Bitmap noCartao = ((BitmapDrawable) ((ImageView) detalhe.findViewById(R.id.id_foto)).getDrawable()).getBitmap();
        // The card shows a smaller copy, 480 pixels wide, that is still blue at the top.
        assertEquals(480, noCartao.getWidth());
        assertTrue(Color.blue(noCartao.getPixel(240, 50)) > 200);
    }

    @Test
    public void erroDoServidorMostraAMensagemEMantemAFoto() throws Exception {
        Servidor.entrar(Servidor.ANA, Servidor.PEDRO);
        String antes = fotoGuardada(Servidor.PEDRO);
        // The session is switched to another cpf before the change, so the backend refuses the
        // upload.
        Servidor.entrar("98765432100");
        DetalheActivity detalhe = trocarSelfie(Servidor.PEDRO);

        Esperar.ate(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView mensagem = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Você não pode alterar a foto deste estudante", mensagem.getText().toString());
        // The stored photo still matches the one read before the attempt.
        assertEquals(antes, fotoGuardada(Servidor.PEDRO));
    }
}
