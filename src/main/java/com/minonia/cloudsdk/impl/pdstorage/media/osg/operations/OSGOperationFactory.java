/*
 * Builds upload, download and metadata-fetch operations for an object storage service, and gives
 * all of them one shared REST dispatcher, HTTP helper and platform, plus the current user uid and
 * token. The token and uid can be changed through the setters. Object-get operations read them
 * only when they run, so a change also affects such operations that were created earlier but have
 * not run yet. For a metadata fetch, the REST callback wrapper sends success to parseMetadata,
 * which turns the JSON body into a response. It sends failure to handleError, which tries to read
 * a JSON error body before reporting to the caller. The buffer size and default server are read
 * from configuration on each call.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.lcc.osg.user.useruid.objects.ct.contenttoken.Metadata;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OSGJSONConvertor;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class OSGOperationFactory {
    private static final String TAG = "OSGOperationFactory";
    /**
     * Holds a single media type. Its first element is both the Accept header value and the prefix
     * that handleError matches the error Content-Type against.
     */
    private static final String[] JSON_TYPES = new String[]{"application/vnd.bridato.object-1.0+json"};
    private final Configuration _config;
    final RESTDispatcher _responseHandler;
    final HttpUtils _httpUtils;
    private final Log _log;
    private final Platform _platform;
    public static final String OSG_CONFIG_DEFAULT_SERVER = "defaultServer";
    public static final String OSG_CONFIG_BUFFER_SIZE = "bufferSize";
    /**
     * These fields are not final because the setters can replace them. Object-get operations read
     * them at run time, not at creation.
     */
    String _token;
    String _userUid;

    public OSGOperationFactory(Platform platform, Configuration config, String userUid, String token) {
        this._config = config;
        this._platform = platform;
        this._log = this._platform.getLog();
        this._log.debug("OSGOperationFactory", "OSGOperationFactory constructor");
        // createRESTDispatcher passes _log to the dispatcher, so _log must already be assigned
        // above. Otherwise the dispatcher would receive null.
        this._responseHandler = this.createRESTDispatcher(this._platform.getHttpManager());
        this._httpUtils = new HttpUtils(this._platform);
        this._token = token;
        this._userUid = userUid;
    }

    public void setToken(String token) {
        this._token = token;
    }

    public void setUserUid(String userUid) {
        this._userUid = userUid;
    }

    public String getToken() {
        return this._token;
    }

    public String getUserUid() {
        return this._userUid;
    }

    private RESTDispatcher createRESTDispatcher(HttpManager httpManager) {
        LCCObject[] succsessObjects = new LCCObject[]{new OSGObject()};
        LCCObject failureObject = new Errors();
        // The dispatcher takes OSGObject as the model for successful bodies and the Errors class
        // for failure bodies. It also takes the accepted JSON types and the service namespace URL.
        return new RESTDispatcher(httpManager, succsessObjects, failureObject.getClass(), null, this.getAcceptedTypes(), "http://osg.bridato.com/ns/1.0", this._log);
    }

    String getAcceptHeader() {
        return JSON_TYPES[0];
    }

    private String[] getAcceptedTypes() {
        return JSON_TYPES;
    }

    String getDefaultServerURL() {
        return this._config.getValue(OSG_CONFIG_DEFAULT_SERVER);
    }

    private int getBufferSize() {
        // Integer.parseInt throws NumberFormatException if the setting is absent (null) or not
        // numeric. Every upload and download factory method calls this, so a bad setting surfaces
        // when an operation is created.
        return Integer.parseInt(this._config.getValue(OSG_CONFIG_BUFFER_SIZE));
    }

    public UploadOperation newUploadOperationResumable(String ownerUid, String fileName, Boolean createParentHierarchy, final int streamLength, Object tag, LCCCallback callback, boolean enableCaching) {
        // A resumable upload passes the caller's stream length and true for the resumable flag.
        return new UploadOperation(this, ownerUid, fileName, createParentHierarchy, this.getBufferSize(), streamLength, true, tag, callback, this._responseHandler, this._httpUtils, this._platform, enableCaching);
    }

    public UploadOperation newUploadOperationSimple(String ownerUid, String fileName, Boolean createParentHierarchy, Object tag, LCCCallback callback, boolean enableCaching) {
        // A simple upload passes -1 as the length and false for the flag.
        return new UploadOperation(this, ownerUid, fileName, createParentHierarchy, this.getBufferSize(), -1L, false, tag, callback, this._responseHandler, this._httpUtils, this._platform, enableCaching);
    }

    @Deprecated
    public UploadOperation newUploadOperation(String ownerUid, String fileName, Boolean createParentHierarchy, Object tag, LCCCallback callback, boolean enableCaching) {
        // Passes -1 as the length like the simple variant, but sets the resumable flag to true.
        return new UploadOperation(this, ownerUid, fileName, createParentHierarchy, this.getBufferSize(), -1L, true, tag, callback, this._responseHandler, this._httpUtils, this._platform, enableCaching);
    }

    public UploadOperation newUploadOperation(byte[] bytesToUpload, Object tag, LCCCallback callback) throws IOException {
        return new UploadOperation(this, bytesToUpload, tag, callback, this._responseHandler, this._httpUtils, this._platform);
    }

    public DownloadOperation newDownloadOperation(String ownerUid, String fileId, Object tag, DownloadOperation$DownloadLCCCallback callback, boolean cacheAllowed) {
        return new DownloadOperation(this, ownerUid, fileId, this.getBufferSize(), tag, callback, this._responseHandler, this._httpUtils, this._platform, cacheAllowed);
    }

    public DownloadOperation newDownloadOperation(byte[] bytes, Object tag, DownloadOperation$DownloadLCCCallback callback) throws IOException {
        return new DownloadOperation(this, bytes, tag, callback, this._responseHandler, this._httpUtils, this._platform);
    }

    public LCCOperation newObjectGetOperation(final String contentToken, final Object tag, final LCCCallback callback) {
        // The REST request is built lazily in createRESTOperation. That means the token, user uid
        // and default server are taken when run() is called, not now.
        return new OSGLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                Metadata metadataGet = new Metadata(OSGOperationFactory.this._responseHandler, OSGOperationFactory.this._httpUtils, OSGOperationFactory.this.getDefaultServerURL(), null, null, contentToken, OSGOperationFactory.this._userUid);
                // The caller's callback is wrapped, so the response goes through parseMetadata on
                // success or handleError on failure. The request carries the current token and the
                // JSON Accept header.
                return metadataGet.getAsContent(false, tag, new OSGRESTCallback(callback), OSGOperationFactory.this._token, null, OSGOperationFactory.this.getAcceptHeader());
            }
        };
    }

    /**
     * Reads the whole body into a string and parses it as JSON. It then builds a new RESTResponse
     * that keeps the original status and headers but carries the parsed content. Any exception
     * along the way, including one from callback.onSuccess, is mapped and sent to onFailure. The
     * stream is closed in every case, and a failed close is only logged.
     */
    final void parseMetadata(RESTResponse response, LCCCallback callback) {
        InputStream in = null;

        try {
            in = response.getInputStream();
            JSONObject json = new JSONObject(OSGJSONConvertor.convertStreamToString(in));
            RESTResponse re = new RESTResponse(response.getStatusCode(), response.getHeaders(), OSGJSONConvertor.parseContent(json));
            callback.onSuccess(new LCCResponse(re));
        } catch (Exception parseException) {
            callback.onFailure(ThrowableMapper.map(parseException));
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    this._log.error("OSGOperationFactory", "exception ", closeException);
                }
            }

        }

    }

    /**
     * Handles four cases. A non-REST throwable is mapped as is. A REST error without a matching
     * JSON Content-Type is rewrapped with its raw stream left open. A JSON error with a null or
     * empty body reports the original exception. A readable JSON body is parsed into Errors and
     * rewrapped with the same status and headers.
     */
    void handleError(Throwable e, LCCCallback callback) {
        if(e instanceof RESTException) {
            RESTException restException = (RESTException)e;
            InputStream is = restException.getInputStream();
            KeyValuePair[] headers = restException.getHeaders();
            // The header lookup is case-insensitive and expects a non-null header array.
            String contentType = getHeader(headers, "Content-Type");
            this._log.info("OSGOperationFactory", "handleError, RESTException with status code " + restException.getStatusCode());
            // startsWith is used so the match still works when the type carries parameters. For
            // example, "application/vnd.bridato.object-1.0+json; charset=UTF-8" matches.
            if(contentType != null && contentType.startsWith(this.getAcceptHeader())) {
                this._log.info("OSGOperationFactory", "handleError, contentType=" + contentType);

                try {
                    if(is == null) {
                        callback.onFailure(ThrowableMapper.map(e));
                    } else {
                        String data = OSGJSONConvertor.convertStreamToString(is);
                        if(data == null || data.equals("")) {
                            callback.onFailure(ThrowableMapper.map(e));
                        } else {
                            JSONObject json = new JSONObject(data);
                            Errors errors = OSGJSONConvertor.parseErrors(json);
                            callback.onFailure(ThrowableMapper.map(new RESTException(restException.getStatusCode(), headers, errors, null, null)));
                        }
                    }
                } catch (IOException readException) {
                    this._log.info("OSGOperationFactory", "handleError, can\'t read details, throw new exception");
                    // A failure to read the body falls back to building the storage exception
                    // straight from the original REST error.
                    callback.onFailure(PDStorageManagerException.createFrom(restException));
                } catch (Exception parseException) {
                    this._log.info("OSGOperationFactory", "handleError, error caught, throw new exception");
                    // Any other error while reading, such as malformed JSON, reports the parse
                    // error instead of the server's error.
                    callback.onFailure(ThrowableMapper.map(parseException));
                } finally {
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException closeException) {
                            this._log.error("OSGOperationFactory", "exception ", closeException);
                        }
                    }

                }
            } else {
                this._log.info("OSGOperationFactory", "handleError, no content-type");
                // The unread body stream is passed into the new exception, so this branch does not
                // close it.
                callback.onFailure(ThrowableMapper.map(new RESTException(restException.getStatusCode(), headers, null, is, null)));
            }
        } else {
            this._log.info("OSGOperationFactory", "handleError, not a RESTException: " + e.getClass().getName());
            callback.onFailure(ThrowableMapper.map(e));
        }

    }

    /**
     * Scans the array in order and returns the value of the first key that matches, ignoring case,
     * so later duplicates are ignored. For an empty array or no match it returns null.
     */
    static String getHeader(KeyValuePair[] headers, String key) {
        for(int i = 0; i < headers.length; ++i) {
            KeyValuePair header = headers[i];
            if(header.getKey().equalsIgnoreCase(key)) {
                return header.getValue();
            }
        }

        return null;
    }

    /**
     * Wraps one REST request as an LCC operation. Subclasses supply the request through
     * createRESTOperation, which is called once per run().
     */
    abstract class OSGLCCOperation implements LCCOperation {
        RESTOperation _restOperation;
        private final LCCCallback _callback;

        public OSGLCCOperation(LCCCallback callback) {
            this._callback = callback;
        }

        @Override
        public void run() {
            try {
                // The operation is stored before it runs, so that cancel can reach it. If cancel
                // is called before run() it does nothing, because the field is still null.
                this._restOperation = this.createRESTOperation();
                this._restOperation.run();
            } catch (Exception runException) {
                // An exception thrown while creating or starting the request goes to the callback
                // unmapped, unlike failures routed through handleError.
                this._callback.onFailure(runException);
            }

        }

        public void cancel() {
            if(this._restOperation != null) {
                this._restOperation.cancel();
            }

        }

        protected abstract RESTOperation createRESTOperation();
    }

    /**
     * Adapts REST callbacks to the caller's LCC callback. Success is parsed through parseMetadata,
     * failure goes through handleError, and progress is forwarded unchanged.
     */
    class OSGRESTCallback implements RESTCallback {
        protected LCCCallback _callback;

        public OSGRESTCallback(LCCCallback callback) {
            this._callback = callback;
        }

        @Override
        public void onSuccess(RESTResponse response) {
            OSGOperationFactory.this.parseMetadata(response, this._callback);
        }

        @Override
        public void onFailure(Throwable e) {
            OSGOperationFactory.this.handleError(e, this._callback);
        }

        public void onProgress(long bytesSent, long bytesTotal) {
            this._callback.onProgress(bytesSent, bytesTotal);
        }
    }
}
