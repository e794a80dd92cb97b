package com.bridato.syncdrive.android.ui.nab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridato.syncdrive.android.ui.R;

/**
 * The sign-in page of the Google contacts link, in a web view (extra GOOGLE_LOGIN_URL). When the
 * page sends the browser back to the app (a URL of the app's own scheme, the package name) the
 * link is made: the screen ends with RESULT_OK and that URL as its data; back ends it with
 * RESULT_CANCELED.
 */
public class GoogleAuthLogin extends Activity {

    public static final String EXTRA_URL = "GOOGLE_LOGIN_URL";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_auth_login);
        setResult(RESULT_CANCELED);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        WebView webView = (WebView) findViewById(R.id.google_auth_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadedUrl) {
                return handleRedirect(loadedUrl);
            }
        });
        webView.loadUrl(url);
    }

    final boolean handleRedirect(String url) {
        if (url != null && url.startsWith(getPackageName() + "://")) {
            setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
            finish();
            return true;
        }
        return false;
    }
}
