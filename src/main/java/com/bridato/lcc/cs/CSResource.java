package com.bridato.lcc.cs;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Common part of the cloud-share resource classes: one path template under the server prefix, its
 * template values, and the signed requests built on it. Parameters are sent by the platform in the
 * query string, or form-encoded as the body of a POST or PUT that has no other body; an optional
 * Accept-Language header goes with them. The token goes to the dispatcher, which sends it in the
 * configured Authorization header.
 */
public abstract class CSResource {

    private final RESTDispatcher _restDispatcher;
    private final HttpUtils _httpUtils;
    private final String _uriPrefix;
    private final String _apiKey;
    private final String _secret;
    private final String _path;
    private final Hashtable _templateAndMatrixParameterValues = new Hashtable();

    protected CSResource(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String path) {
        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _uriPrefix = uriPrefix;
        _apiKey = apiKey;
        _secret = secret;
        _path = path;
    }

    /** Fills the path template "{name}"; a null value leaves the template as it is. */
    protected final void putTemplateValue(String name, String value) {
        if (value != null) {
            _templateAndMatrixParameterValues.put(name, value);
        }
    }

    /** Adds one parameter when its value is not null. */
    protected static void addParameter(Vector parameters, String name, String value) {
        if (value != null) {
            parameters.addElement(new KeyValuePair(name, value));
        }
    }

    /** Adds one parameter of the given name per non-null entry. */
    protected static void addParameters(Vector parameters, String name, String[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; ++i) {
                addParameter(parameters, name, values[i]);
            }
        }
    }

    protected final RESTOperation get(boolean useCaches, Object caller, RESTCallback callback, String token, String subPath, Vector parameters, String acceptLanguage, String accept) {
        KeyValuePair[] params = toArray(parameters);
        String uri = buildUri(subPath);
        return _restDispatcher.get(useCaches, params, uri, headers("GET", uri, params, acceptLanguage), accept, token, caller, callback);
    }

    protected final RESTOperation post(boolean useCaches, Object caller, RESTCallback callback, String token, String subPath, Vector parameters, String acceptLanguage, String accept) {
        KeyValuePair[] params = toArray(parameters);
        String uri = buildUri(subPath);
        return _restDispatcher.post(useCaches, params, uri, headers("POST", uri, params, acceptLanguage), accept, token, caller, callback);
    }

    /** POST of a model object, serialized as XML of the accepted type. */
    protected final RESTOperation post(boolean useCaches, Object caller, RESTCallback callback, String token, String subPath, LCCObject body, String accept) {
        String uri = buildUri(subPath);
        return _restDispatcher.post(useCaches, body, null, uri, headers("POST", uri, null, null), accept, token, caller, callback);
    }

    protected final RESTOperation put(boolean useCaches, Object caller, RESTCallback callback, String token, String subPath, Vector parameters, String accept) {
        KeyValuePair[] params = toArray(parameters);
        String uri = buildUri(subPath);
        return _restDispatcher.put(useCaches, params, uri, headers("PUT", uri, params, null), accept, token, caller, callback);
    }

    protected final RESTOperation delete(boolean useCaches, Object caller, RESTCallback callback, String token, String subPath, Vector parameters, String accept) {
        KeyValuePair[] params = toArray(parameters);
        String uri = buildUri(subPath);
        return _restDispatcher.delete(useCaches, params, uri, headers("DELETE", uri, params, null), accept, token, caller, callback);
    }

    private String buildUri(String subPath) {
        UriBuilder uriBuilder = new UriBuilder(_httpUtils);
        uriBuilder.addPathSegment(_uriPrefix);
        uriBuilder.addPathSegment(_path);
        if (subPath != null) {
            uriBuilder.addPathSegment(subPath);
        }
        return uriBuilder.buildUri(_templateAndMatrixParameterValues, null);
    }

    private KeyValuePair[] headers(String method, String uri, KeyValuePair[] params, String acceptLanguage) {
        Vector headers = new Vector();
        // Signed over the URI and the parameters; no header when there is no api key.
        String authorization = _httpUtils.createAuthHeader(method, uri, params, _apiKey, _secret);
        if (authorization != null) {
            headers.addElement(new KeyValuePair("Authorization", authorization));
        }
        if (acceptLanguage != null) {
            headers.addElement(new KeyValuePair("Accept-Language", acceptLanguage));
        }
        return toArray(headers);
    }

    private static KeyValuePair[] toArray(Vector pairs) {
        if (pairs == null || pairs.size() == 0) {
            return null;
        }
        KeyValuePair[] array = new KeyValuePair[pairs.size()];
        pairs.copyInto(array);
        return array;
    }
}
