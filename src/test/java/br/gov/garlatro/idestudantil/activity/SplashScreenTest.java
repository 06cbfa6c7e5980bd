package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void semBackendMostraErroDeVersao() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView erro = splash.findViewById(R.id.erro_tsl12);

        Esperar.ate(() -> erro.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.erro_ts113v), erro.getText().toString());
    }
}
