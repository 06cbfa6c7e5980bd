package br.gov.garlatro.idestudantil;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import br.gov.garlatro.idestudantil.entity.Token;

/**
 * The app's Application: reached by every screen and repository through getInstance(). It holds
 * in memory the signed-in user's token and the sign-in code that is traded for it.
 */
public class IdEstudantilApp extends Application {

    private static IdEstudantilApp instance;

    private Token token;
    private String code;

    public static IdEstudantilApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Firebase reads its settings (values/firebase.xml) here, as its init provider does on a phone.
        FirebaseApp.initializeApp(this);
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
