/*
 * Gives authenticated access to the files of one user's repository: get reads metadata for a list
 * of paths, post uploads a Files model, and delete removes paths. The constructor fixes the path
 * template and its repository and user values. Each call builds the URI from them, gathers
 * non-null arguments as query pairs and optional headers, and obtains an authorization value from
 * HttpUtils. It then returns the RESTOperation from the matching dispatcher method. post differs
 * by folding its pairs into the URI and sending the model as the body.
 */
package com.bridato.lcc.dv.user.useruid.repository.repository;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.dv.model.Files;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class representing the {server}/user/{userUid}/repository/{repository}/file resource: the files
 * of a repository.
 */
public class File {

    private RESTDispatcher   _restDispatcher;
    private HttpUtils        _httpUtils;
    private String           _apiKey;
    private String           _secret;
    private UriBuilder       _uriBuilder;
    /**
     * Written only in the constructor and read by each call, so all three methods use the same
     * repository and user values.
     */
    private Hashtable        _templateAndMatrixParameterValues;

    public File(RESTDispatcher restDispatcher, HttpUtils httpUtils, String uriPrefix, String apiKey, String secret, String repositoryName, String userUid) {

        _restDispatcher = restDispatcher;
        _httpUtils = httpUtils;
        _apiKey = apiKey;
        _secret = secret;
        _uriBuilder = new UriBuilder(httpUtils);
        _uriBuilder.addPathSegment(uriPrefix);
        _uriBuilder.addPathSegment("user/{userUid}/repository/{repository}/file");
        _templateAndMatrixParameterValues = new Hashtable();
        // A null argument is left out, as Hashtable.put throws on null values.
        if (repositoryName != null) _templateAndMatrixParameterValues.put("repository", repositoryName);
        if (userUid != null) _templateAndMatrixParameterValues.put("userUid", userUid);

    }

    /**
     * GET the metadata of the files at the given paths, each sent as one "path" parameter (a
     * files reply, or a file reply for one path).
     */
    public RESTOperation get(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String[]       path,
       String         showDeleted,
       String         baseline,
       String         X_Http_Method_Override,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Several paths become repeated path pairs in array order, with nulls skipped: {"/a",
        // null, "/b"} yields path=/a, path=/b.
        if (path != null) {
            for (int i = 0; i < path.length; ++i) {
                if (path[i] != null) parameters.addElement(new KeyValuePair("path", path[i]));
            }
        }
        // showDeleted and baseline follow the paths, so pair order is paths, then showDeleted,
        // then baseline.
        if (showDeleted != null) parameters.addElement(new KeyValuePair("showDeleted", showDeleted));
        if (baseline != null) parameters.addElement(new KeyValuePair("baseline", baseline));
        if (X_Http_Method_Override != null) extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // The authorization value is derived from GET, the URI without the query, and the pairs,
        // which the dispatcher then sends with it.
        String authorization = _httpUtils.createAuthHeader("GET", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.get(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

    /**
     * POST new files given as a files model.
     */
    public RESTOperation post(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       Files          files,
       String         X_Http_Method_Override,
       String         baselines,
       String         versions,
       String         verify,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // These options go to the query string rather than the body, since the body is the Files
        // model.
        if (baselines != null) parameters.addElement(new KeyValuePair("baselines", baselines));
        if (versions != null) parameters.addElement(new KeyValuePair("versions", versions));
        if (verify != null) parameters.addElement(new KeyValuePair("verify", verify));
        if (X_Http_Method_Override != null) extraHeaders.addElement(new KeyValuePair("x-http-method-override", X_Http_Method_Override));

        // Null when no option is set, and then the URI holds only the path.
        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        // The query parameters are part of the URI, since a POST without a body would send them as a form.
        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, inputParameters);
        // Cleared after folding, so the pairs are not sent a second time. For example, baselines=1
        // and verify=true end up only in the query string.
        inputParameters = null;

        // Null parameters here, because the pairs already sit in the URI the authorization value
        // is derived from.
        String authorization = _httpUtils.createAuthHeader("POST", uri, null, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // The override header, if given, comes before Authorization. With neither, null is passed.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        // The body is sent with the Accept type as its Content-Type, and the reply is expected in
        // that type too; the token goes to the platform's authorization header.
        return _restDispatcher.post(useCaches, files, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

    /**
     * DELETE the files at the given paths, each sent as one "path" parameter.
     */
    public RESTOperation delete(
       boolean        useCaches,
       Object         caller,
       RESTCallback   callback,
       String         token,
       String[]       path,
       String         purge,
       String         Accept)
    {

        Vector parameters = new Vector();

        Vector extraHeaders = new Vector();

        // Each non-null path becomes a separate pair. purge, if set, follows the last one.
        if (path != null) {
            for (int i = 0; i < path.length; ++i) {
                if (path[i] != null) parameters.addElement(new KeyValuePair("path", path[i]));
            }
        }
        if (purge != null) parameters.addElement(new KeyValuePair("purge", purge));

        KeyValuePair[] inputParameters = null;
        if (parameters.size() > 0) {
            inputParameters = new KeyValuePair[parameters.size()];
            parameters.copyInto(inputParameters);
        }

        String uri = _uriBuilder.buildUri(_templateAndMatrixParameterValues, null);

        // Unlike post, delete keeps the pairs apart from the URI and gives the same array to
        // createAuthHeader and to the dispatcher.
        String authorization = _httpUtils.createAuthHeader("DELETE", uri, inputParameters, _apiKey, _secret);
        if (authorization != null) extraHeaders.addElement(new KeyValuePair("Authorization", authorization));

        // No override header is taken here, so only Authorization can appear.
        KeyValuePair[] requestHeaders = null;
        if (extraHeaders.size() > 0) {
            requestHeaders = new KeyValuePair[extraHeaders.size()];
            extraHeaders.copyInto(requestHeaders);
        }

        return _restDispatcher.delete(useCaches, inputParameters, uri, requestHeaders, Accept, token, caller, callback);
    }

}
