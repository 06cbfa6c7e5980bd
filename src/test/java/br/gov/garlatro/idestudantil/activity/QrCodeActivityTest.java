/*
 * Checks the QR code screen against a running test backend. abrir starts the activity with a cpf
 * extra and waits until the second image is filled; imagem pulls the bitmap out of an ImageView;
 * ler decodes a bitmap as a QR code with ZXing. The tests compare pixels and decoded text, and
 * drive the flipper with raw touch events to show that a swipe counts only when its down event was
 * seen.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();



    private QrCodeActivity abrir(String cpf) {
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, new Intent().putExtra("cpf", cpf)).setup().get();
        // The images arrive asynchronously, so the helper polls until the second image has a
        // drawable before any test reads them.
        Esperar.ate(() -> ((ImageView) qr.findViewById(R.id.qrcode2)).getDrawable() != null);
        return qr;
    }

    private static Bitmap imagem(QrCodeActivity qr, int id) {
        return ((BitmapDrawable) ((ImageView) qr.findViewById(id)).getDrawable()).getBitmap();
    }

    static String ler(Bitmap b) throws Exception {
        // ZXing's RGBLuminanceSource takes packed ARGB ints row by row, so the whole bitmap is
        // copied with a stride equal to its width. HybridBinarizer then thresholds it for
        // QRCodeReader, which throws when it finds no code.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void mostraOVioEOQrDoCertificadoETrocaComOGesto() throws Exception {
        Servidor.entrar(Servidor.ANA, Servidor.ANA);
        QrCodeActivity qr = abrir(Servidor.ANA);

        Bitmap vio = imagem(qr, R.id.qrcode1);
        assertEquals(1200, vio.getWidth());
        // the vio of the data file: 4-pixel black and white squares on 40x40, scaled by 30
        assertEquals(Color.BLACK, vio.getPixel(60, 60));
        // 180 / 30 is source pixel 6, inside the second 4-pixel square, while 60 / 30 is pixel 2,
        // inside the first. The two probes therefore land on squares of opposite colour.
        assertEquals(Color.WHITE, vio.getPixel(180, 60));
        assertEquals("CERT-ANA-52998224725-2026", ler(imagem(qr, R.id.qrcode2)));

        ViewFlipper flipper = qr.findViewById(R.id.viewflipper);
        long t = SystemClock.uptimeMillis();
        // a fling whose start the screen did not see is ignored
        qr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 200, 0));
        qr.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        qr.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(0, flipper.getDisplayedChild());
        // The same 200-pixel leftward motion, now opened by a down event, moves the flipper to
        // page 1.
        qr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        qr.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        qr.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void semVioOPrimeiroEUmQrDeNulo() throws Exception {
        // The session is set up with two cpfs and the screen is opened for the second. With no vio
        // for it, the first image holds a QR code whose text is "nulo".
        Servidor.entrar(Servidor.ANA, Servidor.PEDRO);
        assertEquals("nulo", ler(imagem(abrir(Servidor.PEDRO), R.id.qrcode1)));
    }
}
