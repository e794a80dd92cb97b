package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the app. The page address and the screen title come from the fragment
 * arguments, or else from the hosting activity's intent (EXTRA_URL, EXTRA_TITLE). A page that
 * sends the browser to an address ending in REDIRECT_PATH (the app's own scheme) is done: the
 * hosting activity closes.
 */
public class WebViewFragment extends Fragment {

    public static final String EXTRA_TITLE = "web_view_title";

    public static final String EXTRA_URL = "web_view_url";

    /**
     * Path of the address a web flow redirects to when it is finished ("<scheme>://" + this).
     */
    public static final String REDIRECT_PATH = "webview_redirect";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isRedirect(url)) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return true;
                }
                return false;
            }
        });
        String title = getValue(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title) && getActivity() != null) {
            getActivity().setTitle(title);
        }
        String url = getValue(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    static boolean isRedirect(String url) {
        if (url == null) {
            return false;
        }
        int schemeEnd = url.indexOf("://");
        return schemeEnd >= 0 && url.startsWith(REDIRECT_PATH, schemeEnd + 3);
    }

    private String getValue(String key) {
        Bundle args = getArguments();
        if (args != null && args.getString(key) != null) {
            return args.getString(key);
        }
        Activity activity = getActivity();
        return activity != null && activity.getIntent() != null ? activity.getIntent().getStringExtra(key) : null;
    }
}
