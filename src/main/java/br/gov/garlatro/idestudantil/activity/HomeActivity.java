/*
 * Lists the student IDs tied to the logged-in user and opens the detail screen for a chosen one.
 * onCreate builds two repository callbacks: callBackSelect fills the list, and callBackGetMyIdDAO
 * opens DetalheActivity for a record with status 3. onResume repeats the list lookup by token.sub
 * each time the screen returns. A tap on an item, or a cpf extra in the launching intent, goes
 * through detalhar. Back asks for confirmation and then goes to the login screen.
 */
package br.gov.garlatro.idestudantil.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.adapter.IdEstudantilAdapter;
import br.gov.garlatro.idestudantil.entity.IdEstudantil;
import br.gov.garlatro.idestudantil.repository.IdentidadeRepository;
import br.gov.garlatro.idestudantil.views.EmptyRecyclerView;

import java.util.List;

/**
 * Atividade responsável por realizar a listagem dos ID´s Estudantis
 * vinculados ao Usuário logado
 */
public class HomeActivity extends BaseActivity {

    private CardView emptyview;
    private ProgressBar progress_update;
    private TextView link_novo;

    private EmptyRecyclerView recyclerView;
    private IdEstudantilAdapter adapter;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Latest list received from the repository; each lookup replaces it as a whole.
     */
    private List<IdEstudantil> identidades;

    public IdentidadeRepository.CallBackDAO callBackSelect;
    private IdentidadeRepository.CallBackDAO callBackGetMyIdDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_home);
        setToolBar("Documentos");

        try {
            this.validaLogin();
            // Opens the detail screen only for status 3; other statuses, and a cpf with no stored
            // record, are ignored without any message.
            callBackGetMyIdDAO = new IdentidadeRepository.CallBackDAO() {
                @Override
                public void onSuccess(final List<IdEstudantil> itens) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (itens.isEmpty()) {
                                return;
                            }
                            IdEstudantil idEstudantil = itens.get(0);
                            if (idEstudantil.status == 3) {
                                Intent intent = new Intent(getActivity(), DetalheActivity.class);
                                intent.putExtra(DetalheActivity.CPF_EXTRA, idEstudantil.cpf);
                                startActivity(intent);
                            }
                        }
                    });
                }

                @Override
                public void onError(final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast(HomeActivity.this.getResources().getString(R.string.msg_erro_padrao));
                        }
                    });
                }
            };

            // A cpf extra opens that record's detail right away; this call can come before the
            // list views are bound because its callback only starts an activity.
            String idString = getIntent().getStringExtra("cpf");
            if (idString != null) {
                detalhar(idString);
            }

            link_novo = findViewById(R.id.link_novo);
            emptyview = findViewById(R.id.emptyView);

            progress_update = findViewById(R.id.progress_update);
            recyclerView = findViewById(R.id.rv_documentos);
            recyclerView.setHasFixedSize(true);

            // Adults and dependants get different empty-state views for when the list has no
            // items.
            if (this.token.isMaiorIdade())
                recyclerView.setEmptyView(findViewById(R.id.emptyView));
            else
                recyclerView.setEmptyView(findViewById(R.id.emptyViewDep));

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Hides the spinner and rebuilds the adapter with the received list; on error, the
            // exception's own message is shown as is.
            callBackSelect = new IdentidadeRepository.CallBackDAO() {
                @Override
                public void onSuccess(final List<IdEstudantil> itens) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_update.setVisibility(View.GONE);
                            identidades = itens;
                            refreshAdapter(identidades);
                        }
                    });
                }

                @Override
                public void onError(final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_update.setVisibility(View.GONE);
                            toast(ex.getMessage());
                        }
                    });
                }
            };
        } catch (Exception e) {
            // Any failure during setup, including one raised by validaLogin, sends the user to the
            // login screen.
            e.printStackTrace();
            goTo(LoginActivity.class);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.items_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IdEstudantilApp.getInstance().getToken() == null)
            finish();

        // The spinner stays visible until callBackSelect answers; because the lookup repeats on
        // each resume, returning from DetalheActivity reloads the list.
        progress_update.setVisibility(View.VISIBLE);
        IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                getResources().getString(R.string.end_point_id_estudantil),
                null, callBackSelect, null).selectByCpf(this.token.sub);
    }

    /**
     * Builds a new adapter on each call instead of updating the old one; tapping an item passes
     * its id to detalhar.
     */
    public void refreshAdapter(List<IdEstudantil> identidades) {
        //Atualiza a lista
        mAdapter = new IdEstudantilAdapter(getActivity(), identidades, new IdEstudantilAdapter.OnclickItem() {
            @Override
            public void onclick(String id) {
                detalhar(id);
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Looks the record up again by cpf instead of reusing the list item; the result is handled by
     * callBackGetMyIdDAO.
     */
    public void detalhar(String id) {
        IdentidadeRepository.getInstance(IdEstudantilApp.getInstance(),
                getResources().getString(R.string.end_point_id_estudantil),
                null, callBackGetMyIdDAO, null).selectByCpf(id);
    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen directly; only the dialog's confirm action is set here,
        // and it goes to LoginActivity.
        String message = getResources().getString(R.string.msg_exit);
        dialog(message, "Sair", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goTo(LoginActivity.class);
            }
        });
    }

}
