/*
 * Robolectric runs these unit tests for DetectorDeVida. Each check sets the faces the detector
 * will find with Aparelho.cena, calls one detection method with an empty frame, then idles the
 * main looper so that queued callbacks reach a recording Delegate. Every callback writes to the
 * shared list chamadas, and the helper detectar returns only the first name recorded. The checks
 * cover each target against its own bound from Limites, busy tracking around a success and a
 * failure, and two CameraUtils choosers for preview size and fps range.
 */
package br.gov.tordetra.pvlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import br.gov.garlatro.idestudantil.Aparelho;
import br.gov.tordetra.pvlibrary.Util.CameraUtils;

import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class DetectorDeVidaTest {
    /**
     * Each Delegate callback appends one fixed name here. detectar clears the list per call, but
     * ocupadoAteAResposta does not, so its second response lands at index 1.
     */
    private final List<String> chamadas = new ArrayList<>();
    /**
     * One empty frame is reused by every call. What gets detected is decided by the scene set
     * beforehand, not by these bytes.
     */
    private final FirebaseVisionImage quadro = FirebaseVisionImage.fromByteArray(new byte[0], new FirebaseVisionImageMetadata.Builder().build());

    /**
     * Records which callback fired by name, so a check can compare one string instead of verifying
     * calls on a mock.
     */
    private final DetectorDeVida.Delegate delegate = new DetectorDeVida.Delegate() {
        public void onFaceUnicaDetectada(FirebaseVisionFace face) { chamadas.add("face"); }
        public void onNenhumaFaceDetectada() { chamadas.add("nenhuma"); }
        public void onMultiplasFacesDetectadas() { chamadas.add("multiplas"); }
        public void onErroNaDeteccao(Exception e) { chamadas.add("erro"); }
        public void onPiscarOlhoEsquerdo(FirebaseVisionFace face) { chamadas.add("piscarEsquerdo"); }
        public void onPiscarOlhoDireito(FirebaseVisionFace face) { chamadas.add("piscarDireito"); }
        public void onSorrisoDetectado(FirebaseVisionFace face) { chamadas.add("sorriso"); }
        public void onSelfieDetectado(FirebaseVisionFace face) { chamadas.add("selfie"); }
        public void onOlharCimaDetectado(FirebaseVisionFace face) { chamadas.add("cima"); }
        public void onOlharBaixoDetectado(FirebaseVisionFace face) { chamadas.add("baixo"); }
        public void onOlharDireitaDetectado(FirebaseVisionFace face) { chamadas.add("direita"); }
        public void onOlharEsquerdaDetectado(FirebaseVisionFace face) { chamadas.add("esquerda"); }
    };

    /** What the detector reports for one frame of the face, looking for the target. */
    private String detectar(DetectorDeVida d, BiConsumer<FirebaseVisionImage, Integer> alvo, FirebaseVisionFace face) {
        // Cleared first so that the result reflects only this call.
        chamadas.clear();
        Aparelho.cena(face);
        // The 7 passed with the frame matches the first value rosto gives every face. A face built
        // with 8 instead is expected to be reported as no face.
        alvo.accept(quadro, 7);
        // Callbacks arrive through the main looper, as ocupadoAteAResposta shows. Without this
        // idle the list would still be empty, and every assertNull below would pass whatever the
        // detector did.
        shadowOf(Looper.getMainLooper()).idle();
        // null means no callback fired for this frame, and only the first name counts.
        return chamadas.isEmpty() ? null : chamadas.get(0);
    }

    /**
     * The arguments after the fixed first value 7 are, in order, the turn, smile, left eye and
     * right eye values.
     */
    private static FirebaseVisionFace rosto(float giro, float sorriso, float olhoEsquerdo, float olhoDireito) {
        return new FirebaseVisionFace(7, giro, sorriso, olhoEsquerdo, olhoDireito);
    }

    @Test
    public void cadaAlvoSoComSeuLimite() {
        DetectorDeVida d = new DetectorDeVida(delegate);
        // Exactly Limites.GIRO gives nothing while GIRO + 1 gives "direita", so the turn must
        // strictly exceed the bound.
        assertNull(detectar(d, d::detectarOlharDireito, rosto(Limites.GIRO, 0, 1, 1)));
        assertEquals("direita", detectar(d, d::detectarOlharDireito, rosto(Limites.GIRO + 1, 0, 1, 1)));
        // Left turns are negative: -GIRO gives nothing, and -GIRO - 1 gives "esquerda".
        assertNull(detectar(d, d::detectarOlharEsquerda, rosto(-Limites.GIRO, 0, 1, 1)));
        assertEquals("esquerda", detectar(d, d::detectarOlharEsquerda, rosto(-Limites.GIRO - 1, 0, 1, 1)));
        // A selfie is accepted at exactly Limites.FRONTAL with both eye values at 0.5, so both
        // bounds are inclusive.
        assertEquals("selfie", detectar(d, d::detectarSelfie, rosto(Limites.FRONTAL, 0, 0.5f, 0.5f)));
        // One past FRONTAL rejects the selfie even with both eyes at 1.
        assertNull(detectar(d, d::detectarSelfie, rosto(Limites.FRONTAL + 1, 0, 1, 1)));
        // Either eye at 0.49 blocks the selfie while the other eye is at 1.
        assertNull(detectar(d, d::detectarSelfie, rosto(0, 0, 0.49f, 1)));
        assertNull(detectar(d, d::detectarSelfie, rosto(0, 0, 1, 0.49f)));
        // A smile of 0.69 is rejected and 0.7 is accepted under the default bounds.
        assertNull(detectar(d, d::detectarSorriso, rosto(0, 0.69f, 1, 1)));
        assertEquals("sorriso", detectar(d, d::detectarSorriso, rosto(0, 0.7f, 1, 1)));

        // With these bounds, a smile of 0.8 that passes the defaults is not reported; 0.9 is the
        // only value given here above 0.8.
        DetectorDeVida exigente = new DetectorDeVida(delegate, new Limites(0.5f, 0.5f, 0.9f));
        assertNull(detectar(exigente, exigente::detectarSorriso, rosto(0, 0.8f, 1, 1)));
        // This face's first value, 8, differs from the 7 that detectar passes, so "nenhuma" is
        // expected even though the smile is 1.
        assertEquals("nenhuma", detectar(d, d::detectarSorriso, new FirebaseVisionFace(8, 0, 1, 1, 1)));
    }

    @Test
    public void ocupadoAteAResposta() {
        DetectorDeVida d = new DetectorDeVida(delegate);
        Aparelho.cena(rosto(0, 0, 1, 1));
        // isBusy is expected to be true right after the call and to stay true until the main
        // looper runs the response.
        d.detectarFace(quadro);
        assertTrue(d.isBusy());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, busy is cleared and exactly one callback, "face", has been recorded.
        assertFalse(d.isBusy());
        assertEquals(Arrays.asList("face"), chamadas);

        // From here the next detection fails. Busy must still clear, and "erro" follows the
        // earlier "face" at index 1 because the list was not cleared.
        Aparelho.falhaNaDeteccao();
        d.detectarFace(quadro);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isBusy());
        assertEquals("erro", chamadas.get(1));
    }

    @Test
    public void tamanhoDePreviewEIntervaloDeFps() {
        Camera camera = Camera.open();
        List<Camera.Size> tamanhos = Arrays.asList(camera.new Size(320, 240), camera.new Size(640, 480),
                camera.new Size(1280, 720), camera.new Size(1920, 1080));
        // 1280x720 has the view's 16:9 ratio exactly, so its height of 720 is expected.
        assertEquals(720, CameraUtils.getOptimalPreviewSize(tamanhos, 1280, 720).height);
        // no size has the view's ratio: the nearest height wins
        assertEquals(1280, CameraUtils.getOptimalPreviewSize(tamanhos, 480, 640).width);
        // A null size list gives null instead of throwing.
        assertNull(CameraUtils.getOptimalPreviewSize(null, 480, 640));

        int[] lento = {5000, 10000};
        // assertEquals on arrays compares references, so the method must return the list's own
        // lento array. That array has the lowest minimum, 5000, and ties with {7000, 10000} on the
        // lowest maximum, 10000.
        assertEquals(lento, CameraUtils.getSlowestPreviewFpsRange(Arrays.asList(new int[]{15000, 15000}, lento, new int[]{7000, 10000})));
        // An empty list gives null.
        assertNull(CameraUtils.getSlowestPreviewFpsRange(new ArrayList<>()));
    }
}
