package br.gov.garlatro.idestudantil.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the sign-in page (the intent's URL) in a WebView. When the page sends the browser to an
 * address that carries a code, the code goes back to LoginActivity as the "code" extra.
 */
public class WebLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String code = Uri.parse(url).getQueryParameter("code");
                if (code == null) {
                    return false;
                }
                setResult(RESULT_OK, new Intent().putExtra("code", code));
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getDataString());
    }
}
