/*
 * Shared base for the app's screens: it checks the login token, fills the toolbar and content
 * template, shows dialogs and toasts, and handles options menu items. It also stores the Firebase
 * instance token and the version record as strings in the user_pref SharedPreferences file.
 * Location and runtime permissions are asynchronous: getLastLocation and verificaPermissoes keep
 * their caller's listener and answer it later, from the location task or from
 * onRequestPermissionsResult. setContentView must be called with a layout that has main_container
 * before setUpContent is used, and validaLogin must run before a subclass reads token.
 */
package br.gov.garlatro.idestudantil.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnVersao;
import br.gov.garlatro.idestudantil.util.Funcoes;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class BaseActivity extends AppCompatActivity {
    public final static String TAG = "IDESTUDANTIL";
    /**
     * Copied from the app singleton by validaLogin, and null until that runs or when no one is
     * logged in.
     */
    public Token token;
    /**
     * Written only when the location task started by atualizametadataDispositivo completes, so it
     * stays null until then.
     */
    public String metadispositivo;
    /**
     * Name of the preferences file, while the constants below are keys inside it.
     */
    public static final String USER_PREF = "user_pref";
    public static final String USER_PREF_FBTOKEN = "user_pref_fbotken";
    public static final String VERSAO_PREF = "versao_pref";
    public static final String USER_PREF_ONBOARD = "user_pref_onboara";
    /**
     * Holds "" until setFBTokenId's task completes, and is set back to "" when that task fails.
     */
    public String fbToken = "";




    /**
     * Opens the screen without finishing this one, so callers that must leave call finish
     * themselves.
     */
    public void goTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * With no token it opens login and calls finish, which only schedules the close, so the
     * calling method keeps running after this returns.
     */
    public void validaLogin(){
        token = IdEstudantilApp.getInstance().getToken();
        if (token == null) {
            goTo(LoginActivity.class);
            finish();
        }
    }

    public void toast(String mensagem){
        Toast.makeText(getActivity(), mensagem, Toast.LENGTH_LONG).show();
    }




    /**
     * Has no effect when the current layout has no toolbar.
     */
    public void setToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            if(title != "") {
                TextView t = findViewById(R.id.toolbarTitle);
                t.setText(title);
            }
        }

    }

    /**
     * The float_buttom layout is added to main_root only when the layout has a bottombar, and each
     * call inflates it again.
     */
    public void setBottomBar() {
        LinearLayout bottombar = findViewById(R.id.bottombar);

        if (bottombar != null) {
            bottombar.setVisibility(View.VISIBLE);

            RelativeLayout framelayout = findViewById(R.id.main_root);

            View.inflate(framelayout.getContext(), R.layout.float_buttom, framelayout);
        }
    }

    /**
     * Inflates the given layout into main_container, so setContentView with a layout holding that
     * container must come first.
     */
    public void setUpContent(int layoutID) {
        FrameLayout framelayout = findViewById(R.id.main_container);
        View.inflate(framelayout.getContext(), layoutID, framelayout);
    }

    /**
     * Gives inner listener classes the activity as a Context without needing a qualified this.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Clears the token in the app singleton and opens login, while this activity stays in the back
     * stack.
     */
    public void logoff() {
        IdEstudantilApp.getInstance().setToken(null);
        goTo(LoginActivity.class);
    }

    /**
     * A finishing activity gets a toast with the message instead of a dialog attached to a window
     * that is going away, and each dialog builder below does the same.
     */
    public void dialog(String mensagem, String titulo, DialogInterface.OnClickListener OK) {
        if (isFinishing()) {
            toast(mensagem);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // Yes runs the caller's listener, No only dismisses, and a tap outside or the back key
        // also closes the dialog.
        dialog
                .setMessage(mensagem)
                .setTitle(titulo)
                .setPositiveButton("Sim", OK)
                .setCancelable(true).setNegativeButton("Não",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * The dialog is not cancelable, so it closes only through one of the two buttons and their
     * listeners.
     */
    public void dialog2Action(String mensagem, String titulo, String textoPositivo, String textoNegativo, DialogInterface.OnClickListener OKPositive, DialogInterface.OnClickListener OkNegative) {
        if (isFinishing()) {
            toast(mensagem);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog
                .setMessage(mensagem)
                .setTitle(titulo)
                .setPositiveButton(textoPositivo, OKPositive)
                .setCancelable(false).setNegativeButton(textoNegativo,OkNegative );

        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Draws the app's own alert layout. tipo "i", "w" or "d" picks the info, warning or danger
     * backgrounds, and any other value keeps the layout's defaults. The negative text and listener
     * come before the positive ones.
     */
    public void dialogDefault(String tipo, String titulo, String mensagem, String textoNegativo, String textoPositivo, final DialogInterface.OnClickListener clickNegative, final DialogInterface.OnClickListener clickPositive, boolean cancelable){

        if (isFinishing()) {
            toast(mensagem);
            return;
        }


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layoutView = getLayoutInflater().inflate(R.layout.alert_default, null);

        switch (tipo){
            case "i": {

                layoutView.findViewById(R.id.alert_background).setBackground(getResources().getDrawable(R.drawable.background_alert_info));
                layoutView.findViewById(R.id.alert_title_background).setBackground(getResources().getDrawable(R.drawable.background_alert_title_info));
                layoutView.findViewById(R.id.alert_bottom_background).setBackground(getResources().getDrawable(R.drawable.background_alert_bottom_info));
                break;
            }
            case "w": {
                layoutView.findViewById(R.id.alert_background).setBackground(getResources().getDrawable(R.drawable.background_alert_warning));
                layoutView.findViewById(R.id.alert_title_background).setBackground(getResources().getDrawable(R.drawable.background_alert_title_warning));
                layoutView.findViewById(R.id.alert_bottom_background).setBackground(getResources().getDrawable(R.drawable.background_alert_bottom_warning));
                break;
            }
            case "d": {
                layoutView.findViewById(R.id.alert_background).setBackground(getResources().getDrawable(R.drawable.background_alert_danger));
                layoutView.findViewById(R.id.alert_title_background).setBackground(getResources().getDrawable(R.drawable.background_alert_title_danger));
                layoutView.findViewById(R.id.alert_bottom_background).setBackground(getResources().getDrawable(R.drawable.background_alert_bottom_danger));
                break;
            }
        }

        AppCompatTextView titledialog = layoutView.findViewById(R.id.alert_title);
        AppCompatTextView textdialog = layoutView.findViewById(R.id.alert_message);
        final LinearLayout btnegative = layoutView.findViewById(R.id.alert_negative);
        final LinearLayout btpositive = layoutView.findViewById(R.id.alert_positive);
        AppCompatTextView textnegativo = layoutView.findViewById(R.id.alert_negative_text);
        AppCompatTextView textpositivo = layoutView.findViewById(R.id.alert_positive_text);

        titledialog.setText(titulo);
        textdialog.setText(mensagem);
        textnegativo.setText(textoNegativo);
        textpositivo.setText(textoPositivo);

        dialogBuilder.setView(layoutView);
        dialogBuilder.setCancelable(cancelable);
        final AlertDialog dialog = dialogBuilder.create();
        // A transparent window background lets the layout's own background drawables show without
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A null listener hides its button. These are plain views rather than dialog buttons, so a
        // click does not dismiss the dialog unless the listener calls dismiss on the dialog it
        // receives.
        if(clickNegative == null)  btnegative.setVisibility(View.GONE);
        else{
            btnegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the dialog and the button's view id, not a DialogInterface
                    // button constant.
                    clickNegative.onClick(dialog, btnegative.getId());
                }
            });
        }

        if(clickPositive == null)  btpositive.setVisibility(View.GONE);
        else{
            btpositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickPositive.onClick(dialog, btpositive.getId());
                }
            });
        }
        dialog.show();

    }

    /**
     * Funcoes.trataMensagem splits the text into a pair, with element 0 used as the title and
     * element 1 as the message.
     */
    public void alert(String mensagem) {
        if (isFinishing()) {
            toast(mensagem);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        String[] m = Funcoes.trataMensagem(mensagem);
        dialog
                .setMessage(m[1])
                .setTitle(m[0])

                .setCancelable(true).setNegativeButton("OK" ,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Info-style alert with one OK button that dismisses it. The empty positive text and null
     * positive listener hide the second button.
     */
    public void alert(String titulo, String mensagem) {

        dialogDefault("i", titulo, mensagem, "OK", "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, true);

    }

    /**
     * Same as the two-argument form, but the caller picks the style code passed to dialogDefault.
     */
    public void alert(String tipo, String titulo, String mensagem) {
        dialogDefault(tipo, titulo, mensagem, "OK", "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null, true);
    }

    /**
     * Not cancelable, so the caller's listener is the only way out and it must dismiss the dialog
     * itself.
     */
    public void alert(String tipo, String titulo, String mensagem, DialogInterface.OnClickListener listener) {
        dialogDefault(tipo, titulo, mensagem, "OK", "", listener, null, false);
    }

    /**
     * Like alert(mensagem), but the dialog can't be cancelled and OK runs the caller's listener.
     */
    public void alertAction(String mensagem, DialogInterface.OnClickListener listener ) {
        if (isFinishing()) {
            toast(mensagem);
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        String[] m = Funcoes.trataMensagem(mensagem);
        dialog
                .setMessage(m[1])
                .setTitle(m[0])

                .setCancelable(false).setNegativeButton("OK" ,listener);

        AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * Up goes back, the menu item logs off, and the item is still passed to the superclass in both
     * cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_menu_menu:
                logoff();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asynchronous, and each completion overwrites the stored value. A failed lookup stores "", so
     * getFBTokenId can't tell a failure from a call that never ran.
     */
    public void setFBTokenId(){
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    fbToken = "";
                }else
                    fbToken = task.getResult().getToken();

                SharedPreferences sp = getSharedPreferences(USER_PREF,MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(USER_PREF_FBTOKEN, fbToken);
                // commit writes synchronously on the thread running this listener.
                edit.commit();

            }
        });
    }

    /**
     * Returns "" when the key was never written.
     */
    public String getFBTokenId(){
        SharedPreferences sp = getSharedPreferences(USER_PREF,MODE_PRIVATE);

        if (sp.contains(USER_PREF_FBTOKEN))
            return sp.getString(USER_PREF_FBTOKEN, "");

        return "";

    }


    /**
     * Returns the stored version record. A missing key, or JSON that can't be converted, yields a
     * new ReturnVersao with its defaults instead of an exception.
     */
    public ReturnVersao getVersao(){
        SharedPreferences sp = getSharedPreferences(USER_PREF, MODE_PRIVATE);

        if (sp.contains(VERSAO_PREF)) {
            String json_text = sp.getString(VERSAO_PREF, "");

            try {
                return (ReturnVersao) Funcoes.convertJsonStringToObject(json_text, ReturnVersao.class);
            } catch (Exception e) {
                return new ReturnVersao();
            }

        } else {
            return new ReturnVersao();
        }
    }

    /**
     * Stored as JSON so getVersao can rebuild it, and the write is synchronous through commit.
     */
    public void setVersao( ReturnVersao versao){
        SharedPreferences sp = getSharedPreferences(USER_PREF,MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(VERSAO_PREF, Funcoes.convertObjectToJsonString(versao));
        edit.commit();
    }

    /**
     * Builds the record describing this build with fixed field values. It is not read from
     * preferences.
     */
    public ReturnVersao novaVersao() {
        ReturnVersao versao = new ReturnVersao();
        versao.plataforma = "Android";
        versao.versao = "1.3.0";
        versao.status = 1;
        versao.mensagem = "";

        return versao;
    }


    /**
     * True when either the GPS or the network provider is on.
     */
    protected boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
        );
    }

    // method to get the location
    @SuppressLint("MissingPermission")
    protected void getLastLocation( OnCompleteListener<Location> listener ) {
        // When location is off, the user is sent to the system location settings and the listener
        // is never called.
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);

        // check if location is enabled
        if (isLocationEnabled()) {


            // The listener gets the task as it is. Its result can be null when the device has no
            // last known location.
            client.getLastLocation().addOnCompleteListener(listener);

        } else {

            Toast.makeText(this, "Ative a Localização", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);

        }
    }


    /**
     * One request code covers the whole group below, and onRequestPermissionsResult answers only
     * this code.
     */
    public static final int REQUEST_PERMISSION_CAMERA_CARTAO_CODE = 1001;
    /**
     * All four permissions are requested together, though a grant of only the first two counts as
     * success.
     */
    String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,  Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Only the latest caller's callback is kept, so a second request before the first answer
     * replaces it.
     */
    public CallBackPermission callBackPermission;
    public  interface CallBackPermission {
        void sucesso();
        void erro();
    }

    /**
     * Calls sucesso at once when all four permissions are already held, and otherwise the answer
     * comes later through onRequestPermissionsResult.
     */
    public void verificaPermissoes(CallBackPermission call){
        this.callBackPermission = call;

        if (!possuiPermissoes(getApplicationContext())) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSION_CAMERA_CARTAO_CODE);
        }else
            callBackPermission.sucesso();
    }

    /**
     * Needs all four grants, which is stricter than the result handler. Example: camera and
     * storage granted with location denied makes this false, so verificaPermissoes asks again, yet
     * the answer to that request calls sucesso.
     */
    public static boolean possuiPermissoes(Context context) {
        boolean permissaoCamera = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean permissaoEscritaArmazenamento = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean permissaoLocalizacaoAproximada = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean permissaoLocalizacaoPrecisa = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return permissaoCamera && permissaoEscritaArmazenamento && permissaoLocalizacaoAproximada && permissaoLocalizacaoPrecisa;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA_CARTAO_CODE:
                // only camera and storage are required for success
                boolean permissaoCamera = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean permissaoEscritaArmazenamento = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                // An empty result array, such as when the request is interrupted, is answered with
                // erro.
                if (grantResults.length > 0) {
                    int i = 0;
                    for (int result : grantResults) {
                        // permissions and grantResults are matched by index, so i must advance
                        // once for each result.
                        if (result == PackageManager.PERMISSION_GRANTED && permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissaoEscritaArmazenamento = true;
                        }
                        if (result == PackageManager.PERMISSION_GRANTED && permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            permissaoCamera = true;
                        }
                        i++;
                    }

                    if (permissaoEscritaArmazenamento && permissaoCamera) {
                        callBackPermission.sucesso();
                    } else {
                        callBackPermission.erro();
                    }


                } else {

                    callBackPermission.erro();
                }
        }
    }


    /**
     * Fills metadispositivo asynchronously from the last known location. If getResult throws, for
     * example on a failed task, the metadata is built with a null location instead.
     */
    public void atualizametadataDispositivo(){
        getLastLocation(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                try {
                    Location location =  task.getResult();
                    metadispositivo = Funcoes.getMetaData(location);

                } catch (Exception e) {
                    e.printStackTrace();
                    metadispositivo = Funcoes.getMetaData(null);
                }


            }
        });
    }


}
