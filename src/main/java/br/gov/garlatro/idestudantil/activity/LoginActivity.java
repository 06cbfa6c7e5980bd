/*
 * Drives sign-in for the app. When the device is online, a tap on the login button asks
 * TokenRepository for a login URL and opens it in WebLoginActivity for a result. The "code" extra
 * it returns is then exchanged for a server token. On success the stored token is deleted first,
 * and only inside the delete callback is the new token inserted, set on the application object and
 * SplashScreen opened. Every failure path hides the progress bar, shows the login button again and
 * shows a toast.
 */
package br.gov.garlatro.idestudantil.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import br.gov.garlatro.idestudantil.IdEstudantilApp;
import br.gov.garlatro.idestudantil.R;
import br.gov.garlatro.idestudantil.entity.Token;
import br.gov.garlatro.idestudantil.repository.TokenRepository;
import br.gov.garlatro.idestudantil.service.response.idestudantil.ReturnData;
import br.gov.garlatro.idestudantil.util.Funcoes;

public class LoginActivity extends BaseActivity {

  /**
   * Request code that ties the WebLoginActivity result back to onActivityResult; results with any
   * other request code are ignored there.
   */
  private static final int REQUEST_LOGIN = 1001;

  ProgressBar loadding;
  AppCompatImageView buttomLogin;
  AppCompatImageView bt_revertutorial;
  /**
   * Holds the last login URL returned by the server; it stays empty until the first successful
   * reply.
   */
  String urlGovbr = "";

  TokenRepository.CallBackService callbackurlgovbr, callbacktoken;
  TokenRepository.CallBackDAO callbackDelete;
  /**
   * Built from the server reply in callbacktoken and kept here so that callbackDelete can insert
   * it once the old stored token is gone.
   */
  Token token;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    buttomLogin = findViewById(R.id.buttomLogin);
    bt_revertutorial = findViewById(R.id.buttomOnboard);

    loadding = findViewById(R.id.loadding);

    // The screen starts with the button shown and the spinner hidden; each request swaps these,
    // and each failure path swaps them back.
    loadding.setVisibility(View.GONE);
    buttomLogin.setVisibility(View.VISIBLE);

    buttomLogin.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The connectivity check runs before any network call, so an offline tap only shows a
        // message and leaves the button in place.
        if (!Funcoes.isOnline(getActivity())) {
          toast(getString(R.string.error_internet_connection));
        } else {
          getUrlGovBr();
        }
      }
    });
    bt_revertutorial.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goTo(OnboardActivity.class);
      }
    });

    callbackurlgovbr = new TokenRepository.CallBackService() {
      @Override
      public void onSuccess(final ReturnData returnData) {
        // The view changes and startActivityForResult are posted with runOnUiThread, so this code
        // does not depend on the thread the repository calls back on.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            urlGovbr = returnData.getData();
            // abrindo url do site do gov.br
            Intent intent = new Intent(getApplicationContext(), WebLoginActivity.class);
            // The URL travels as the intent data, and the spinner stays visible until
            // onActivityResult handles the outcome.
            intent.setData(Uri.parse(urlGovbr));
            startActivityForResult(intent, REQUEST_LOGIN);


          }
        });
      }

      @Override
      public void onError(Exception e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadding.setVisibility(View.GONE);
            buttomLogin.setVisibility(View.VISIBLE);
            toast(getResources().getString(R.string.msg_erro_padrao));
          }
        });
      }
    };

    callbacktoken = new TokenRepository.CallBackService() {
      @Override
      public void onSuccess(final ReturnData returnData) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A reply with a non-empty error list counts as a failure even though onSuccess was
            // called, and only its first error is shown.
            if (returnData.getErrors().size() > 0) {
              toast(returnData.getErrors().get(0));
              loadding.setVisibility(View.GONE);
              buttomLogin.setVisibility(View.VISIBLE);
            } else {
              token = new Token(returnData.getData());
              token.setVarsToken();

              // callbackDelete is read here when the callback runs, by which time onCreate has
              // already assigned it further down.
              TokenRepository tokenRepository = TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil),
                      null,
                      callbackDelete);

              // The delete runs before the insert so the old stored token is replaced; the insert
              // happens in callbackDelete.onSuccess.
              tokenRepository.delete();
            }
          }
        });

      }

      @Override
      public void onError(Exception e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadding.setVisibility(View.GONE);
            buttomLogin.setVisibility(View.VISIBLE);
            toast(getResources().getString(R.string.msg_erro_padrao));
          }
        });
      }
    };

    callbackDelete = new TokenRepository.CallBackDAO() {
      @Override
      public void onSuccess(Token token) {
        TokenRepository tokenRepository = TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil),
                null, null);

        // This inserts the token from the activity field, not the callback parameter of the same
        // name.
        tokenRepository.insert(LoginActivity.this.token);
        IdEstudantilApp.getInstance().setToken(LoginActivity.this.token);
        // Finishing here keeps the back button from returning to the login screen.
        goTo(SplashScreen.class);
        finish();
      }

      @Override
      public void onError(Exception e) {
        loadding.setVisibility(View.GONE);
        buttomLogin.setVisibility(View.VISIBLE);
        toast(getResources().getString(R.string.msg_erro_padrao));
      }
    };
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_LOGIN) {
      if (resultCode == Activity.RESULT_OK) {
        // The spinner stays up during the token exchange; callbacktoken restores the button on any
        // error.
        loadding.setVisibility(View.VISIBLE);
        buttomLogin.setVisibility(View.GONE);
        // WebLoginActivity returns the authorization code in the "code" extra, and it is also
        // stored on the application object.
        String urlCode = data.getStringExtra("code");
        IdEstudantilApp.getInstance().setCode(urlCode);
        getServerToken();
      } else {
        loadding.setVisibility(View.GONE);
        buttomLogin.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each time the activity comes to the foreground, any stored token is deleted; both callback
    // outcomes are ignored.
    TokenRepository tokenRepository = TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil),
            null,
            new TokenRepository.CallBackDAO() {
              @Override
              public void onSuccess(Token token) {

              }

              @Override
              public void onError(Exception e) {

              }
            });
    tokenRepository.delete();

  }

  /**
   * metodo recupera a url para o sistema gov.br
   *
   */
  private void getUrlGovBr() {
    loadding.setVisibility(View.VISIBLE);
    buttomLogin.setVisibility(View.GONE);
    TokenRepository tokenRepository = TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil),
            callbackurlgovbr,
            null);

    tokenRepository.getURLGovBR();

  }


  /**
   * metodo recupera o token do servidor para uso.
   */
  private void getServerToken() {
    TokenRepository tokenRepository = TokenRepository.getInstance(IdEstudantilApp.getInstance(), getResources().getString(R.string.end_point_id_estudantil),
            callbacktoken,
            null);
    // getFBTokenId() comes from BaseActivity and is sent with the request; the code was stored on
    // the application object just before this call.
    tokenRepository.getServerToken(getFBTokenId());
  }
}
