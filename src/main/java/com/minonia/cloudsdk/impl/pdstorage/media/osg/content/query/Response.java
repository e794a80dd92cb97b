/*
 * Sends an authenticated POST of challenge answers to a per-user content response path, with the
 * answers written by hand into a JSON body. Each call resolves the URL from the template and signs
 * it without query pairs. It then builds the body from every ContentChallengeResponse's
 * encryptedToken and answer, records the body's byte count and dispatches. The URL and byte count
 * from the latest call stay in fields for the two getters.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.content.query;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponses;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class Response {

    private String _targetUrl;
    /**
     * Byte length of the last body sent, in the platform default encoding; 0 before any call.
     */
    private long _numBytesSent;

    private final RESTDispatcher _restDispatcher;
    private final HttpUtils _httpUtils;
    private final String _apiKey;
    private final String _secret;
    private final UriBuilder _uriBuilder;
    private final Hashtable _templateAndMatrixParameterValues;
    private final Log _log;

    public Response(Log log, RESTDispatcher restDispatcher, HttpUtils httpUtils, String contextRoot, String apiKey, String secret, String userUid) {
        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(contextRoot);
        _uriBuilder.addPathSegment("user/{userUid}/content/response");
        _templateAndMatrixParameterValues = new Hashtable();
        _templateAndMatrixParameterValues.put("userUid", userUid);
        _log = log;
    }

    public String getTargetUrl() { return _targetUrl; }

    public long getNumBytesSent() { return _numBytesSent; }

    public RESTOperation postAsContents(boolean async, Object syncToken, RESTCallback callback, String mimeType, ContentChallengeResponses contentChallengeResponses, String tokenType) {
        /*
         * Vector of the query string parameters
         */
        Vector vecQueryPairs = new Vector();

        Vector vecRequestHeaders = new Vector();

        // No query parameters are ever added, so queryPairs is null here and the request is signed
        // without them.
        KeyValuePair [] queryPairs = null;
        if (vecQueryPairs.size() > 0) {
            queryPairs = new KeyValuePair[vecQueryPairs.size()];
            for(int i=0; i < vecQueryPairs.size(); i++) {
                queryPairs[i] = ((KeyValuePair)vecQueryPairs.elementAt(i));
            }
        }

        _targetUrl = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
        // The signature covers the method, URL and null query pairs; the JSON body is built later
        // and is not passed to the signer.
        String authHeader = _httpUtils.createAuthHeader("POST", _targetUrl, queryPairs, _apiKey, _secret);
        if (authHeader != null) {
            vecRequestHeaders.addElement(new KeyValuePair("Authorization", authHeader));
        }

        KeyValuePair [] requestHeaders = null;
        if (vecRequestHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[vecRequestHeaders.size()];
            for(int i=0; i < vecRequestHeaders.size(); i++) {
                requestHeaders[i] = ((KeyValuePair)vecRequestHeaders.elementAt(i));
            }
        }

        /*
         * create a JSON string that represents the request body.
         */
        String JSONContent = "";
        {
            JSONContent += "{";
        }
        JSONContent += "\n  ";

        {
            {
                // With one entry of token "t" and answer "a", the finished body is {, newline, two
                // spaces, "contentChallengeResponses":[, newline, four spaces, {, then
                // "encryptedToken":"t", and "answer":"a" each on its own line, then the closing },
                // ] and } lines.
                JSONContent += "\"contentChallengeResponses\":[";
                // An empty list produces an empty JSON array; a null contentChallengeResponses
                // argument throws NullPointerException here.
                for (int i = 0; i < contentChallengeResponses.getContentChallengeResponseList().size(); i++) {
                    ContentChallengeResponse res = (ContentChallengeResponse)contentChallengeResponses.getContentChallengeResponseList().get(i);
                    // A comma goes before every element except the first, so the array has no
                    // trailing comma.
                    if (i > 0) {
                        JSONContent += ",";
                    }
                    JSONContent += "\n    {";

                    JSONContent += "\n      ";
                    // JSONObject.quote wraps the value in double quotes and escapes quotes,
                    // backslashes and control characters, which keeps the hand-built JSON valid.
                    JSONContent += "\"encryptedToken\":" + JSONObject.quote(res.getEncryptedToken()) + ",";
                    JSONContent += "\n      ";
                    JSONContent += "\"answer\":" + JSONObject.quote(res.getAnswer());

                    JSONContent += "\n    }";
                }
            }
            JSONContent += "\n  ]";
        }
        JSONContent += "\n}";
        // This uses the same default-charset getBytes as the dispatch call below, so the recorded
        // count matches the bytes handed to the dispatcher.
        _numBytesSent = JSONContent.getBytes().length;

        // This post overload takes the body bytes ahead of the query pairs, unlike the query-only
        // overload used for query requests.
        return _restDispatcher.post(async, JSONContent.getBytes(), null, queryPairs, _targetUrl, requestHeaders, tokenType, mimeType, syncToken, callback);
    }

}
