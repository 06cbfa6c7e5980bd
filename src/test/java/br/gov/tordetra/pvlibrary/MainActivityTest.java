/*
 * Robolectric tests drive MainActivity's liveness steps end to end through Aparelho, which shadows
 * the camera and YuvImage, sets the faces the detector will find and pushes camera frames into the
 * activity. Each test opens the screen with abrir, feeds faces with ver, then checks the
 * instruction text and icon that the last frame produced. The full flow asks for a right turn, a
 * left turn, a frontal selfie and a smile before returning a JPEG, while the short flow starts at
 * the selfie. Other tests cover a changed or missing face, several faces, a detector error, frame
 * timing and denied permissions.
 */
package br.gov.tordetra.pvlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.garlatro.idestudantil.Aparelho;
import br.gov.garlatro.idestudantil.Esperar;

import com.google.firebase.ml.vision.face.FirebaseVisionFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Aparelho.CameraDoAparelho.class, Aparelho.YuvImageDoAparelho.class})
public class MainActivityTest {
    private MainActivity tela;
    private Camera camera;
    private Bitmap imagem;

    // Must run before any ver, instruccion check or selfie read, since it fills tela, camera and
    // imagem, which those helpers use.
    private void abrir(boolean completo) throws Exception {
        // Runs before the activity is built. permissoesNegadasFechamATela passes false and then
        // finds a permission request, so this call decides what setup sees.
        Aparelho.ligar(true);
        tela = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(RuntimeEnvironment.getApplication(), 25, completo)).setup().get();
        // The camera surface is reported ready only after setup. The fragment list must then be
        // non-empty, or get(0) throws.
        Aparelho.superficiePronta((ViewGroup) tela.findViewById(R.id.cameraFrameLayout));
        Fragment fragmento = tela.getSupportFragmentManager().getFragments().get(0);
        camera = Aparelho.camera(fragmento);
        // imagem is the bitmap that later frames carry and that the selfie size checks compare
        // against.
        imagem = Aparelho.imagem(camera);
    }

    /** The camera sees the faces, and the screen gets a frame of them. */
    private void ver(FirebaseVisionFace... faces) {
        // The scene must be set before the frame is pushed, because the detector reports the faces
        // in place when the frame arrives.
        Aparelho.cena(faces);
        Aparelho.quadro(camera, imagem);
    }

    private void instrucao(int texto, int imagemInstrucao) {
        // Both text and icon are checked because the reset, centralize and selfie steps share the
        // frontal icon and differ only in text.
        assertEquals(tela.getString(texto), ((TextView) tela.findViewById(R.id.instrucaoTextView)).getText().toString());
        ImageView icone = tela.findViewById(R.id.instrucaoImageView);
        assertEquals(imagemInstrucao, shadowOf(icone.getDrawable()).getCreatedFromResId());
    }

    private Bitmap selfie() {
        // The result code is checked first, so a cancelled run fails here and not on a missing
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The selfie comes back as JPEG bytes under "DV_DATA".
        byte[] jpeg = shadowOf(tela).getResultIntent().getByteArrayExtra("DV_DATA");
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private void selfieESorriso() throws InterruptedException {
        // A frontal face with turn 0 and smile 0 is taken as the selfie frame, and the smile
        // instruction is expected only after the pause.
        ver(Aparelho.rosto(7, 0, 0));
        Thread.sleep(500); // the half second before the next frame passes for the selfie's thread too
        instrucao(R.string.app_dv_instrucoes_sorria, R.drawable.sorriso_branco);
        // A smile of 0.95 completes the step, and the concluded text is shown at once.
        ver(Aparelho.rosto(7, 0, 0.95f));
        assertEquals(tela.getString(R.string.app_dv_concluida), ((TextView) tela.findViewById(R.id.instrucaoTextView)).getText().toString());
        // Finishing does not happen on the smile frame itself. Each retry pushes one more frame
        // until the activity reports isFinishing.
        Esperar.ate(() -> {
            Aparelho.quadro(camera, imagem);
            return tela.isFinishing();
        });
    }

    @Test
    public void completoRostoDireitaEsquerdaSelfieESorrisoDevolvemASelfie() throws Exception {
        abrir(true);
        // A face at turn 0 starts the full flow at the right-turn step.
        ver(Aparelho.rosto(7, 0, 0));
        instrucao(R.string.app_dv_instrucoes_girar_direita, R.drawable.girar_direita);
        // A turn of -40 is the wrong way for this step, so the instruction stays the same.
        ver(Aparelho.rosto(7, -40, 0));
        instrucao(R.string.app_dv_instrucoes_girar_direita, R.drawable.girar_direita);
        // +40 completes the right turn and moves to the left turn, where -40 then leads to the
        // selfie.
        ver(Aparelho.rosto(7, 40, 0));
        instrucao(R.string.app_dv_instrucoes_girar_esquerda, R.drawable.girar_esquerda);
        ver(Aparelho.rosto(7, -40, 0));
        instrucao(R.string.app_dv_selfie_datavalid, R.drawable.frontal_branco);
        selfieESorriso();

        Bitmap foto = selfie();
        // the front camera's frame is turned 270 degrees
        assertEquals(imagem.getHeight(), foto.getWidth());
        assertEquals(imagem.getWidth(), foto.getHeight());
    }

    @Test
    public void curtoPulaOsGiros() throws Exception {
        abrir(false);
        // Without completo, the first frontal face goes straight to the selfie step.
        ver(Aparelho.rosto(7, 0, 0));
        instrucao(R.string.app_dv_selfie_datavalid, R.drawable.frontal_branco);
        selfieESorriso();
        // Only the width is checked here; the full-flow test checks both sides of the 270-degree
        // turn.
        assertEquals(imagem.getHeight(), selfie().getWidth());
    }

    @Test
    public void quadroNaoPrendeAThreadPrincipal() throws Exception {
        abrir(true);
        // Pushing one frame must return within half a second (500_000_000 ns), and the instruction
        // must still be updated afterwards.
        long inicio = System.nanoTime();
        ver(Aparelho.rosto(7, 0, 0));
        assertTrue(System.nanoTime() - inicio < 500_000_000L);
        instrucao(R.string.app_dv_instrucoes_girar_direita, R.drawable.girar_direita);
    }

    @Test
    public void outroRostoOuNenhumRecomeca() throws Exception {
        abrir(true);
        ver(Aparelho.rosto(7, 0, 0));
        // A face with another first value, 8, in the middle of the flow resets it.
        ver(Aparelho.rosto(8, 40, 0));
        instrucao(R.string.app_dv_instrucoes_reset, R.drawable.frontal_branco);
        // The new face at turn 0 starts over at the right-turn step.
        ver(Aparelho.rosto(8, 0, 0));
        instrucao(R.string.app_dv_instrucoes_girar_direita, R.drawable.girar_direita);
        // A frame with no faces also resets.
        ver();
        instrucao(R.string.app_dv_instrucoes_reset, R.drawable.frontal_branco);
        // Two faces ask the user to centre the face instead, and none of these cases finishes the
        // screen.
        ver(Aparelho.rosto(1, 0, 0), Aparelho.rosto(2, 0, 0));
        instrucao(R.string.app_dv_instrucoes_centralize, R.drawable.frontal_branco);
        assertFalse(tela.isFinishing());
    }

    @Test
    public void erroDoDetectorCancela() throws Exception {
        abrir(true);
        // The next detection fails; one frame is enough to finish the screen with RESULT_CANCELED.
        Aparelho.falhaNaDeteccao();
        Aparelho.quadro(camera, imagem);
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
    }

    @Test
    public void permissoesNegadasFechamATela() {
        // With false, setup records a permission request that the test reads back.
        Aparelho.ligar(false);
        MainActivity negada = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(RuntimeEnvironment.getApplication(), 25, true)).setup().get();
        String[] pedidas = shadowOf(negada).getLastRequestedPermission().requestedPermissions;
        // Both answers are DENIED and use the request code the activity exposes. The screen is
        // expected to finish.
        negada.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION_CAMERA_CARTAO_CODE, pedidas,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(negada.isFinishing());
    }
}
