/*
 * Stand-in for Firebase ML Vision (not served): one face of the scene, with what the detectors read.
 */
package com.google.firebase.ml.vision.face;

/**
 * Getters echo the constructor's values; the library's face also has a bounding box and landmarks,
 * which this stub lacks.
 */
public class FirebaseVisionFace {
    private final int trackingId;
    private final float headEulerAngleY, smilingProbability, leftEyeOpenProbability, rightEyeOpenProbability;

    public FirebaseVisionFace(int trackingId, float headEulerAngleY, float smilingProbability,
                              float leftEyeOpenProbability, float rightEyeOpenProbability) {
        this.trackingId = trackingId;
        this.headEulerAngleY = headEulerAngleY;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    public int getTrackingId() { return trackingId; }
    public float getHeadEulerAngleY() { return headEulerAngleY; }
    public float getSmilingProbability() { return smilingProbability; }
    public float getLeftEyeOpenProbability() { return leftEyeOpenProbability; }
    public float getRightEyeOpenProbability() { return rightEyeOpenProbability; }
}
