/*
 * Checks the onboarding screen with Robolectric. A helper feeds a synthetic down, move and up
 * gesture straight into the activity's onTouchEvent to page its flipper. A second test shows that
 * the close button and the fourth page each record the onboarding flag in the "user_pref"
 * preferences, start the login screen and finish the activity.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import br.gov.garlatro.idestudantil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardActivityTest {

    /**
     * Builds one horizontal swipe at a fixed y of 300. The move event sits halfway between the two
     * x values and the events are 10 ms apart; all three share one down time, so they read as a
     * single gesture.
     */
    private static void deslizar(OnboardActivity a, float de, float para) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, de, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (de + para) / 2, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, para, 300, 0));
    }

    @Test
    public void deslizaNosDoisSentidos() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        ViewFlipper paginas = onboard.findViewById(R.id.viewflipper);
        // Each swipe from x 300 to 50 goes right to left and advances one page, so two swipes
        // reach page 2. The left-to-right swipe then steps back to page 1.
        deslizar(onboard, 300, 50);
        deslizar(onboard, 300, 50);
        assertEquals(2, paginas.getDisplayedChild());
        deslizar(onboard, 50, 300);
        assertEquals(1, paginas.getDisplayedChild());
    }

    @Test
    public void fecharOuTocarNaQuartaPaginaMarcaVistoEAbreLogin() {
        for (int botao : new int[]{R.id.bt_close, R.id.MyFlipper_page04}) {
            OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
            // The preferences are cleared on each pass, so the flag seen after the click can only
            // come from that click.
            onboard.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().clear().commit();
            onboard.findViewById(botao).performClick();

            assertTrue(onboard.getSharedPreferences("user_pref", Context.MODE_PRIVATE).contains("user_pref_onboara"));
            assertEquals(LoginActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
            assertTrue(onboard.isFinishing());
        }
    }
}
