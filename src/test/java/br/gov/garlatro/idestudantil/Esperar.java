/*
 * Repeatedly checks a condition from test code, idling the Robolectric main looper before each
 * check so that posted callbacks run, and fails with an AssertionError once about ten seconds pass
 * without the condition holding.
 */
package br.gov.garlatro.idestudantil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, as a phone would, until the condition holds (10 s at most). */
public final class Esperar {
    private Esperar() {
    }

    public static void ate(BooleanSupplier condicao) {
        // The deadline is checked only after a failed check, so the condition is always tried at
        // least once; the 20 ms sleep gives worker threads time between rounds.
        long fim = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("condição não atingida em 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
