/*
 * Runs asynchronous face detection on camera frames and reports the outcome to a Delegate: no
 * face, several faces, one face, or an error. detectarFace records the request in shared fields
 * and marks the detector busy. The task's success or failure listener later clears busy and calls
 * a delegate method. Callers check isBusy before submitting another frame, as the activity does,
 * so one detection runs at a time. A single face's tracking id is kept, and it is cleared whenever
 * no face or several faces are seen.
 */
package br.gov.tordetra.mobile.fotodocumento;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.util.List;

public class DetectorDocumento {

    /**
     * Tracking id the current detection must match; null accepts any face.
     */
    private Integer faceId = null;
    private AlvoDeteccao alvoDeteccao = AlvoDeteccao.FACE_UNICA;
    /**
     * True from the start of detectarFace until the task's success or failure handler runs.
     */
    private boolean busy = false;
    private Delegate delegate;
    private FirebaseVisionFaceDetector detector;

    public DetectorDocumento(Delegate delegate) {
        this.delegate = delegate;
        this.initDetector();
    }

    public interface Delegate {
        public void onFaceUnicaDetectada(FirebaseVisionFace firebaseVisionFace);
        public void onNenhumaFaceDetectada();
        public void onMultiplasFacesDetectadas();
        public void onErroNaDeteccao(Exception e);
    }

    public boolean isBusy() {
        return busy;
    }

    public void initDetector() {
        // A min face size of 0.5 ignores faces narrower than half the image, and tracking gives
        // each face an id across frames.
        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
                        .setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS)
                        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
                        .setMinFaceSize(0.5f)
                        .enableTracking()
                        .build()
        ;
        this.detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
    }

    public void detectarFace(FirebaseVisionImage image) {
        // The public entry point always asks for the single-face target with no required tracking
        // id.
        this.detectarFace(image, AlvoDeteccao.FACE_UNICA, null);
    }


    private void detectarFace(FirebaseVisionImage image, AlvoDeteccao alvoDetecao, Integer faceId) {
        if (alvoDetecao == null) {
            alvoDetecao = AlvoDeteccao.FACE_UNICA;
        }
        // busy is raised before the task starts, so frames that arrive meanwhile are dropped by
        // the caller.
        this.busy = true;
        this.faceId = faceId;
        this.alvoDeteccao = alvoDetecao;

        Task<List<FirebaseVisionFace>> result = this.detector.detectInImage(image);
        result.addOnSuccessListener(
                new OnSuccessListener<List<FirebaseVisionFace>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionFace> faces) {
                        onDetectionSuccess(faces);
                    }
                });
        result.addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onDetectionError(e);
                    }
                });
    }

    public void onDetectionError(Exception e) {
        this.busy = false;
        this.delegate.onErroNaDeteccao(e);
    }

    private void onDetectionSuccess(List<FirebaseVisionFace> faces) {
        try {
            Integer numeroFacesDetectadas = faces.size();
            Log.e("DV", numeroFacesDetectadas+" Face(s) Identificada(s)");

            // Zero faces or more than one face ends the run with the matching callback, which also
            // forgets the stored tracking id.
            if (numeroFacesDetectadas == 0) {
                this.dispatchNenhumaFaceDetectada();
                return;
            }

            if (numeroFacesDetectadas > 1) {
                this.dispatchMultiplasFacesDetectadas();
                return;
            }

            FirebaseVisionFace face = faces.get(0);

            // With faceId null any face passes; otherwise the stored id is compared by value with
            // the face's tracking id, and a different face counts as no face.
            boolean mesmoFacesTracking =
                    this.faceId == null || this.faceId == face.getTrackingId();

            if (!mesmoFacesTracking) {
                this.dispatchNenhumaFaceDetectada();
                return;
            }

            if (AlvoDeteccao.FACE_UNICA.equals(this.alvoDeteccao)) {
                this.dispatchFaceUnicaDetectada(face);
            } else {
                // Only FACE_UNICA is handled; any other target throws, and finally still clears
                // busy.
                throw new IllegalStateException("Unexpected value: " + this.alvoDeteccao.ordinal());
            }

        } finally {
            // Every return and the exception pass through here, so no success path leaves busy
            // set.
            this.busy = false;
        }

    }

    private void dispatchNenhumaFaceDetectada() {
        this.faceId = null;
        this.delegate.onNenhumaFaceDetectada();
    }

    private void dispatchMultiplasFacesDetectadas() {
        this.faceId = null;
        this.delegate.onMultiplasFacesDetectadas();
    }

    private void dispatchFaceUnicaDetectada(FirebaseVisionFace face) {
        this.faceId = face.getTrackingId();
        this.delegate.onFaceUnicaDetectada(face);
    }
}
