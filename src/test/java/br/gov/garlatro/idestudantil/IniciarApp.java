/*
 * Starts the backend with its data file and launches SplashScreen under Robolectric. It follows
 * each activity the current screen starts, building the next one from that intent. Once three
 * seconds pass with no new start, it prints the last screen's name and its visible texts. It then
 * draws the decor view into target/tela.png and stops the backend.
 */
package br.gov.garlatro.idestudantil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.garlatro.idestudantil.activity.SplashScreen;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the backend replacement with its data file, then
 * launches SplashScreen under Robolectric as the phone would, opening each screen that the app
 * starts, until it settles; prints the screen and its texts and saves target/tela.png.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Backend backend = Servidor.iniciar();
        Activity atual = Robolectric.buildActivity(SplashScreen.class).setup().get();
        long desde = System.currentTimeMillis();
        // The timer restarts whenever a screen is opened, so the loop ends only after three quiet
        // seconds on one screen.
        while (System.currentTimeMillis() - desde < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent proxima = shadowOf(atual).getNextStartedActivity();
            if (proxima != null) {
                // The next activity is built from the class named in the intent's component, and
                // the intent itself is passed so its extras reach the new screen.
                atual = Robolectric.buildActivity(Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
                desde = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        System.out.println("Tela: " + atual.getClass().getSimpleName());
        View tela = atual.getWindow().getDecorView();
        imprimirTextos(tela);
        // Takes the bitmap size from the decor view as laid out by setup(), and draws the whole
        // window into it.
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        try (FileOutputStream png = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Imagem da tela: target/tela.png");
        backend.parar();
    }

    /**
     * Walks the view tree depth first. It prints only shown TextViews with non-empty text,
     * indented by two spaces.
     */
    private static void imprimirTextos(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
