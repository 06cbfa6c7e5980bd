/*
 * Tests the login screen against the backend. It covers the full gov.br sign-in through
 * WebLoginActivity, with the form sent as a browser would. The token stored afterwards must be the
 * only one and belong to ANA, and a restart through SplashScreen must follow. It also checks that
 * a rejected code shows the server's message as a toast, and that a missing network shows a
 * warning with no login page requested. Activity results are handed back with receiveResult, since
 * the screens are built separately.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.entity.Token;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();



    @Test
    public void entraPeloGovBrGuardaOTokenEReiniciaNoSplash() throws Exception {
        // An earlier token for PEDRO is stored first, so the later check that exactly one token
        // remains, with sub ANA, shows that it was replaced.
        IdEstudantilDataBase db = IdEstudantilDataBase.getInstance(IdEstudantilApp.getInstance());
        Token antigo = new Token(Servidor.token(Servidor.PEDRO));
        antigo.setVarsToken();
        Servidor.banco(() -> {
            db.tokenDao().insert(antigo);
            return null;
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult pedido = abrirPaginaDeLogin(login);
        assertEquals(WebLoginActivity.class.getName(), pedido.intent.getComponent().getClassName());

        WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, pedido.intent).setup().get();
        // The WebView is taken as the first child of the content view, and it must have loaded the
        // URL the login screen asked for.
        WebView pagina = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(pedido.intent.getDataString(), shadowOf(pagina).getLastLoadedUrl());
        // Posting the form returns the redirect Location. The WebView client must intercept that
        // URL by returning true and set RESULT_OK on the web screen.
        String retorno = Servidor.enviarFormulario(pedido.intent.getDataString(), Servidor.ANA);
        assertTrue(shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, retorno));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // The web screen's result code and intent are fed back into the login screen by hand.
        shadowOf(login).receiveResult(pedido.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Esperar.ate(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SplashScreen.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The token is saved in the background, so this polls Room off the main thread until it
        // holds ANA's token alone.
        Esperar.ate(() -> {
            try {
                List<Token> t = Servidor.banco(() -> db.tokenDao().getTokens());
                return t.size() == 1 && Servidor.ANA.equals(t.get(0).sub);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Ana Souza", IdEstudantilApp.getInstance().getToken().nome);
    }

    /**
     * Clicks login and waits for the for-result start. It first pops the plain started-activity
     * entry, so later getNextStartedActivity checks see only starts that come after the login
     * page.
     */
    private ShadowActivity.IntentForResult abrirPaginaDeLogin(LoginActivity login) {
        login.findViewById(R.id.buttomLogin).performClick();
        Esperar.ate(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        shadowOf(login).getNextStartedActivity();
        return shadowOf(login).getNextStartedActivityForResult();
    }

    @Test
    public void codigoInvalidoMostraOErroDoServidor() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A result carrying an unknown code must end in the server's message shown as a toast,
        // with no screen started.
        shadowOf(login).receiveResult(abrirPaginaDeLogin(login).intent, Activity.RESULT_OK,
                new Intent().putExtra("code", "codigo-inexistente"));
        Esperar.ate(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Código de acesso inválido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineMostraAvisoSemPedirAUrl() {
        Context app = IdEstudantilApp.getInstance();
        // With no active network, the click must show error_internet_connection and must not start
        // the login page for a result.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttomLogin).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
