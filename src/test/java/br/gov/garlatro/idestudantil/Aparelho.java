/*
 * Test helpers that play the phone's part under Robolectric. ligar registers a back and a front
 * camera, answers media lookups, grants permissions when asked, and empties the scene; cena and
 * falhaNaDeteccao set what the face detector returns next. superficiePronta, camera, imagem and
 * quadro drive a screen's preview, from surface to frame. The two shadow classes add what
 * Robolectric's Camera and YuvImage lack, and nv21 and compressToJpeg use matching YUV formulas,
 * so a frame turns back into nearly the same colours.
 */
package br.gov.garlatro.idestudantil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import br.gov.tordetra.pvlibrary.View.CameraPreview;

import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/** What the device does for the camera screens: cameras, permissions, sound, surface and frames. */
public final class Aparelho {
    /**
     * The camera ids used in ligar: id 0 is the back camera with orientation 90, and id 1 is the
     * front camera with orientation 270.
     */
    public static final int TRASEIRA = 0, FRONTAL = 1;

    private Aparelho() {
    }

    /** The phone's camera also reports its preferred preview size for video, as cameras do. */
    @Implements(Camera.class)
    public static class CameraDoAparelho extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            // The key is added only when it is missing, so a value that a test has already set is
            // kept.
            if (p.get("preferred-preview-size-for-video") == null) {
                p.set("preferred-preview-size-for-video", "640x480");
            }
            return p;
        }
    }

    /**
     * The phone's YuvImage: Robolectric's native graphics have no YUV encoder, so this one turns
     * the NV21 frame into pixels and compresses them with the (real) JPEG encoder of Bitmap.
     */
    @Implements(YuvImage.class)
    public static class YuvImageDoAparelho {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect r, int qualidade, OutputStream saida) {
            int w = real.getWidth(), h = real.getHeight();
            byte[] d = real.getYuvData();
            int[] px = new int[r.width() * r.height()];
            for (int y = r.top; y < r.bottom; y++) {
                for (int x = r.left; x < r.right; x++) {
                    // NV21 puts the w*h luma bytes first, then one row of w interleaved V,U bytes
                    // for each pair of rows. x & ~1 rounds x down to even, so pixels 4 and 5 share
                    // one pair; for w=640, h=480, pixel (5,3) gives 307200 + 1*640 + 4 = 307844.
                    int i = w * h + (y / 2) * w + (x & ~1);
                    // These are the standard BT.601 formulas from YUV to RGB. For the red that
                    // nv21 writes (Y 82, V 240, U 90): l = 1.164*66 ≈ 76.8, v = 112, u = -38,
                    // giving R ≈ 255.6, G ≈ 0.6, B ≈ 0.1, which becomes (255, 1, 0) after canal.
                    float l = 1.164f * ((d[y * w + x] & 0xff) - 16), v = (d[i] & 0xff) - 128, u = (d[i + 1] & 0xff) - 128;
                    px[(y - r.top) * r.width() + x - r.left] = Color.rgb(canal(l + 1.596f * v),
                            canal(l - 0.813f * v - 0.391f * u), canal(l + 2.018f * u));
                }
            }
            Bitmap b = Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888);
            return b.compress(Bitmap.CompressFormat.JPEG, qualidade, saida);
        }

        private static int canal(float c) {
            // Rounds and clamps to 0..255; for example, 255.6 becomes 255 and -3 becomes 0.
            return Math.max(0, Math.min(255, Math.round(c)));
        }
    }

    public static void ligar(boolean permissoes) {
        ShadowCamera.addCameraInfo(TRASEIRA, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(FRONTAL, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // Every data source gets a default media info, so the screens' media players can load any
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource fonte) -> new ShadowMediaPlayer.MediaInfo());
        if (permissoes) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The scene starts empty, so the detector finds no face until a test calls cena.
        cena();
    }

    private static Camera.CameraInfo info(int lado, int orientacao) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = lado;
        info.orientation = orientacao;
        return info;
    }

    /** The faces the camera sees from now on. */
    public static void cena(FirebaseVisionFace... faces) {
        // A null error means detection succeeds and reports the given faces.
        FirebaseVisionFaceDetector.setScene(Arrays.asList(faces), null);
    }

    public static void falhaNaDeteccao() {
        // An empty face list together with an error makes the detection task fail.
        FirebaseVisionFaceDetector.setScene(Arrays.asList(), new IllegalStateException("detector indisponível"));
    }

    public static FirebaseVisionFace rosto(int id, float giro, float sorriso) {
        return new FirebaseVisionFace(id, giro, sorriso, 0.9f, 0.9f);
    }

    /** The surface of the screen's preview is ready: the system tells the CameraPreview. */
    public static CameraPreview superficiePronta(ViewGroup quadro) {
        // The preview must be the frame's first child; anything else fails the cast.
        CameraPreview preview = (CameraPreview) quadro.getChildAt(0);
        Surface superficie = new Surface(new SurfaceTexture(0));
        // The proxy answers only getSurface; every other method returns null.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? superficie : null);
        // Format 0, width 480 and height 640, a portrait surface.
        preview.surfaceChanged(holder, 0, 480, 640);
        return preview;
    }

    /** The camera that a screen holds open. */
    public static Camera camera(Object tela) throws Exception {
        // getDeclaredField looks only in the screen's own class, so the field must be declared
        // there; otherwise it throws NoSuchFieldException.
        Field f = tela.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(tela);
    }

    /** A picture of the preview's size: red left half, blue right half. */
    public static Bitmap imagem(Camera camera) {
        Camera.Size s = camera.getParameters().getPreviewSize();
        // For a preview 640 wide, columns 0 to 319 are red and columns 320 to 639 are blue.
        Bitmap b = Bitmap.createBitmap(s.width, s.height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                b.setPixel(x, y, x < s.width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return b;
    }

    /**
     * Half a second on, the camera delivers a preview frame (NV21) of the picture, then the main
     * thread runs.
     */
    public static void quadro(Camera camera, Bitmap imagem) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The picture goes to the camera's preview callback as NV21 bytes; the idle that follows
        // runs what the callback posted to the main thread.
        shadowOf(camera).invokePreviewCallback(nv21(imagem));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Luma takes w*h bytes and chroma half as many; 640x480 gives 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = b.getPixel(x, y), r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
                // BT.601 luma. For pure red: (66*255 + 128) >> 8 = 66, plus 16 gives 82.
                out[y * w + x] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16));
                // Only the top-left pixel of each 2x2 block sets the block's chroma. For red, V =
                // 112 + 128 = 240 and U = -38 + 128 = 90, with V stored first.
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    out[i] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * bl + 128) >> 8) + 128));
                    out[i + 1] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * bl + 128) >> 8) + 128));
                }
            }
        }
        return out;
    }
}
