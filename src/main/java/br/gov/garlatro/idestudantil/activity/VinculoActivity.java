/*
 * Shows one link record read by id. onCreate builds the screen, calls validaLogin, reads the id
 * from the intent under DetalheActivity.ID_VINCULO_EXTRA and asks VinculoRepository for it. The
 * callback keeps the first returned record and fills four text fields from it on the UI thread
 * through montavinculo.
 */
package br.gov.garlatro.idestudantil.activity;

import android.os.Bundle;
import android.widget.TextView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.Vinculo;
import br.gov.garlatro.idestudantil.repository.VinculoRepository;

import java.util.List;

public class VinculoActivity extends BaseActivity {

    public Vinculo vinculo;

    public VinculoRepository.CallBackDAO callbackdao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setUpContent(R.layout.content_vinculo);
        setToolBar("Vinculo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        validaLogin();
        // An absent id defaults to 0L, and finish is then called for it.
        Long id_vinculo = getIntent().getExtras().getLong(DetalheActivity.ID_VINCULO_EXTRA, 0L);
        if (id_vinculo == 0L) {
            finish();
        }
        callbackdao = new VinculoRepository.CallBackDAO() {
            @Override
            public void onSuccess(List<Vinculo> Itens) {
                // Only the first record of the result list is shown.
                vinculo = Itens.get(0);
                // The lookup answers on a worker thread; the views are filled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        montavinculo();
                    }
                });
            }

            @Override
            public void onError(Exception e) {

            }
        };

        VinculoRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil), null, callbackdao).getById(id_vinculo);

    }

    /**
     * Fills the institution, year, course and enrollment fields; it expects vinculo to have been
     * set by the callback first.
     */
    public void montavinculo() {
        ((TextView) findViewById(R.id.nome)).setText(vinculo.instituicao);
        ((TextView) findViewById(R.id.ano)).setText(vinculo.ano);
        ((TextView) findViewById(R.id.curso)).setText(vinculo.curso);
        ((TextView) findViewById(R.id.matricula)).setText(vinculo.matricula);
    }

}
