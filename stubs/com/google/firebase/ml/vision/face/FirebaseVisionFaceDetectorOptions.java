/*
 * Stand-in for Firebase ML Vision (not served): the detector's options, kept as given.
 */
package com.google.firebase.ml.vision.face;

/**
 * Only minimum face size and tracking survive build; the three mode setters drop their argument,
 * which the library's builder keeps.
 */
public class FirebaseVisionFaceDetectorOptions {
    public static final int ACCURATE = 2;
    public static final int ALL_LANDMARKS = 2;
    public static final int ALL_CLASSIFICATIONS = 2;

    public final float minFaceSize;
    public final boolean tracking;

    private FirebaseVisionFaceDetectorOptions(float minFaceSize, boolean tracking) {
        this.minFaceSize = minFaceSize;
        this.tracking = tracking;
    }

    public static class Builder {
        private float minFaceSize = 0.1f;
        private boolean tracking;

        public Builder setPerformanceMode(int mode) { return this; }
        public Builder setLandmarkMode(int mode) { return this; }
        public Builder setClassificationMode(int mode) { return this; }
        public Builder setMinFaceSize(float size) { this.minFaceSize = size; return this; }
        public Builder enableTracking() { this.tracking = true; return this; }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(minFaceSize, tracking);
        }
    }
}
