/*
 * Static helpers for the legacy android.hardware.Camera API. They pick a camera id by facing and
 * compute how far to rotate the preview. They also choose a preview size and FPS range, turn a raw
 * preview frame into a rotated Bitmap, and log what a camera supports. The preview-frame
 * conversion combines the parameters read from the open camera, JPEG compression and the fixed
 * portrait rotation offset, then rotateBitmap. The only shared state is the static TAG used by the
 * logging methods.
 */
package br.gov.tordetra.pvlibrary.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraUtils {

    private static String TAG = "CameraUtils";

    public boolean checkCameraHardware(Context context){
        // Unlike the other helpers this is an instance method, so callers need a CameraUtils
        // object to use it.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * @return int CAMERA ID da primeira camera frontal encontrada,
     * ou null para inexistente
    */
    public static Integer selecionarPrimeiraCameraFrontal() {

        int numberOfCameras = Camera.getNumberOfCameras();
        // One CameraInfo is reused across the loop because getCameraInfo overwrites its fields on
        // each call. The boxed Integer return lets null mean "no front camera", so unboxing the
        // result into an int without a check throws NullPointerException.
        CameraInfo tempCamInfo = new CameraInfo();

        //Encontra a Id da primeira camera frontal
        for (int i = 0 ; i < numberOfCameras ; i++) {
            Camera.getCameraInfo(i, tempCamInfo);
            if (tempCamInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return null;
    }

    /**
     * @return int CAMERA ID da primeira camera traseira encontrada,
     * ou null para inexistente
    */
    public static Integer selecionarPrimeiraCameraTraseira() {

        // Same search as the front-camera method, matching CAMERA_FACING_BACK instead; returns
        // null when no back camera is found.
        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo tempCamInfo = new CameraInfo();

        //Encontra a Id da primeira camera traseira
        for (int i = 0 ; i < numberOfCameras ; i++) {
            Camera.getCameraInfo(i, tempCamInfo);
            if (tempCamInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return null;
    }

    public static int calcularCameraDisplayOrientation(
            Context context,
            int cameraId,
            Camera camera) {

        int degrees;
        Camera.CameraInfo info =
                new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, info);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Display rotation is a Surface constant, converted to degrees below.
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            // Any unexpected rotation value is treated as the natural orientation.
            default: degrees = 0;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the display at 90 gives (270 + 90) % 360 = 0,
            // then (360 - 0) % 360 = 0; the outer modulo turns 360 back into 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the value non-negative before the modulo: a back sensor at 90 with
            // the display at 270 gives (90 - 270 + 360) % 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }

        return  result;
    }

    /**
     * Encontra a orientacao para rotacionar a imagem na view, baseado na  Id da camera
     * utilizando a orientacao default do modo retrato
    */
    public static int getCameraPreviewRotationCompensationFromCameraId(int cameraId) {

        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int cameraRotationOffset;

        // Fixed offsets that assume portrait: the sensor's CameraInfo.orientation and the current
        // display rotation are not consulted.
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            cameraRotationOffset = 270;
        }
        else {
            cameraRotationOffset = 90;
        }

        return cameraRotationOffset;
    }


    /**
     * Encontra a orientacao para rotacionar a imagem na funcao do firebase, baseado na  Id da camera
     * utilizando a orientacao default do modo retrato
     */
    public static int getFirebaseRotationCompensationFromCameraId(int cameraId) {

        int cameraRotationOffset = getCameraPreviewRotationCompensationFromCameraId(cameraId);

        int rotation;

        // Codigos de rotacao: 0 = 0, 1 = 90, 2 = 180, 3 = 270 graus
        switch (cameraRotationOffset) {

            case 90:
                rotation = 1;
                break;

            case 180:
                rotation = 2;
                break;

            case 270:
                rotation = 3;
                break;

            default:
                rotation = 0;
        }

        return rotation;
    }


    public static Camera.Size getOptimalPreviewSize(
            List<Camera.Size> sizes,
            int w,
            int h) {

        // Sizes whose width/height ratio differs from the target by more than 0.05 are skipped.
        // For example, for 1280x720 (1.778), 1920x1080 passes and 640x480 (1.333) is skipped.
        final double ASPECT_TOLERANCE = 0.05;
        // If h is 0 the double division gives Infinity or NaN, so no size passes the ratio check
        // and only the fallback pass can pick one.
        double targetRatio=(double) w / h;

        // An empty list also ends with null, since neither loop assigns a size.
        if (sizes==null) return null;
        Camera.Size optimalSize=null;

        double minDiff=Double.MAX_VALUE;

        int targetHeight=h;

        for (Camera.Size size : sizes) {
            double ratio=(double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // The strict comparison keeps the first of several sizes whose heights are equally
            // close to the target.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;

                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Fallback when no size matches the aspect ratio: the closest height wins regardless of
        // shape.
        if (optimalSize == null) {

            minDiff=Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }


    /**
     * "Slowest" means the smallest upper bound (index 1); ties keep the earliest range. For
     * [[15000,30000],[7500,15000]] the second range is returned. The list's own array is returned,
     * not a copy.
     */
    public static int[] getSlowestPreviewFpsRange(List<int[]> previewFpsRange) {
        int[] previewFpsRangeSlowest = null;

        if (previewFpsRange == null || previewFpsRange.isEmpty()) {
            return null;
        }

        previewFpsRangeSlowest = previewFpsRange.get(0);

        for (int[] fpsRange: previewFpsRange) {
            if (fpsRange[1] < previewFpsRangeSlowest[1]) {
                previewFpsRangeSlowest = fpsRange;
            }
        }

        return previewFpsRangeSlowest;
    }

    public static  Bitmap rotateBitmap(Bitmap bitmapImage, Float rotation) {
        Matrix matrix = new Matrix();
        // The Float is unboxed here, so a null rotation throws NullPointerException. The filter
        // flag smooths the resampled pixels.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmapImage, 0, 0, bitmapImage.getWidth(), bitmapImage.getHeight(), matrix, true);
    }


    public static Bitmap bitmapJpegFromCameraPreviewFrame(Camera camera, int cameraId, byte[] bytesFromCameraPreviewFrame, int jpegQuality) {

        Bitmap bitmap = null;
        int rotationOffset;

        try {

            // A quality of 0 is replaced by 100; any other value is passed through to
            // compressToJpeg unchanged.
            if (jpegQuality == 0) {
                jpegQuality = 100;
            }

            // Format and size come from the camera's current parameters, so the byte array must be
            // a frame produced with those same settings.
            int imageFormat = camera.getParameters().getPreviewFormat();
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;

            // YuvImage accepts only NV21 and YUY2; any other preview format throws
            // IllegalArgumentException, which the catch below swallows.
            YuvImage yuvImage = new YuvImage(bytesFromCameraPreviewFrame, imageFormat, width, height, null);

            // The raw frame length is only an initial capacity; the stream grows if the JPEG is
            // larger.
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytesFromCameraPreviewFrame.length);
            Rect rectangle = new Rect();
            // The rectangle covers the whole frame, so nothing is cropped.
            rectangle.bottom = height;
            rectangle.top = 0;
            rectangle.left = 0;
            rectangle.right = width;

            yuvImage.compressToJpeg(rectangle, jpegQuality, out);

            Bitmap bitmapFromCompressedImageStream = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
            // The rotation uses the fixed portrait offset (90 back, 270 front), not the display
            // rotation.
            rotationOffset = getCameraPreviewRotationCompensationFromCameraId(cameraId);

            bitmap = rotateBitmap(bitmapFromCompressedImageStream, (float) rotationOffset);

        } catch (Exception e) {
        }

        // Null whenever any step above threw, so callers must check before using the bitmap.
        return bitmap;
    }


    public static void logSupportedPreviewFormats(Camera camera) {
        // Logs one label per supported format, using the mapping below.
        List<Integer> supportedPreviewFormats = camera.getParameters().getSupportedPreviewFormats();

        for (int format : supportedPreviewFormats) {
            Log.d(TAG, getSupportedPreviewFormatLabel(format));
        }
    }

    public static void logSupportedPreviewSizes(Camera camera) {
        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        Log.d(TAG, "Supported Preview Sizes:");

        for (Camera.Size size : supportedPreviewSizes) {
            Log.d(TAG, "(" + size.width + ", " + size.height + ")");
        }
    }

    public static void logSupportedFpsRange(Camera camera) {
        // Each range is a {min, max} pair, in the same units the camera reports.
        List<int[]> previewFpsRange = camera.getParameters().getSupportedPreviewFpsRange();

        Log.d(TAG, "Supported Preview Fps Range:");

        for (int range[] : previewFpsRange){
            Log.d(TAG, "( Min:" + range[0] + ", Max:" +  range[1]+ ")");
        }
    }

    public static void logPreferredPreviewSizeForVideo(Camera camera) {
        Camera.Size preferredPreviewSizeForVideo = camera.getParameters().getPreferredPreviewSizeForVideo();

        Log.d(TAG, "Preferred Preview Size For Video: (" + preferredPreviewSizeForVideo.width + ", "
                + preferredPreviewSizeForVideo.height + ")");
    }

    public static String getSupportedPreviewFormatLabel(int supportedPreviewFormat) {

        String label;

        // Maps known ImageFormat constants to their names; unlisted formats get the generic
        // Portuguese fallback label.
        switch (supportedPreviewFormat) {

            case ImageFormat.UNKNOWN:
                label = "UNKNOWN";
                break;
            case ImageFormat.NV16:
                label = "NV16";
                break;
            case ImageFormat.NV21:
                label = "NV21";
                break;
            case ImageFormat.YUY2:
                label = "YUY2";
                break;
            case ImageFormat.YV12:
                label = "YV12";
                break;
            case ImageFormat.RGB_565:
                label = "RGB_565";
                break;
            case ImageFormat.JPEG:
                label = "JPEG";
                break;

            default:
                label = "Formato não identificado (novo ou desconhecido)";
        }

        return label;
    }

}
