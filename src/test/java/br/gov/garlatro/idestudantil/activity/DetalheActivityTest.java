/*
 * Checks the detail screen for a stored identity. It covers the front and back of the card, with
 * the long date format, the current year and the under-age warning. It also checks flipping
 * between the two sides with the menu button, and the list of links, where clicking a link opens
 * VinculoActivity with that link's database id.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetalheActivityTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();



    /**
     * Opens DetalheActivity with the CPF extra and waits until the name field is filled. The card
     * is filled asynchronously, so reading it right after setup() could find it empty.
     */
    static DetalheActivity abrir(String cpf) {
        Intent intent = new Intent().putExtra(DetalheActivity.CPF_EXTRA, cpf);
        DetalheActivity detalhe = Robolectric.buildActivity(DetalheActivity.class, intent).setup().get();
        TextView nome = detalhe.findViewById(R.id.id_name);
        Esperar.ate(() -> nome.getText().length() > 0);
        return detalhe;
    }

    private static String texto(DetalheActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mostraFrenteEVersoDoCartaoEOsVinculos() throws Exception {
        // The sign-in is ANA's, and the second argument stores ANA's own identity so the detail
        // screen has a record to show.
        Servidor.entrar(Servidor.ANA, Servidor.ANA);
        DetalheActivity detalhe = abrir(Servidor.ANA);

        assertEquals("Ana Souza", texto(detalhe, R.id.id_name));
        assertEquals("15 de Março de 2005", texto(detalhe, R.id.id_data_nascimento));
        // The year is compared with the current calendar year, so the test does not depend on the
        // day it runs.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), texto(detalhe, R.id.ano));
        assertEquals(View.GONE, detalhe.findViewById(R.id.warning_menor).getVisibility());
        assertEquals("Ana Souza", texto(detalhe, R.id.nome_verso));
        assertEquals("15 de Março de 2005", texto(detalhe, R.id.data_verso));
        assertEquals("529.982.247-25", texto(detalhe, R.id.cpf_verso));

        ViewFlipper cartao = detalhe.findViewById(R.id.viewflipper);
        // Each click on bt_menu moves the flipper one page: page1 to page2, then back to page1.
        detalhe.findViewById(R.id.bt_menu).performClick();
        assertEquals(detalhe.findViewById(R.id.page2), cartao.getCurrentView());
        detalhe.findViewById(R.id.bt_menu).performClick();
        assertEquals(detalhe.findViewById(R.id.page1), cartao.getCurrentView());

        RecyclerView vinculos = detalhe.findViewById(R.id.rv_vinculos);
        Esperar.ate(() -> vinculos.getAdapter() != null);
        // An explicit 480 by 1000 measure and layout makes the RecyclerView create its view
        // holders. Without it, findViewHolderForAdapterPosition would return null.
        vinculos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        vinculos.layout(0, 0, 480, 1000);
        List<String> instituicoes = new ArrayList<>();
        for (int i = 0; i < vinculos.getAdapter().getItemCount(); i++) {
            instituicoes.add(((TextView) vinculos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textoItem)).getText().toString());
        }
        assertEquals(List.of("Universidade Federal do Cerrado", "Escola de Idiomas Planalto"), instituicoes);

        // Reads the database id of ANA's second stored link. Clicking position 1 must carry that
        // same id in ID_VINCULO_EXTRA, whose default of 0 would fail the check.
        long id = Servidor.banco(() -> br.gov.garlatro.idestudantil.dblocal.IdEstudantilDataBase.getInstance(detalhe)
                .vinculoDao().getAllVinculosByCpf(Servidor.ANA).get(1).id);
        vinculos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent vinculo = shadowOf(detalhe).getNextStartedActivity();
        assertEquals(VinculoActivity.class.getName(), vinculo.getComponent().getClassName());
        assertEquals(id, vinculo.getLongExtra(DetalheActivity.ID_VINCULO_EXTRA, 0));
    }

    @Test
    public void avisoDeMenorSoParaMenor() throws Exception {
        // ANA signs in and stores PEDRO's identity, and his card must show warning_menor, which
        // ANA's card keeps GONE.
        Servidor.entrar(Servidor.ANA, Servidor.PEDRO);
        assertEquals(View.VISIBLE, abrir(Servidor.PEDRO).findViewById(R.id.warning_menor).getVisibility());
    }
}
