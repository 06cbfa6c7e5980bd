/*
 * Tests the document photo screen on the simulated Aparelho camera. abrir builds the activity and
 * reports its preview surface ready. fotografarJpeg presses the shutter, fires the auto-focus
 * callback and returns the OK result, and fotografar decodes its DV_DATA bytes into a Bitmap.
 * These helpers are public and static, so the selfie change test reuses them. The tests cover the
 * face rule, turning of the frame, shooting without a face check, and switching cameras.
 */
package br.gov.tordetra.mobile.fotodocumento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import br.gov.garlatro.idestudantil.Aparelho;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Aparelho.CameraDoAparelho.class, Aparelho.YuvImageDoAparelho.class})
public class FotoDocumentoActivityTest {

    @Before
    public void ligar() {
        Aparelho.ligar(true);
    }

    public static FotoDocumentoActivity abrir(Intent intent) {
        FotoDocumentoActivity tela = Robolectric.buildActivity(FotoDocumentoActivity.class, intent).setup().get();
        // The surface is reported ready right after setup, before any frame is fed.
        Aparelho.superficiePronta((ViewGroup) tela.findViewById(R.id.cameraFrameLayout));
        return tela;
    }

    /** Shoots, and returns the picture the screen gives back. */
    public static Bitmap fotografar(FotoDocumentoActivity tela) throws Exception {
        byte[] jpeg = fotografarJpeg(tela).getByteArrayExtra("DV_DATA");
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Shoots, and returns the screen's result. */
    public static Intent fotografarJpeg(FotoDocumentoActivity tela) throws Exception {
        Camera camera = Aparelho.camera(tela);
        tela.findViewById(R.id.camera_action).performClick();
        // The shot completes only after focus succeeds; firing the auto-focus callback with true
        // is what sets the result checked next.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        return shadowOf(tela).getResultIntent();
    }

    private static int obturador(FotoDocumentoActivity tela) {
        // Shutter visibility is how these tests tell whether the screen will accept a shot.
        return tela.findViewById(R.id.camera_action).getVisibility();
    }

    @Test
    public void frenteEsperaExatamenteUmRostoEDevolveOQuadroGirado() throws Exception {
        FotoDocumentoActivity tela = abrir(FotoDocumentoActivity.newIntent(RuntimeEnvironment.getApplication(), true));
        Camera camera = Aparelho.camera(tela);
        // The intent built with true opens the back camera, as the last opened id shows.
        assertEquals(Aparelho.TRASEIRA, ShadowCamera.getLastOpenedCameraId());
        Bitmap imagem = Aparelho.imagem(camera);

        // With no face, and then with two faces, the shutter stays hidden; only exactly one face
        // shows it.
        Aparelho.quadro(camera, imagem);
        assertEquals(View.GONE, obturador(tela));
        Aparelho.cena(Aparelho.rosto(1, 0, 0), Aparelho.rosto(2, 0, 0));
        Aparelho.quadro(camera, imagem);
        assertEquals(View.GONE, obturador(tela));
        Aparelho.cena(Aparelho.rosto(1, 0, 0));
        Aparelho.quadro(camera, imagem);
        assertEquals(View.VISIBLE, obturador(tela));

        Bitmap foto = fotografar(tela);
        // the back camera's frame is turned 90 degrees: the red left half ends on top
        assertEquals(imagem.getHeight(), foto.getWidth());
        assertEquals(imagem.getWidth(), foto.getHeight());
        // Probing the centre column at one quarter and three quarters of the height shows which
        // colour ended on top.
        int topo = foto.getPixel(foto.getWidth() / 2, foto.getHeight() / 4);
        int base = foto.getPixel(foto.getWidth() / 2, foto.getHeight() * 3 / 4);
        assertTrue(Color.red(topo) > 200 && Color.blue(topo) < 80);
        assertTrue(Color.blue(base) > 200 && Color.red(base) < 80);
    }

    @Test
    public void versoFotografaSemEsperarRosto() throws Exception {
        FotoDocumentoActivity tela = abrir(FotoDocumentoActivity.newIntent(RuntimeEnvironment.getApplication(), false));
        assertEquals(View.VISIBLE, obturador(tela));
        Camera camera = Aparelho.camera(tela);
        Aparelho.quadro(camera, Aparelho.imagem(camera));
        // With no face check the shutter is visible at once, and a single frame gives a picture
        // 480 pixels wide.
        assertEquals(480, fotografar(tela).getWidth());
    }

    @Test
    public void trocarReabreAOutraCamera() {
        FotoDocumentoActivity tela = abrir(FotoDocumentoActivity.newIntent(RuntimeEnvironment.getApplication(), true));
        // Each press reopens the other camera, alternating between front and back.
        tela.findViewById(R.id.switch_camera).performClick();
        assertEquals(Aparelho.FRONTAL, ShadowCamera.getLastOpenedCameraId());
        tela.findViewById(R.id.switch_camera).performClick();
        assertEquals(Aparelho.TRASEIRA, ShadowCamera.getLastOpenedCameraId());
    }
}
