/*
 * Drives the splash screen through its start-up paths: no backend, a current version, a version
 * below the minimum, no network, and a stored session. Each test may start a Backend through
 * Servidor, and parar stops it afterwards. abrir builds the activity, erro waits for the error
 * text to appear, and proxima waits for the next started activity. The onboarding flag in
 * "user_pref" and the rows in the local database decide where the splash leads.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.entity.Vinculo;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Stays null in tests that never start a server, which is why the cleanup checks it before
     * stopping.
     */
    private Backend backend;
    /**
     * Application context used across tests for preferences, strings and the connectivity service.
     */
    private final Context app = IdEstudantilApp.getInstance();

    @After
    public void parar() {
        if (backend != null) backend.parar();
    }

    private SplashScreen abrir() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    private String erro(SplashScreen splash) {
        TextView erro = splash.findViewById(R.id.erro_tsl12);
        // The error view turns visible asynchronously, so its text is read only once it is shown.
        Esperar.ate(() -> erro.getVisibility() == View.VISIBLE);
        return erro.getText().toString();
    }

    private Intent proxima(SplashScreen splash) {
        // peek leaves the intent queued, so the get that follows returns that same intent.
        Esperar.ate(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private void onboardingVisto() {
        // commit writes synchronously, so the flag is in place before the splash reads it.
        app.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().putBoolean("user_pref_onboara", true).commit();
    }

    @Test
    public void semBackendMostraErroDeVersao() {
        SplashScreen splash = abrir();
        // With no backend started the version check cannot succeed, and the splash shows the
        // erro_ts113v string.
        assertEquals(app.getString(R.string.erro_ts113v), erro(splash));
    }

    @Test
    public void versaoAtualSegueParaOnboardingOuLogin() throws Exception {
        backend = Servidor.iniciar();
        SplashScreen primeira = abrir();
        Intent onboarding = proxima(primeira);
        // Fresh preferences mean onboarding has not been seen, so the first start goes there.
        assertEquals(OnboardActivity.class.getName(), onboarding.getComponent().getClassName());
        // the splash closes, so leaving onboarding does not start the chain again
        assertTrue(primeira.isFinishing());

        // once onboarding is closed, the next start goes to login
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class, onboarding).setup().get();
        // Closing onboarding sets the flag, so the second splash skips it and goes straight to
        // login.
        onboard.findViewById(R.id.bt_close).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboard).getNextStartedActivity().getComponent().getClassName());
        SplashScreen splash = abrir();
        assertEquals(LoginActivity.class.getName(), proxima(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versaoAbaixoDaMinimaBloqueiaComAMensagem() throws Exception {
        // Both the minimum and the current version in the backend data are raised to 1.4.0. The
        // splash must then show the blocking message and start no other screen.
        backend = Servidor.iniciar(Servidor.dados().replace("\"minima\": \"1.2.0\"", "\"minima\": \"1.4.0\"")
                .replace("\"atual\": \"1.3.0\"", "\"atual\": \"1.4.0\""));
        SplashScreen splash = abrir();
        assertEquals("Esta versão do ID Estudantil não é mais aceita. Atualize o aplicativo para continuar.", erro(splash));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineSemVersaoSalvaMostraErro114() {
        // Clearing the active network info makes the device look offline. With no version saved
        // from an earlier run, the splash shows erro_ts114v.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.erro_ts114v), erro(abrir()));
    }

    @Test
    public void sessaoGuardadaRenovaTokenGuardaIdentidadesEAbreHome() throws Exception {
        backend = Servidor.iniciar();
        onboardingVisto();
        IdEstudantilDataBase db = IdEstudantilDataBase.getInstance(app);
        // The stored token is built from the backend's token for the first user, and setVarsToken
        // fills its fields before the token is inserted.
        Token token = new Token(Servidor.token(Servidor.ANA));
        token.setVarsToken();
        IdEstudantil antigo = new IdEstudantil();
        antigo.cpf = Servidor.PEDRO;
        antigo.nome = "Nome antigo";
        antigo.responsavel1 = Servidor.ANA;
        // This copy holds a stale name and a single stale vinculo, both of which the refresh must
        // replace with backend data.
        antigo.status = 3;
        // a stored identity that the backend no longer gives keeps its stored copy
        IdEstudantil recusado = new IdEstudantil();
        recusado.cpf = Servidor.CARLA;
        recusado.nome = "Carla Lima";
        recusado.responsavel1 = Servidor.ANA;
        // Every database call goes through Servidor.banco, which returns the block's value; this
        // block has none, so it returns null.
        Servidor.banco(() -> {
            db.tokenDao().insert(token);
            db.idEstudantilDao().insert(antigo);
            db.idEstudantilDao().insert(recusado);
            Vinculo vinculoAntigo = new Vinculo();
            vinculoAntigo.cpf = Servidor.PEDRO;
            vinculoAntigo.instituicao = "Escola antiga";
            db.vinculoDao().insert(vinculoAntigo);
            return null;
        });

        Thread.sleep(1100); // the refreshed token is issued in a later second
        Intent home = proxima(abrir());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Servidor.ANA, home.getStringExtra("cpf"));
        // The token now in memory differs from the stored one, which shows that it was renewed.
        assertTrue(!token.access_token.equals(IdEstudantilApp.getInstance().getToken().access_token));

        List<IdEstudantil> ids = Servidor.banco(() -> db.idEstudantilDao().getAllIdentidades());
        // Three identities remain: the two the backend returns, plus the refused one kept from
        // storage. The refused row keeps its stored name, while the stale identity and its vinculo
        // are replaced by backend data.
        assertEquals(3, ids.size());
        assertEquals("Carla Lima", Servidor.banco(() -> db.idEstudantilDao().getByCpf(Servidor.CARLA)).get(0).nome);
        assertEquals("Pedro Souza", Servidor.banco(() -> db.idEstudantilDao().getByCpf(Servidor.PEDRO)).get(0).nome);
        assertEquals(2, Servidor.banco(() -> db.vinculoDao().getAllVinculosByCpf(Servidor.ANA)).size());
        List<Vinculo> vinculosPedro = Servidor.banco(() -> db.vinculoDao().getAllVinculosByCpf(Servidor.PEDRO));
        assertEquals(1, vinculosPedro.size());
        assertEquals("Escola Estadual Sol Nascente", vinculosPedro.get(0).instituicao);
    }
}
