/*
 * Shows a web page in a WebView with JavaScript and DOM storage on, loads a start URL built from
 * query parameters, and inspects each URL the page then navigates to. Navigation URLs are parsed
 * into query pairs, and submit=cancel, status, and lcid with refresh_token are reported to the
 * hosting Activity through Callback. The callback is taken from the Activity in onAttach and
 * cleared in onDetach, so URLs seen while detached reach no one. onCreateView must run before
 * loadUrlWithParams, because the WebView exists only once it has been inflated.
 */
package com.minonia.android.web.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minonia.common.components.android.web.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebFragment extends Fragment implements Constants {

    static final String TAG = WebFragment.class.getSimpleName();

    /**
     * Set only between onAttach and onDetach; every use checks it for null first.
     */
    Callback callback = null;

    private WebView webView;
    private WebViewClient webViewClient;

    public interface Callback {
        public boolean onWebCancel();

        public boolean onAuthResult(String lcid, String refreshToken);

        public boolean onStatus(String statusCode);

        public boolean onSslError(SslErrorHandler handler, SslError error);
    }

    public WebFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) root.findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL
        // itself, so when handleUrl returns true the page stays where it is; a false result lets
        // the navigation go ahead.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callback != null) {
                    Callback current = callback;
                }
                return handleUrl(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // When there is no callback, or it returns false, the default handling runs, which
                // cancels the load; a callback that returns true owns the handler and must proceed
                // or cancel itself.
                if (callback == null || !callback.onSslError(handler, error))
                    super.onReceivedSslError(view, handler, error);
            }
        };

        webView.setWebViewClient(webViewClient);

        return root;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An Activity that does not implement Callback fails here, with a message naming it.
            this.callback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public final void loadUrlWithParams(String url, String redirectUrl, String appId, String lang, String device_id, String device_make, String device_model, String os, String osv) {
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        sb.append("redirect_url");
        sb.append("=");
        try {
            sb.append(URLEncoder.encode(redirectUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        Utils.appendParam(sb, "application_id", appId);
        Utils.appendParam(sb, "language", lang);
        Utils.appendParam(sb, "udid", device_id);
        Utils.appendParam(sb, "make", device_make);
        Utils.appendParam(sb, "model", device_model);
        Utils.appendParam(sb, "os", os);
        Utils.appendParam(sb, "osv", osv);
        url = sb.toString();
        Object array[] = {url};

        webView.loadUrl(url);
    }

    /**
     * Any URL that java.net.URI cannot parse, or any exception thrown while the callbacks run,
     * yields false, so the WebView simply loads it.
     */
    final boolean handleUrl(final WebView view, final String url) {
        Object array[] = {url};
        try {
            List<NameValuePair> pairs = URLEncodedUtils.parse(new URI(url), (String) null);
            boolean result = false;
            if (pairs != null) {
                result = processParams(view, url, pairs);
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The result is that of the last recognised pair in URL order, and a submit pair resets it to
     * false. Example: "?status=ok&submit=cancel" calls onStatus("ok"), then onWebCancel, and
     * returns false whatever onStatus returned. An lcid pair triggers a scan of all pairs in which
     * the last lcid and refresh_token values win, and a URL with two lcid pairs calls onAuthResult
     * twice.
     */
    private boolean processParams(final WebView view, final String url, List<NameValuePair> pairs) {
        boolean result = false;
        for (NameValuePair pair : pairs) {
            if (pair.getName().compareToIgnoreCase("submit") == 0) {
                result = false;
                if (pair.getValue().compareToIgnoreCase("cancel") == 0) {
                    if (callback != null) {
                        callback.onWebCancel();
                    }
                }
            } else if (pair.getName().compareToIgnoreCase("status") == 0) {

                String value = pair.getValue();

                result = false;
                if (callback != null) {
                    result = callback.onStatus(value);
                }
            } else if (pair.getName().compareToIgnoreCase("lcid") == 0) {
                String lcid = null;
                String refreshToken = null;
                for (NameValuePair param : pairs) {
                    if (param.getName().compareToIgnoreCase("lcid") == 0) {
                        lcid = param.getValue();
                    } else if (param.getName().compareToIgnoreCase("refresh_token") == 0) {
                        refreshToken = param.getValue();
                    }
                }
                result = false;
                if (callback != null) {
                    result = callback.onAuthResult(lcid, refreshToken);
                }
            }
        }
        return result;
    }
}
