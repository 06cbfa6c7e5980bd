/*
 * Converts between images and Base64 text, greys out or restores an ImageView, and draws text as a
 * black-and-white QR code bitmap. The two convert methods are inverses: Base64 from
 * convert(Bitmap) has no comma, so convert(String) decodes all of it.
 */
package br.gov.garlatro.idestudantil.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Base64;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

public class ImageUtil {

    /**
     * Decodes a data URL or bare Base64 text into a bitmap. Everything up to the first comma is
     * dropped. With no comma, indexOf gives -1 and substring(0) keeps the whole string. Bad Base64
     * throws IllegalArgumentException. A missing image (an identity stored without a photo) gives
     * null, which an ImageView shows as empty.
     */
    public static Bitmap convert(String dataUrl) throws IllegalArgumentException {
        if (dataUrl == null) {
            return null;
        }
        int firstOccurrence = dataUrl.indexOf(",");
        String baseData = dataUrl.substring(firstOccurrence+1);
        byte[] imageAsBytes = Base64.decode(baseData.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public static String convert(Bitmap inputImage) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect and the bytes decode back
        // to the same pixels.
        inputImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] imageBytes = stream.toByteArray();
        // Base64.DEFAULT breaks the output into lines, and decoding with DEFAULT in
        // convert(String) accepts those line breaks.
        return Base64.encodeToString(imageBytes,Base64.DEFAULT);
    }

    public static void setLocked(ImageView view) {
        // Saturation 0 turns the image grey and alpha 128 of 255 leaves it about half transparent;
        // setUnlocked undoes both.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        view.setColorFilter(filter);
        view.setImageAlpha(128);
    }

    public static void setUnlocked(ImageView view) {
        view.setColorFilter(null);
        view.setImageAlpha(255);
    }

    public static Bitmap qrCodeBitmap(String content, int size) throws WriterException {
        final BitMatrix bitMatrix;
        try {
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The margin is drawn as part of the matrix, so width and height are read back from
            // the matrix below rather than taken from size.
            hintMap.put(EncodeHintType.MARGIN, 8);

            bitMatrix = new MultiFormatWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    size,
                    size,
                    hintMap
            );
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from encode gives null, while a WriterException reaches
            // the caller.
            e.printStackTrace();
            return null;
        }

        final int width = bitMatrix.getWidth();
        final int height = bitMatrix.getHeight();
        // Pixels are stored row by row: (x, y) sits at y * width + x, so with width 300 the point
        // (5, 2) is index 605.
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // setPixels copies the whole array, using one row of width pixels as the stride.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
