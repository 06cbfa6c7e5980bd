/*
 * Checks the screen that shows one stored vinculo, opened with DetalheActivity.ID_VINCULO_EXTRA.
 * The first test takes a stored vinculo's id from the local database and holds AsyncTask work on a
 * single worker until the main looper has run for 100 ms. It then waits for the texts. The second
 * test shows that the screen finishes when the id extra is missing.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class VinculoActivityTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();



    /**
     * Returns the text of a TextView as a plain string, which is empty until the data arrives.
     */
    private static String texto(VinculoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraInstituicaoAnoCursoEMatricula() throws Exception {
        Servidor.entrar(Servidor.ANA, Servidor.ANA);
        long id = Servidor.banco(() -> IdEstudantilDataBase.getInstance(IdEstudantilApp.getInstance())
                .vinculoDao().getAllVinculosByCpf(Servidor.ANA).get(0).id);
        // the lookup answers only once the screen is drawn, as on a phone
        CountDownLatch desenhada = new CountDownLatch(1);
        ExecutorService trabalho = Executors.newSingleThreadExecutor();
        // Every AsyncTask job is queued on the worker and blocks on the latch, so the lookup
        // cannot finish before the screen is drawn. An interrupt fails the test.
        ShadowPausedAsyncTask.overrideExecutor(tarefa -> trabalho.execute(() -> {
            try {
                desenhada.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            tarefa.run();
        }));
        VinculoActivity vinculo = Robolectric.buildActivity(VinculoActivity.class,
                new Intent().putExtra(DetalheActivity.ID_VINCULO_EXTRA, id)).setup().get();
        // Runs 100 ms of main-looper time so the first layout and draw happen, and only then
        // releases the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        desenhada.countDown();

        // Polls until the name field is filled, which means the delayed lookup has reached the UI.
        Esperar.ate(() -> texto(vinculo, R.id.nome).length() > 0);
        assertEquals("Universidade Federal do Cerrado", texto(vinculo, R.id.nome));
        assertEquals("2026", texto(vinculo, R.id.ano));
        assertEquals("Engenharia de Software", texto(vinculo, R.id.curso));
        assertEquals("UFC-2023-0042", texto(vinculo, R.id.matricula));
    }

    @Test
    public void semIdFecha() throws Exception {
        Servidor.entrar(Servidor.ANA);
        // An intent that carries only an unrelated extra has no vinculo id, and the activity
        // finishes at once.
        VinculoActivity vinculo = Robolectric.buildActivity(VinculoActivity.class, new Intent().putExtra("outro", 1)).setup().get();
        assertTrue(vinculo.isFinishing());
    }
}
