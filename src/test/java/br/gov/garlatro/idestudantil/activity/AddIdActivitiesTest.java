/*
 * Creates each of the three add-ID screens under Robolectric with a token set. It checks that each
 * one starts HomeActivity and is finishing.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.entity.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** As the code stands, each add-ID screen opens HomeActivity and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class AddIdActivitiesTest {

    /**
     * Sets an empty Token before creating the screen. It then drains every started intent, so
     * HomeActivity is found even if another start came first; the collected component names serve
     * as the failure message.
     */
    private void abreHomeEFecha(Class<? extends Activity> tela, Intent intent) {
        IdEstudantilApp.getInstance().setToken(new Token());
        Activity a = Robolectric.buildActivity(tela, intent).create().get();
        List<String> abertas = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            abertas.add(String.valueOf(i.getComponent()));
        }
        assertTrue(abertas.toString(), abertas.contains(new ComponentName(a, HomeActivity.class).toString()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void addIdActivity() {
        abreHomeEFecha(AddIdActivity.class, new Intent());
    }

    @Test
    public void addMyIdActivity() {
        // AddMyIdActivity is given the TIPO extra "titular", while the other two get an empty
        // intent.
        abreHomeEFecha(AddMyIdActivity.class, new Intent().putExtra(AddIdActivity.TIPO, "titular"));
    }

    @Test
    public void addDependenteIdActivity() {
        abreHomeEFecha(AddDependenteIdActivity.class, new Intent());
    }
}
