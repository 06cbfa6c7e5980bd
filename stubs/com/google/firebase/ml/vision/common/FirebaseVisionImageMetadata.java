/*
 * Stand-in for Firebase ML Vision (not served): the frame's size, format and rotation.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    public static final int IMAGE_FORMAT_NV21 = 17;
    public static final int IMAGE_FORMAT_YV12 = 842094169;

    public final int width, height, format, rotation;

    private FirebaseVisionImageMetadata(Builder b) {
        width = b.width;
        height = b.height;
        format = b.format;
        rotation = b.rotation;
    }

    public static class Builder {
        private int width, height, format = IMAGE_FORMAT_NV21, rotation;

        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setFormat(int format) { this.format = format; return this; }
        public Builder setRotation(int rotation) { this.rotation = rotation; return this; }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(this);
        }
    }
}
