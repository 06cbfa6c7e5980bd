/*
 * Stand-in for Firebase ML Vision (not served): a camera frame handed to the face detector.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {
    public final byte[] bytes;
    public final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        this.bytes = bytes;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(bytes, metadata);
    }
}
