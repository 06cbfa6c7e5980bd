/*
 * Tests the home list of stored IDs against the backend. It checks the own card and the
 * dependents' cards with their labels, colours and greyed photo. Clicks must open DetalheActivity
 * only for an active card. It also covers a recycled view holder, a CPF extra with no stored
 * record, an ID stored without a photo, the age-dependent empty view, and leaving by the back
 * dialog or the menu. Each case waits on the main looper through Esperar, because the list is
 * filled from background work.
 */
package br.gov.garlatro.idestudantil.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.garlatro.idestudantil.BackendLigado;
import br.gov.garlatro.idestudantil.Esperar;
import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.Servidor;
import br.gov.garlatro.idestudantil.adapter.IdEstudantilAdapter;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;

import backend.Backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final BackendLigado backend = new BackendLigado();
    private final IdEstudantilApp app = IdEstudantilApp.getInstance();



    /**
     * Builds HomeActivity and waits until its adapter is set and holds exactly the expected count.
     * A count of 0 also waits for the adapter, so the empty views are checked only after loading
     * ends.
     */
    private HomeActivity abrirComItens(int itens) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = home.findViewById(R.id.rv_documentos);
        Esperar.ate(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == itens);
        return home;
    }

    /**
     * A 480 by 2000 measure and layout gives room to bind view holders for all three cards in the
     * first test. Without it, findViewHolderForAdapterPosition returns null.
     */
    private View cartao(HomeActivity home, int posicao) {
        RecyclerView rv = home.findViewById(R.id.rv_documentos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(posicao).itemView;
    }

    /**
     * Returns null for a hidden TextView, so assertNull on a label means it is not shown, whatever
     * text it holds.
     */
    private String texto(View v, int id) {
        TextView t = v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    @Test
    public void listaOProprioIdEOsDosDependentes() throws Exception {
        // ANA signs in and stores her own ID plus PEDRO's and LUCAS's, giving three cards: ANA's
        // own card, PEDRO as a dependent, and LUCAS shown as suspended.
        Servidor.entrar(Servidor.ANA, Servidor.ANA, Servidor.PEDRO, Servidor.LUCAS);
        HomeActivity home = abrirComItens(3);

        View ana = cartao(home, 0), pedro = cartao(home, 1), lucas = cartao(home, 2);
        assertEquals("Ana Souza", texto(ana, R.id.textoItem));
        assertNull(texto(ana, R.id.textoItemDep));
        assertEquals("DEPENDENTE", texto(pedro, R.id.textoItemDep));
        assertEquals(home.getResources().getColor(R.color.cardDependente), ((ColorDrawable) pedro.getBackground()).getColor());
        assertEquals("SUSPENSO", texto(lucas, R.id.textoItemDep));
        // The suspended card's photo carries a colour filter, while the own card's photo has none.
        assertNotNull(((ImageView) lucas.findViewById(R.id.imgItem)).getColorFilter());
        assertNull(((ImageView) ana.findViewById(R.id.imgItem)).getColorFilter());

        ana.performClick();
        Esperar.ate(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent detalhe = shadowOf(home).getNextStartedActivity();
        assertEquals(DetalheActivity.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(Servidor.ANA, detalhe.getStringExtra(DetalheActivity.CPF_EXTRA));

        // A click on the suspended card must start nothing. Idling the looper first lets any
        // posted start happen before the check.
        lucas.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cartaoReaproveitadoMostraSoOSeuItem() {
        // Statuses 3 and 4 are set directly, and the second item names ANA as responsible, so it
        // is bound as a dependent.
        IdEstudantil proprio = item(Servidor.ANA, "", 3), revogado = item(Servidor.PEDRO, Servidor.ANA, 4);
        List<String> abertos = new ArrayList<>();
        // The click listener records the CPF passed to it, so abertos lists every card that asked
        // to open.
        IdEstudantilAdapter adapter = new IdEstudantilAdapter(app, Arrays.asList(proprio, revogado), abertos::add);
        // One holder is bound to position 0, then 1, then 0 again, as recycling would do.
        // Rebinding to the own item must undo the dependent label, the background colour and the
        // photo filter left by item 1, and must make the card clickable again.
        IdEstudantilAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        ImageView foto = holder.itemView.findViewById(R.id.imgItem);

        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertTrue(abertos.isEmpty());

        adapter.onBindViewHolder(holder, 0);
        assertNull(texto(holder.itemView, R.id.textoItemDep));
        assertEquals(app.getResources().getColor(R.color.cardview_light_background), ((ColorDrawable) holder.itemView.getBackground()).getColor());
        assertNull(foto.getColorFilter());
        holder.itemView.performClick();
        assertEquals(Arrays.asList(Servidor.ANA), abertos);
    }

    /**
     * Builds an ID whose name equals its CPF and whose second and third responsible fields are
     * empty strings.
     */
    private static IdEstudantil item(String cpf, String responsavel, int status) {
        IdEstudantil id = new IdEstudantil();
        id.cpf = cpf;
        id.nome = cpf;
        id.responsavel1 = responsavel;
        id.responsavel2 = "";
        id.responsavel3 = "";
        id.status = status;
        return id;
    }

    @Test
    public void cpfSemRegistroNaoAbreDetalhe() throws Exception {
        Servidor.entrar(Servidor.ANA);
        // The cpf extra points at PEDRO, whose identity was never stored; only ANA signed in.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("cpf", Servidor.PEDRO)).setup().get();
        RecyclerView rv = home.findViewById(R.id.rv_documentos);
        // the detail lookup answers before the list, which the same worker reads after it
        Esperar.ate(() -> rv.getAdapter() != null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void idSemFotoEGuardadoEListado() throws Exception {
        // Stops the rule's backend and starts another from the same data file with the first
        // person's foto removed. The finally block stops it even when an assertion fails.
        backend.get().parar();
        JsonObject dados = JsonParser.parseString(Servidor.dados()).getAsJsonObject();
        dados.getAsJsonArray("pessoas").get(0).getAsJsonObject().remove("foto");
        Backend semFoto = Servidor.iniciar(dados.toString());
        try {
            Servidor.entrar(Servidor.ANA, Servidor.ANA);
            assertEquals("Ana Souza", texto(cartao(abrirComItens(1), 0), R.id.textoItem));
        } finally {
            semFoto.parar();
        }
    }

    @Test
    public void semIdsMostraAVistaVaziaDaIdade() throws Exception {
        // With no stored IDs, ANA's home shows emptyView and hides emptyViewDep.
        Servidor.entrar(Servidor.ANA);
        HomeActivity adulto = abrirComItens(0);
        assertEquals(View.VISIBLE, adulto.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, adulto.findViewById(R.id.emptyViewDep).getVisibility());

        // Signing in as PEDRO replaces the app token, and a new home must show the other empty
        // view, emptyViewDep.
        Servidor.entrar(Servidor.PEDRO);
        HomeActivity menor = abrirComItens(0);
        assertEquals(View.VISIBLE, menor.findViewById(R.id.emptyViewDep).getVisibility());
        assertEquals(View.GONE, menor.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void menuSaiEVoltarPerguntaAntes() throws Exception {
        Servidor.entrar(Servidor.ANA);
        HomeActivity home = abrirComItens(0);

        // Back press only shows the dialog; LoginActivity starts after the positive button is
        // clicked and the looper runs.
        home.onBackPressed();
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pergunta.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The menu item clears the app token and opens LoginActivity at once, without a dialog.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.item_menu_menu));
        assertNull(IdEstudantilApp.getInstance().getToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
