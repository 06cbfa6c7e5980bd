/*
 * Drives the dependent-download screen against the backend, signed in as ANA. It covers CPF
 * validation, a dependent downloaded and stored in Room, a response whose errors list is null, a
 * CPF answered with the not-responsible message, and a stopped backend. Each outcome shows either
 * as a HomeActivity start or as the third page of the screen's ViewFlipper with its text.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.service.IdEstudantilService;
import br.gov.garlatro.idestudantil.service.ServiceGenerator;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataIdentidade;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaixarDependenteActivityTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();
    private BaixarDependenteActivity tela;

    /**
     * JUnit runs the rule's before() ahead of this method, so the backend is up when ANA signs in.
     * The screen is built only after the token is set.
     */
    @Before
    public void iniciar() throws Exception {
        Servidor.entrar(Servidor.ANA);
        tela = Robolectric.buildActivity(BaixarDependenteActivity.class).setup().get();
    }


    private void recuperar(String cpf) {
        ((EditText) tela.findViewById(R.id.cpf_dependente)).setText(cpf);
        tela.findViewById(R.id.bt_recuperar).performClick();
    }

    /**
     * Waits until the flipper shows terceiro_layout, since the answer arrives asynchronously, and
     * only then reads its message.
     */
    private String erroNaPagina3() {
        ViewFlipper flipper = tela.findViewById(R.id.viewflipper);
        Esperar.ate(() -> flipper.getCurrentView() == tela.findViewById(R.id.terceiro_layout));
        return ((TextView) tela.findViewById(R.id.text_page3)).getText().toString();
    }

    @Test
    public void cpfInvalidoMarcaOCampoSemEnviar() {
        // Uses a repeated-digit CPF, both formatted and bare, and PEDRO's number with its last
        // digit changed from 5 to 6.
        for (String cpf : new String[]{"111.111.111-11", "11111111111", "11144477736"}) {
            recuperar(cpf);
            assertEquals("Cpf Inválido!", ((EditText) tela.findViewById(R.id.cpf_dependente)).getError().toString());
        }
        // Staying on page 0 with the progress bar gone shows that no request was started for any
        // of the three.
        assertEquals(0, ((ViewFlipper) tela.findViewById(R.id.viewflipper)).getDisplayedChild());
        assertEquals(android.view.View.GONE, tela.findViewById(R.id.progress_page1).getVisibility());
    }

    @Test
    public void dependenteDoUsuarioEBaixadoGuardadoEAbreHome() throws Exception {
        recuperar(Servidor.PEDRO);
        Esperar.ate(() -> shadowOf(tela).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        IdEstudantilDataBase db = IdEstudantilDataBase.getInstance(IdEstudantilApp.getInstance());
        // Room calls run through Servidor.banco off the main thread. ANA must have exactly one
        // dependent, Pedro Souza, and his first link is stored under his own CPF.
        List<IdEstudantil> ids = Servidor.banco(() -> db.idEstudantilDao().getDependentesByCpf(Servidor.ANA));
        assertEquals(1, ids.size());
        assertEquals("Pedro Souza", ids.get(0).nome);
        assertEquals("Escola Estadual Sol Nascente", Servidor.banco(() -> db.vinculoDao().getAllVinculosByCpf(Servidor.PEDRO)).get(0).instituicao);
    }

    @Test
    public void respostaSemListaDeErrosEGuardada() throws Exception {
        IdEstudantilService servico = ServiceGenerator.createService(IdEstudantilService.class, tela.getString(R.string.end_point_id_estudantil));
        // Fetches the real response for PEDRO off the main thread, then sets errors to null and
        // passes the response straight to the screen's callback, skipping the button.
        ReturnDataIdentidade resposta = Servidor.banco(() -> servico.getDocumentos("Bearer " + tela.token.access_token, Servidor.PEDRO).execute().body());
        resposta.errors = null;
        ((EditText) tela.findViewById(R.id.cpf_dependente)).setText(Servidor.PEDRO);
        tela.callbackRecuperar.onSuccess(resposta);
        Esperar.ate(() -> shadowOf(tela).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void naoResponsavelTerminaNaPagina3() {
        // For CARLA the screen must show error_nao_e_responsavel on page 3 and start no activity.
        recuperar(Servidor.CARLA);
        assertEquals(tela.getString(R.string.error_nao_e_responsavel), erroNaPagina3());
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void falhaDoServidorTerminaNaPagina3ComAMensagemPadrao() {
        // Stopping the backend makes the request fail, which must lead to msg_erro_padrao on page
        // 3.
        backend.get().parar();
        recuperar(Servidor.PEDRO);
        assertEquals(tela.getString(R.string.msg_erro_padrao), erroNaPagina3());
    }
}
