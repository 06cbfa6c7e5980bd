/*
 * Static helpers that turn Bitmaps into PNG bytes, raw pixel bytes or Base64 text and back, and
 * that rotate, mirror, scale and crop them. No state is kept, so calls can come in any order;
 * among the image methods, redimensionarImagem3x4 is the one built on another, scaling with
 * redimensionarImagemWidth before cropping. The class also holds null or blank string tests,
 * Base64 text helpers and a one-button alert.
 */
package br.gov.garlatro.idestudantil.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class BitmapUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private BitmapUtils() {

    }

    /**
     * Converte um Bitmap em um array de bytes.
     *
     * @param bitmap Imagem para ser convertida.
     * @return Array de bytes da imagem.
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 is ignored and the whole image is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.e(BitmapUtils.class.getSimpleName(), "ByteArrayOutputStream was not closed");
                }
            }
        }
    }

    /**
     * Converte um Bitmap para um Array de bytes descompactado.
     *
     * @param bitmap Imagem para ser convertida.
     * @return Array de bytes descompactado.
     */
    public static byte[] convertBitmapToByteArrayUncompressed(Bitmap bitmap) {

        //Calculate the total number of bytes that a original image would occupy.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        // Pixels are copied in the bitmap's own config layout, 4 bytes each for ARGB_8888, so
        // 100x100 gives 40000 bytes; width, height and config are not stored with them.
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.rewind();
        return byteBuffer.array();
    }

    /**
     * Converte um array de bytes compactado para Bitmap
     *
     * @param image Array de bytes a ser convertido.
     * @return Imagem Bitmap.
     */
    public static Bitmap convertCompressedByteArrayToBitmap(byte[] image) {
        // A null array throws on image.length; an empty or undecodable one makes BitmapFactory
        // return null.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * NO_WRAP keeps the Base64 text on one line; decodeBase64 reverses it.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap decodeBase64(String input)
    {
        // Returns null if the decoded bytes are not an image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static Boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * Null gives true, but "" gives false, because isWhitespace returns false for length 0.
     */
    public static Boolean isNullOrWhitespace(String value)
    {
        return value == null || isWhitespace(value);
    }

    /**
     * Scans inward from both ends at once, counting any char with code 32 or below as blank and
     * returning false at the first char above 32. For " a " the first pass sees two spaces and the
     * second sees 'a', so the result is false.
     */
    private static Boolean isWhitespace(String arg)
    {
        int len = arg.length();
        int st = 0;
        Boolean retorno = false;

        if (len > 0)
        {
            int limit = len/2;
            len-=1;

            for(int i = st; i <= limit; i++)
            {
                if (arg.charAt(i) > 32 || arg.charAt(len) > 32)
                {
                    return retorno;
                }

                len-=1;
            }
        }
        else
        {
            return retorno;
        }

        return true;
    }

    /**
     * The null listener means OK only dismisses the dialog; the context must be able to show a
     * window, such as an Activity.
     */
    public static void alerta(String titulo, String msg, Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(msg)
                .setNeutralButton("OK",null);
        builder.show();
    }

    /**
     * Uses the platform default charset; Base64.DEFAULT wraps long output and ends it with a
     * newline, unlike the NO_WRAP text of encodeToBase64.
     */
    public static String encodeString(String value)
    {
        byte[] data = value.getBytes();
        return new String(Base64.encode(data,Base64.DEFAULT));
    }

    public static String decodeString(String value)
    {
        byte[] data = value.getBytes();
        return new String(Base64.decode(data,Base64.DEFAULT));
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so 90 degrees turns 400x300 into
     * 300x400; filter=true smooths the resampling.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Scales so the longer side equals tamanhoMaximo and keeps the aspect ratio. For example,
     * 3000x4000 with 1000 gives 750x1000, with fractions truncated.
     */
    public static Bitmap redimensionarImagem(Bitmap bitmap, int tamanhoMaximo)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth;
        int newHeight;
        if(height > width)
        {
            newWidth = (int) (tamanhoMaximo * (float)width / (float)height);
            newHeight = tamanhoMaximo;
        }
        else if (width > height)
        {
            newHeight = (int) (tamanhoMaximo * (float)height / (float)width);
            newWidth = tamanhoMaximo;
        }
        else
        {
            newHeight = tamanhoMaximo;
            newWidth = tamanhoMaximo;
        }
        // Square images take the else branch; smaller images are enlarged too, and filter=false
        // skips smoothing.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Only the width is fixed and the height is not capped: 3000x4000 scaled to 900 gives
     * 900x1200.
     */
    public static Bitmap redimensionarImagemWidth(Bitmap bitmap, int width)
    {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int newHeight = (int) (width * (float)bitmapHeight / (float)bitmapWidth);
        return Bitmap.createScaledBitmap(bitmap, width, newHeight, false);
    }

    public static Bitmap redimensionarImagem3x4(Bitmap bitmap)
    {
        try {
            int y = 0;
            Bitmap newBitmap = BitmapUtils.redimensionarImagemWidth(bitmap, 900);
            try {
                int width = newBitmap.getWidth();
                int height = newBitmap.getHeight();
                // Half the surplus height is cut from top and bottom: a 900x1500 image gives y=150
                // and keeps rows 150 to 1349. A height under 1200 makes y negative and
                // createBitmap throws.
                y = (height - 1200) / 2;
                newBitmap = Bitmap.createBitmap(newBitmap, 0, y, 900, 1200);
            } catch (IllegalArgumentException ex) {
                // Image too short for the 3x4 crop: keep the resized one
            }

            return newBitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return bitmap;
        }

    }

    /**
     * preScale(-1, 1) mirrors left to right, and createBitmap keeps the input's width and height.
     */
    public static Bitmap flip(Bitmap imagem){
        Matrix mirrorMatrix = new Matrix();
        mirrorMatrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(imagem, 0,0,
                imagem.getWidth(), imagem.getHeight(), mirrorMatrix, true);
    }

}
