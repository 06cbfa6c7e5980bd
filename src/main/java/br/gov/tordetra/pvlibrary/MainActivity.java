/*
 * Hosts the liveness fragment and turns its outcome into an activity result. onCreate asks for the
 * camera and storage permissions when they are missing and reads the JPEG quality from the launch
 * intent. On success the bitmap is compressed to JPEG and returned under "DV_DATA" with RESULT_OK;
 * on error only RESULT_CANCELED is returned.
 */
package br.gov.tordetra.pvlibrary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.gov.tordetra.pvlibrary.Fragment.MainFragment;

import java.io.ByteArrayOutputStream;

public class MainActivity extends AppCompatActivity implements MainFragment.Delegate {
    // parâmetros da Intent
    public static String INTENT_PARAM_QUALIDADE_COMPRESSAO = "INTENT_PARAM_QUALIDADE_COMPRESSAO";
    public static final int REQUEST_PERMISSION_CAMERA_CARTAO_CODE = 1001;

    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale; the default is 25.
     */
    private int qualidadeCompressao = 25;

    public int QUALIDADE_COMPRESSAO_PADRAO = 25;

    String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds the launch intent; the completo extra is read by MainFragment from this activity's
     * intent, not from fragment arguments.
     */
    public static Intent newIntent(Context ctx, int qualidadeCompressao, boolean completo){
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra(INTENT_PARAM_QUALIDADE_COMPRESSAO, qualidadeCompressao);
        intent.putExtra(MainFragment.INTENT_COMPLETO, completo);
        return intent;
    }


    /**
     * Both permissions must be granted for this to return true.
     */
    public static boolean possuiPermissoes(Context context) {
        return  ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        boolean possuiPermissoes = possuiPermissoes(getApplicationContext());
        if (!possuiPermissoes) {
            // The request is asynchronous; the layout, and with it the fragment, is set up
            // regardless, and the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CAMERA_CARTAO_CODE);
        }
        //recuperando qualidade da compressão da intent
        Intent intent = getIntent();
        qualidadeCompressao = intent.getIntExtra(INTENT_PARAM_QUALIDADE_COMPRESSAO, QUALIDADE_COMPRESSAO_PADRAO);
        setupToolbar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA_CARTAO_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean isPermissionGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            isPermissionGranted = false;
                            break;
                        }
                    }
                    if (!isPermissionGranted) {
                        toast("Permissões necessárias para executar a ação!");
                        finish();
                    }
                } else {
                    toast("Permissões necessárias para executar a ação!");
                    finish();
                }
                return;
            default:
                // ignore all other requests.
        }
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void setupToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Biometria");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up arrow acts exactly like Back.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSucessoDeteccaoDeVida(Bitmap bitmapFaceCameraPreview) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Example: at quality 25 the JPEG is heavily compressed, which keeps the byte array small
        // enough to travel in the result intent.
        bitmapFaceCameraPreview.compress(Bitmap.CompressFormat.JPEG, qualidadeCompressao, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intent resultado = new Intent();
        resultado.putExtra("DV_DATA", byteArray);
        setResult(RESULT_OK, resultado);
        finish();
    }

    @Override
    public void onErroDuranteDeteccao(Exception e) {
        // The exception is not forwarded; the caller only sees a cancelled result with an empty
        // intent.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
