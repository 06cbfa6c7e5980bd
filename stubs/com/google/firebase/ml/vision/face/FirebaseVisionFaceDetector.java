/*
 * Stand-in for Firebase ML Vision (not served). It finds in each frame the faces of the scene that
 * the run sets (what the camera sees), or fails with the error the run sets; the answer comes as a
 * Task, delivered on the main thread as the real detector's is.
 */
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFaceDetector {
    private static List<FirebaseVisionFace> scene = new ArrayList<>();
    private static Exception failure;

    private final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    /** What the camera sees from now on. */
    public static void setScene(List<FirebaseVisionFace> faces, Exception error) {
        scene = new ArrayList<>(faces);
        failure = error;
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.forResult(new ArrayList<>(scene));
    }
}
