/*
 * Runs Firebase ML face detection on one image per call and turns the asynchronous result into
 * Delegate calls. Each public detectar method records the target and, for steps after the first,
 * the tracking id to follow; the task's listeners then call onDetectionSuccess or report the
 * error. onDetectionSuccess handles zero faces, several faces or a different face before it tests
 * the target's threshold, and it calls nothing when that threshold is not met. The busy flag is
 * set when a request starts and cleared when it ends.
 */
package br.gov.tordetra.pvlibrary;

import android.util.Log;

import androidx.annotation.NonNull;

import br.gov.tordetra.mobile.fotodocumento.AlvoDeteccao;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.util.List;

/**
 * Liveness detector, in the pattern of DetectorDocumento: one detection at a time (callers check
 * isBusy() before sending a frame), the face followed by its tracking id, and one Delegate call
 * for the target of each detection once the face meets its threshold in Limites.
 */
public class DetectorDeVida {

    /**
     * Null accepts any single face; the later steps pass the id of the face found first.
     */
    private Integer faceId = null;
    private AlvoDeteccao alvoDeteccao = AlvoDeteccao.FACE_UNICA;
    /**
     * detectar does not check this flag itself; only the callers' isBusy() check keeps requests
     * apart.
     */
    private boolean busy = false;
    private Delegate delegate;
    private Limites limites;
    private FirebaseVisionFaceDetector detector;

    public DetectorDeVida(Delegate delegate) {
        this(delegate, new Limites());
    }

    public DetectorDeVida(Delegate delegate, Limites limites) {
        this.delegate = delegate;
        this.limites = limites;
        this.initDetector();
    }

    public interface Delegate {
        void onFaceUnicaDetectada(FirebaseVisionFace face);
        void onNenhumaFaceDetectada();
        void onMultiplasFacesDetectadas();
        void onErroNaDeteccao(Exception e);
        void onPiscarOlhoEsquerdo(FirebaseVisionFace face);
        void onPiscarOlhoDireito(FirebaseVisionFace face);
        void onSorrisoDetectado(FirebaseVisionFace face);
        void onSelfieDetectado(FirebaseVisionFace face);
        void onOlharCimaDetectado(FirebaseVisionFace face);
        void onOlharBaixoDetectado(FirebaseVisionFace face);
        void onOlharDireitaDetectado(FirebaseVisionFace face);
        void onOlharEsquerdaDetectado(FirebaseVisionFace face);
    }

    public boolean isBusy() {
        return busy;
    }

    private void initDetector() {
        // Classification is needed for the eye-open and smile probabilities, and tracking for
        // getTrackingId. A minimum face size of 0.5 means the head must be at least half as wide
        // as the image.
        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
                        .setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS)
                        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
                        .setMinFaceSize(0.5f)
                        .enableTracking()
                        .build();
        this.detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
    }

    /**
     * The first step follows no id, so any single face reaches onFaceUnicaDetectada.
     */
    public void detectarFace(FirebaseVisionImage image) {
        this.detectar(image, AlvoDeteccao.FACE_UNICA, null);
    }

    public void detectarOlharDireito(FirebaseVisionImage image, Integer faceId) {
        this.detectar(image, AlvoDeteccao.OLHAR_DIREITA, faceId);
    }

    public void detectarOlharEsquerda(FirebaseVisionImage image, Integer faceId) {
        this.detectar(image, AlvoDeteccao.OLHAR_ESQUERDA, faceId);
    }

    public void detectarSelfie(FirebaseVisionImage image, Integer faceId) {
        this.detectar(image, AlvoDeteccao.SELFIE, faceId);
    }

    public void detectarSorriso(FirebaseVisionImage image, Integer faceId) {
        this.detectar(image, AlvoDeteccao.SORRISO, faceId);
    }

    private void detectar(FirebaseVisionImage image, AlvoDeteccao alvoDeteccao, Integer faceId) {
        // busy is cleared only by the success or failure path.
        this.busy = true;
        // Only one request is held in these fields; a second call before the first result would
        // replace the target that the first result is tested against.
        this.faceId = faceId;
        this.alvoDeteccao = alvoDeteccao;

        Task<List<FirebaseVisionFace>> result = this.detector.detectInImage(image);
        result.addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionFace>>() {
            @Override
            public void onSuccess(List<FirebaseVisionFace> faces) {
                onDetectionSuccess(faces);
            }
        });
        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // busy is cleared before the delegate is called, so the delegate can send the next
                // frame at once.
                busy = false;
                delegate.onErroNaDeteccao(e);
            }
        });
    }

    private void onDetectionSuccess(List<FirebaseVisionFace> faces) {
        try {
            Log.i("DV", faces.size() + " Face(s) Identificada(s)");
            // With zero or several faces, the target is not tested.
            if (faces.size() == 0) {
                this.delegate.onNenhumaFaceDetectada();
                return;
            }
            if (faces.size() > 1) {
                this.delegate.onMultiplasFacesDetectadas();
                return;
            }

            FirebaseVisionFace face = faces.get(0);
            // Another face than the one followed since the first step counts as no face.
            if (this.faceId != null && this.faceId != face.getTrackingId()) {
                this.delegate.onNenhumaFaceDetectada();
                return;
            }

            // Yaw in degrees. For OLHAR_DIREITA, 30 passes and exactly 25 does not (strictly more
            // than GIRO); for OLHAR_ESQUERDA, -30 passes. For SELFIE with the default limits, yaw
            // -8 with eyes at 0.9 and 0.6 passes, but an eye at 0.4 fails. A frame that misses its
            // threshold calls nothing, and the caller sends another frame.
            float giro = face.getHeadEulerAngleY();
            switch (this.alvoDeteccao) {
                case FACE_UNICA:
                    this.delegate.onFaceUnicaDetectada(face);
                    break;
                case OLHAR_DIREITA:
                    if (giro > Limites.GIRO) this.delegate.onOlharDireitaDetectado(face);
                    break;
                case OLHAR_ESQUERDA:
                    if (giro < -Limites.GIRO) this.delegate.onOlharEsquerdaDetectado(face);
                    break;
                case SELFIE:
                    if (Math.abs(giro) <= Limites.FRONTAL
                            && face.getLeftEyeOpenProbability() >= limites.olhoEsquerdo
                            && face.getRightEyeOpenProbability() >= limites.olhoDireito) {
                        this.delegate.onSelfieDetectado(face);
                    }
                    break;
                case SORRISO:
                    // With the default limit, a smile probability of 0.7 passes and 0.69 does not.
                    if (face.getSmilingProbability() >= limites.sorriso) this.delegate.onSorrisoDetectado(face);
                    break;
                default:
                    // Only a target that has no case above reaches this throw; busy is still
                    // cleared by the finally.
                    throw new IllegalStateException("Unexpected value: " + this.alvoDeteccao.ordinal());
            }
        } finally {
            // Runs even when a delegate call throws, so the detector never stays busy.
            this.busy = false;
        }
    }
}
