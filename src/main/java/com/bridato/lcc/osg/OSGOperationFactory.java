/*
 * Creates upload and download operations that share one RESTDispatcher and HttpUtils, and holds
 * the auth token and session id they read. Configuration is consulted on each call: defaultServer
 * for requests and bufferSize for copy buffers. handleFailure turns REST failures into LCCCallback
 * failures, parsing an OSG error body into Errors when the response declares the OSG type, and
 * findHeader is the header lookup used here and by DownloadOperation.
 */
package com.bridato.lcc.osg;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class OSGOperationFactory {

    String authToken;
    String sessionId;
    private static final String[] acceptTypes = { "application/vnd.bridato.object-1.0+json" };
    private Configuration configuration;
    private Platform platform;
    private Log log;
    HttpUtils httpUtils;
    RESTDispatcher dispatcher;

    /**
     * The dispatcher gets an OSGObject prototype, the Errors class and the single accept type.
     * authToken and sessionId start null, and DownloadOperation reads them when it runs, so the
     * setters should be called first.
     */
    public OSGOperationFactory(Platform platform, Configuration configuration, String authToken, String msisdn) {
        this.configuration = configuration;
        this.platform = platform;
        this.log = platform.getLog();
        log.a("OSGOperationFactory", "OSGOperationFactory constructor");
        HttpManager httpManager = this.platform.getHttpManager();
        LCCObject[] tmp = { new OSGObject() };
        this.dispatcher = new RESTDispatcher(httpManager, tmp, new Errors().getClass(), null, acceptTypes,
                "http://osg.vendor.example/ns/1.0", this.log);
        this.httpUtils = new HttpUtils(this.platform);
        this.authToken = null;
        this.sessionId = null;
    }

    public final void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    
    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public final String getAuthToken(){
        return authToken;
    }

    public final String getSessionId(){
        return sessionId;
    }
    
    static String getAcceptType() {
        return acceptTypes[0];
    }

    final String getDefaultServer() {
        return this.configuration.getValue("defaultServer");
    }

    /**
     * Parsed on every create call; a missing or non-numeric bufferSize setting throws
     * NumberFormatException out of createUploadOperation or createDownloadOperation.
     */
    private int getBufferSize() {
        return Integer.parseInt(this.configuration.getValue("bufferSize"));
    }

    public final UploadOperation createUploadOperation(String contentToken, String filePath, Boolean overwrite, Object payload,
            LCCCallback callback) {
        return new UploadOperation(this, contentToken, filePath, overwrite, getBufferSize(), -1, false, payload, callback, this.dispatcher,
                this.httpUtils, this.platform);
    }

    public final DownloadOperation createDownloadOperation(String contentToken, String filePath, Object payload, LCCCallback callback) {
        return new DownloadOperation(this, contentToken, filePath, getBufferSize(), payload, callback, this.dispatcher,
                this.httpUtils, this.platform);
    }

    /**
     * Failures that are not RESTException are only mapped. A RESTException body is parsed only
     * when Content-Type starts with the accept type: that type followed by a charset parameter
     * qualifies, application/json does not. A parsed body becomes a new RESTException with the
     * same status and headers plus the Errors; an absent or empty body reports the original
     * failure, and a parse error reports that error instead.
     */
    final void handleFailure(Throwable failure, LCCCallback callback) {
        if (failure instanceof RESTException) {
            RESTException restException = (RESTException) failure;
            InputStream is = restException.getInputStream();
            KeyValuePair[] headers = restException.getHeaders();
            String ct = findHeader(headers, "Content-Type");
            // Without the OSG type, the stream is passed on unread and not closed here, inside a
            // new RESTException with no Errors.
            if (ct == null || !ct.startsWith(acceptTypes[0])) {
                callback.onFailure(ThrowableMapper.a(new RESTException(restException.getStatusCode(), headers,
                        null, is, null)));
                return;
            }
            try {
                if (is != null) {
                    String json = OSGJSONConvertor.readStream(is);
                    if (json != null && !json.equals("")) {
                        JSONObject jsErrs = new JSONObject(json);
                        Errors errors = OSGJSONConvertor.parseErrors(jsErrs);
                        callback.onFailure(ThrowableMapper.a(new RESTException(restException.getStatusCode(), headers,
                                errors, null, null)));
                    } else {
                        callback.onFailure(ThrowableMapper.a(failure));
                    }
                } else {
                    // Failure, but no errors returned in inputStream.
                    callback.onFailure(ThrowableMapper.a(failure));
                }
            } catch (Throwable e) {
                callback.onFailure(ThrowableMapper.a(e));
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            callback.onFailure(ThrowableMapper.a(failure));
        }
    }

    /**
     * Linear scan comparing name, ignoring case, with each pair's a(); it returns b() of the first
     * match or null when none matches, so Content-Length and content-length find the same entry.
     */
    static String findHeader(KeyValuePair[] headers, String name) {
        for (int i = 0; i < headers.length; i++) {
            KeyValuePair kvp = headers[i];
            if (kvp.a().equalsIgnoreCase(name)) {
                return kvp.b();
            }
        }
        return null;
    }

}
