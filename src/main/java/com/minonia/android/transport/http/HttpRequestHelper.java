package com.minonia.android.transport.http;

import com.minonia.auth.AuthenticationStorage;
import com.minonia.util.Log;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

/**
 * Looks at each response: when the server answers 401 or 403 to a request that carried a token in
 * its Authorization header, that token is marked as used in the AuthenticationStorage, so the next
 * token fetch gets a new one instead of returning it again.
 */
public class HttpRequestHelper {

    static final String TAG = "HttpRequestHelper";

    private final Log log;
    private final AuthenticationStorage authenticationStorage;

    public HttpRequestHelper(Log log, AuthenticationStorage authenticationStorage) {
        this.log = log;
        this.authenticationStorage = authenticationStorage;
    }

    public void processResponse(org.apache.http.HttpRequest request, HttpResponse response) {
        if (request == null || response == null) {
            return;
        }
        StatusLine statusLine = response.getStatusLine();
        if (statusLine == null) {
            return;
        }
        int statusCode = statusLine.getStatusCode();
        if (statusCode == HttpStatus.SC_UNAUTHORIZED || statusCode == HttpStatus.SC_FORBIDDEN) {
            Header header = request.getFirstHeader("Authorization");
            if (header != null && header.getValue() != null) {
                Matcher matcher = AuthenticationStorage.TOKEN_PATTERN.matcher(header.getValue());
                if (matcher.find() && matcher.group(1).length() > 0) {
                    log.w(TAG, "Authentication error, statusCode: ", statusCode, ", marking the token as used");
                    authenticationStorage.addRecentToken(matcher.group(1));
                }
            }
        }
    }
}
