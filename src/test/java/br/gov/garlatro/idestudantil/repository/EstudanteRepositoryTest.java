/*
 * Calls EstudanteRepository.getEstudante against the test backend and records whichever callback
 * fires: success goes into estudante, failure into erro. buscar waits with Esperar.ate until one
 * of the two is set, so each test then reads the result directly.
 */
package br.gov.garlatro.idestudantil.repository;

import static org.junit.Assert.assertEquals;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnDataEstudante;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EstudanteRepositoryTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();
    /**
     * Both fields start null in each new test instance. The wait in buscar ends as soon as either
     * callback sets its field.
     */
    private ReturnDataEstudante estudante;
    private Exception erro;



    private void buscar() {
        IdEstudantilApp app = IdEstudantilApp.getInstance();
        // The repository is built with the app context and the end_point_id_estudantil endpoint
        // string.
        EstudanteRepository.getInstance(app, app.getString(R.string.end_point_id_estudantil), new EstudanteRepository.CallBackServiceEstudante() {
            @Override
            public void onSuccess(ReturnDataEstudante returnDataEstudante) {
                estudante = returnDataEstudante;
            }

            @Override
            public void onError(Exception ex) {
                erro = ex;
            }
        }).getEstudante();
        Esperar.ate(() -> estudante != null || erro != null);
    }

    @Test
    public void buscaOCadastroDoEstudanteConectado() throws Exception {
        Servidor.entrar(Servidor.PEDRO);
        buscar();
        assertEquals("Pedro Souza", estudante.nome);
        assertEquals("2012-07-01", estudante.dt_nascimento);
        assertEquals(Servidor.ANA, estudante.cpf_responsavel1);
        assertEquals("Escola Estadual Sol Nascente", estudante.vinculos.get(0).instituicao.nome);
    }

    @Test
    public void respostaDeErroChegaComoCodigoEMensagem() throws Exception {
        // A cpf the backend does not know yields an error whose message joins the HTTP status code
        // and reason with a colon.
        Servidor.entrar("98765432100");
        buscar();
        assertEquals("404:Not Found", erro.getMessage());
    }
}
