/*
 * Builds the authentication operations for wrap, access-token, provisioning and logout requests as
 * LCCOperation objects that do nothing until run. Each operation builds a resource request against
 * the configured default server and runs it through one shared RESTDispatcher. Each success is
 * routed through a handler that reads the JSON body and checks for one marker key. A body with the
 * key becomes a typed payload. A body without it becomes a RESTException, with Errors filled when
 * an "errors" array is present. Transport failures pass through handleError(Throwable), which
 * parses JSON error bodies only when JSON mode is on and the response Content-Type matches the
 * accept header.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.http.HttpUtils;
import com.bridato.kobjects.isodate.IsoDate;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *         This class is intended to be used as a single entry point to
 *         instantiating ATP operations.
 */
public class ATPOperationFactory {

    private static final String TAG = "ATPOperationFactory";

    /**
     * These are public grant-type strings. The factory passes whatever grantType it is given
     * straight into the request without comparing it to these values.
     */
    public static final String GRANT_TYPE_CLIENT_CREDENTIALS_USER_ASSERTION = "http://purl.oclc.org/webdata/auth/ccua";
    public static final String GRANT_TYPE_CLIENT_CREDENTIALS_OPERATOR_ENRICHED = "http://purl.oclc.org/webdata/auth/ccoe";
    public static final String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    public static final String GRANT_TYPE_CLIENT_CREDENTIALS_SINGLE_SIGN_ON = "http://purl.oclc.org/webdata/auth/sso";
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * Set once by createRESTDispatcher during construction. It chooses the accept header and
     * decides whether handleError(Throwable) tries to parse error bodies.
     */
    private boolean _useJSON;
    
    /**
     * Configuration keys. The default server gives the base URL for every request, and service and
     * application identifier are passed as request arguments. useJSON turns JSON mode on only when
     * its value is "true", in any case.
     */
    public static final String ATP_CONFIG_DEFAULT_SERVER = "defaultServer";
    public static final String ATP_CONFIG_SERVICE = "service";
    public static final String ATP_CONFIG_APPLICATION_IDENTIFIER = "applicationIdentifier";
    public static final String ATP_CONFIG_USES_JSON = "useJSON";

    /**
     * One dispatcher and one HttpUtils are shared by every request object this factory creates.
     */
    final RESTDispatcher _responseHandler;
    final HttpUtils _httpUtils;
    private final Configuration _config;
    private final Log _log;

    /**
     * Order matters: _log must be assigned before createRESTDispatcher runs, because the
     * dispatcher is built with _log and _useJSON is set inside that call.
     */
    public ATPOperationFactory(Platform platform, Configuration config) {
        _config = config;
        _log = platform.getLog();
        _log.debug(TAG, "ATPOperationFactory constructor");
        _responseHandler = createRESTDispatcher(platform.getHttpManager(), config, _log);
        _httpUtils = new HttpUtils(platform);
    }

    /**
     * Sets _useJSON before calling getAcceptHeader, so the dispatcher's accept header follows the
     * configuration. Errors is registered as the error type and ATPObject is the only LCC object.
     */
    private RESTDispatcher createRESTDispatcher(HttpManager httpManager, Configuration config, Log log) {
        // "TRUE" or "true" gives JSON. Any other value gives XML, including a missing one, because
        // equalsIgnoreCase(null) is false.
        _useJSON = "true".equalsIgnoreCase(config.getValue(ATP_CONFIG_USES_JSON));

        LCCObject[] lccObjects = new LCCObject[]{
            new ATPObject()
        };

        return new RESTDispatcher(httpManager,
            lccObjects,
            new Errors().getClass(),
            null,
            new String[]{getAcceptHeader()},
            "http://ns.vendor.example/ns/2.0",
            _log);
    }

    /**
     * The same string is sent as the Accept argument of every request and is used as the
     * Content-Type prefix test in handleError(Throwable).
     */
    final String getAcceptHeader() {
        String acceptHeader;
        if (_useJSON) {
            acceptHeader = "application/json";
        } else {
            acceptHeader = "application/xml";
        }
        return acceptHeader;
    }

    /**
    * @deprecated Use {@link #newGetAccessTokenOperation(String, String, String, String, String, String, String, String, String, Object, LCCCallback)
    * newGetAccessTokenOperation} instead.
    */
    @Deprecated
    public synchronized LCCOperation newWrapAuthOperation(final String user,
        final String password,
        final Object userData,
        final LCCCallback callback) {
        // The request is built only when run() is called, so the server URL, service and accept
        // header are read from the configuration at that moment and not when this method returns.
        return new ATPLCCOperation(callback) {
            @Override
            public RESTOperation createRESTOperation() {
                // Posts the user and password through Wrap. The overridden onSuccess replaces the
                // default pass-through so the body is parsed into an Auth payload.
                return new Wrap(_responseHandler, _httpUtils, getDefaultServerURL(), null, null).postAsLCCObject(false,
                    userData,
                    new ATPRESTCallback(callback) {
                        @Override
                        public void onSuccess(RESTResponse response) {
                            handleWrapAuthSuccess(response, callback);
                        }
                    },
                    null,
                    getService(),
                    user,
                    password,
                    getAcceptHeader());

            }
        };
    }

    /**
     * Reads the whole stream from response.getInputStream(). A body without "auth" is reported as an error. Any
     * parse exception goes to onFailure, so the callback gets exactly one result.
     */
    final void handleWrapAuthSuccess(RESTResponse response, LCCCallback callback) {
        JSONObject jsonObject;
        try {
            // convertStreamToString reads the body to its end and closes the response stream. The
            // stream cannot be read again after this line.
            jsonObject = new JSONObject(convertStreamToString(response.getInputStream()));
            if (jsonObject.has("auth")) {
                Auth auth = parseAuth(jsonObject);
                // Keeps the status and headers of the original response but replaces the payload
                // with the parsed Auth.
                RESTResponse authResponse = new RESTResponse(response.getStatusCode(), response.getHeaders(), auth);
                callback.onSuccess(new LCCResponse(authResponse));
            } else {
                // A well-formed JSON body without "auth" still counts as a failure. It is reported
                // with the response's own status code, even if that code was 200.
                handleError(response, callback, jsonObject);
            }
        } catch (Exception ex) {
            callback.onFailure(ThrowableMapper.map(ex));
        }
    }


    /**
     * Builds a RESTException from the response status and headers. Errors is attached only when
     * the body has an "errors" key, otherwise it is null. For example, status 200 with body
     * {"x":1} fails with an exception carrying 200 and no Errors.
     */
    private void handleError(RESTResponse response, LCCCallback callback, JSONObject jsonObject) {
        if (jsonObject.has("errors")) {
            Errors errors = parseErrors(jsonObject);
            callback.onFailure(ThrowableMapper.map(new RESTException(response.getStatusCode(), response.getHeaders(), errors, null, null)));
        } else {
            callback.onFailure(ThrowableMapper.map(new RESTException(response.getStatusCode(), response.getHeaders(), null, null, null)));
        }
    }

    /**
    * @deprecated Use
    * {@link #newGetAccessTokenOperation(String, String, String, String, String, String, String, String, String, String, Object, LCCCallback)
    * newGetAccessTokenOperation} instead.
    */
    @Deprecated
    public synchronized LCCOperation newGetAccessTokenOperation(final String clientId,
        final String clientSecret,
        final String grantType,
        final String redirectUri,
        final String scope,
        final String refreshToken,
        final String assertion,
        final String code,
        final String tenantId,
        final Object userData,
        final LCCCallback callback) {
        // Delegates to the full overload with token set to null. The two methods differ only in
        // that argument.
        return newGetAccessTokenOperation(clientId,
            clientSecret,
            grantType,
            redirectUri,
            scope,
            refreshToken,
            assertion,
            code,
            tenantId,
            null,
            userData,
            callback);
    }

    /**
     * The synchronized keyword guards only the creation of the operation object. The request
     * itself is built and sent later on whatever thread calls run(), outside this lock.
     */
    public synchronized LCCOperation newGetAccessTokenOperation(final String clientId,
        final String clientSecret,
        final String grantType,
        final String redirectUri,
        final String scope,
        final String refreshToken,
        final String assertion,
        final String code,
        final String tenantId,
        final String token,
        final Object userData,
        final LCCCallback callback) {
        return new ATPLCCOperation(callback) {
            @Override
            public RESTOperation createRESTOperation() {
                // The third argument after the callback is always null here, while the application
                // identifier and service come from the configuration.
                return new Sessions(_responseHandler, _httpUtils, getDefaultServerURL(), null, null).postAsLCCObject(false,
                    userData,
                    new ATPRESTCallback(callback) {
                        @Override
                        public void onSuccess(RESTResponse response) {
                            handleGetAccessTokenSuccess(response, callback);
                        }
                    },
                    null,
                    getApplicationIdentifier(),
                    getService(),
                    null,
                    clientId,
                    clientSecret,
                    grantType,
                    redirectUri,
                    scope,
                    refreshToken,
                    assertion,
                    code,
                    tenantId,
                    token,
                    getAcceptHeader());
            }
        };
    }

    /**
     * The request body takes the provisioning fields in the order shown. The success body must
     * contain "lcid" to count as a result.
     */
    public synchronized LCCOperation newPostProvisionOperation(final String provisionType,
        final String provisionVerificationFlow,
        final String grantType,
        final String phoneNumber,
        final String email,
        final String uniqueId,
        final String accountType,
        final String usernameReg,
        final String accountPassword,
        final String tenantId,
        final Object userData,
        final LCCCallback callback) {
        return new ATPLCCOperation(callback) {
            @Override
            public RESTOperation createRESTOperation() {
                return new Provision(_responseHandler, _httpUtils, getDefaultServerURL(), null, null).postAsLCCObject(false,
                    userData,
                    new ATPRESTCallback(callback) {
                        @Override
                        public void onSuccess(RESTResponse response) {
                            handleGetProvisioningDetailsSuccess(response, callback);
                        }
                    },
                    null,
                    getApplicationIdentifier(),
                    getService(),
                    provisionType,
                    provisionVerificationFlow,
                    grantType,
                    phoneNumber,
                    email,
                    uniqueId,
                    accountType,
                    usernameReg,
                    accountPassword,
                    tenantId,
                    getAcceptHeader());

            }

        };
    }

    /**
     * clientId, authToken and token are passed through unchanged. The deleteAsLCCObject call has
     * no user data argument.
     */
    public synchronized LCCOperation newLogoutOperation(final String clientId,
        final String authToken,
        final String token,
        final LCCCallback callback) {
        return new ATPLCCOperation(callback) {
            @Override
            public RESTOperation createRESTOperation() {
                // clientId goes both to the SessionsDelete constructor and into the argument list.
                return new SessionsDelete(_responseHandler, _httpUtils, getDefaultServerURL(), clientId).deleteAsLCCObject(false,
                    new ATPRESTCallback(callback) {
                        @Override
                        public void onSuccess(RESTResponse response) {
                            // Unlike the other operations, a logout success passes the raw
                            // response on without reading or parsing its body.
                            callback.onSuccess(new LCCResponse(response));
                        }
                    },
                    null,
                    getApplicationIdentifier(),
                    getService(),
                    null,
                    clientId,
                    authToken,
                    token,
                    getAcceptHeader());
            }
        };
    }

    /**
     * Success needs an "access_token" key. AccessToken is then built from the whole JSON object,
     * so sibling fields are available to it.
     */
    final void handleGetAccessTokenSuccess(RESTResponse response, LCCCallback callback) {

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(convertStreamToString(response.getInputStream()));

            if (jsonObject.has("access_token")) {
                AccessToken accessToken = new AccessToken(jsonObject);
                RESTResponse atResponse = new RESTResponse(response.getStatusCode(), response.getHeaders(), accessToken);
                callback.onSuccess(new LCCResponse(atResponse));
            } else {
                handleError(response, callback, jsonObject);
            }
        } catch (Exception e) {
            callback.onFailure(ThrowableMapper.map(e));
        }
    }

    /**
     * Success needs an "lcid" key, and the whole object is handed to ProvisioningDetailsEx.
     */
    final void handleGetProvisioningDetailsSuccess(RESTResponse response, LCCCallback callback) {

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(convertStreamToString(response.getInputStream()));

            if (jsonObject.has("lcid")) {
                ProvisioningDetailsEx atResponse = new ProvisioningDetailsEx(jsonObject);
                RESTResponse temp = new RESTResponse(response.getStatusCode(), response.getHeaders(), atResponse);
                callback.onSuccess(new LCCResponse(temp));
            } else {
                handleError(response, callback, jsonObject);
            }
        } catch (Exception e) {
            callback.onFailure(ThrowableMapper.map(e));
        }
    }

    /**
     * Each field is an object holding its text under "$" and its attributes under "@"-prefixed
     * keys. For example, {"auth":{"userUid":{"$":"u1"}}} gives userUid "u1", msisdn null and no
     * token. If "auth" exists but is not an object, this returns null and handleWrapAuthSuccess
     * sends a null payload.
     */
    private Auth parseAuth(JSONObject authJson) {
        JSONObject jsonObject;
        Auth auth = null;

        jsonObject = authJson.optJSONObject("auth");

        if (jsonObject != null) {

            auth = new Auth();
            JSONObject attributeObject = jsonObject.optJSONObject("userUid");
            // optString("$") gives "" when the object exists but has no "$" key. Null results only
            // when the whole field is absent.
            auth.setUserUid(attributeObject != null ? attributeObject.optString("$") : null);

            attributeObject = jsonObject.optJSONObject("msisdn");
            auth.setMsisdn(attributeObject != null ? attributeObject.optString("$") : null);

            attributeObject = jsonObject.optJSONObject("token");

            if (attributeObject != null) {

                Token token = new Token();
                auth.setToken(token);

                // The null default makes a missing attribute leave the date null rather than
                // parsing an empty string.
                String tokenString = attributeObject.optString("@created", null);
                // IsoDate.stringToDate is applied to the attribute text. A value it cannot handle throws, and
                // handleWrapAuthSuccess reports that through onFailure.
                token.setCreated(tokenString != null ? IsoDate.stringToDate(tokenString, IsoDate.DATE_TIME) : null);

                tokenString = attributeObject.optString("@expires", null);
                token.setExpires(tokenString != null ? IsoDate.stringToDate(tokenString, IsoDate.DATE_TIME) : null);


                // Expired is true only when the text is "true" in any case. Any other value gives
                // false, including a missing attribute, which optString turns into "".
                tokenString = attributeObject.optString("@expired");
                Boolean expiredString = tokenString != null ? new Boolean("true".equalsIgnoreCase(tokenString)) : null;
                token.setExpired(expiredString);

                token.setElementText(attributeObject.optString("$"));
            }
        }
        return auth;
    }

    /**
     * Never returns null. If "errors" is missing or is not an array, the result is an empty
     * Errors. Entries that are not objects are skipped, and the rest keep their array order.
     */
    Errors parseErrors(JSONObject jsonObject) {
        Errors errors = new Errors();
        JSONArray temp = jsonObject.optJSONArray("errors");

        if (temp != null) {
            errors = new Errors();
            JSONObject errorsJSON;

            for (int index = 0; index < temp.length(); index++) {
                errorsJSON = temp.optJSONObject(index);

                if (errorsJSON != null) {
                    parseError(errors, errorsJSON);
                }
            }
        }

        return errors;
    }

    /**
     * The Error is added to the list before its fields are set. A failure partway through still
     * leaves the partly filled entry in the list, and the exception goes back to the caller's
     * catch.
     */
    private void parseError(Errors errors, JSONObject errorsJSON) {
        Error error = new Error();
        errors.getErrorList().addElement(error);
        // Missing "code" or "message" keys become "", not null.
        error.setCode(errorsJSON.optString("code"));
        error.setMessage(errorsJSON.optString("message"));
        JSONObject errorJSON = errorsJSON.optJSONObject("captcha");

        if (errorJSON != null) {
            Captcha captcha = new Captcha();
            error.setCaptcha(captcha);
            captcha.setCaptchaImage(errorJSON.optString("captchaImage"));
            captcha.setCaptchaToken(errorJSON.optString("captchaToken"));
        }

        errorJSON = errorsJSON.optJSONObject("snsUid");

        if (null != errorJSON) {
            error.setSnsUid(errorJSON.optString("$"));
        }

        errorJSON = errorsJSON.optJSONObject("statusCode");

        if (null != errorJSON) {
            // For example, {"statusCode":{"$":"401"}} sets 401. Text that is not a number makes
            // Integer.valueOf throw NumberFormatException, and every caller catches it and reports
            // it through onFailure.
            String temp = errorJSON.optString("$");

            if (temp != null && temp.length() > 0) {
                error.setStatusCode(Integer.valueOf(temp));
            }
        }
    }

    /**
     * Only when JSON is used, a RESTException whose Content-Type starts with the accept header has
     * its body parsed into Errors. Other RESTExceptions are rebuilt with the stream passed on unread and not
     * closed here. Non-REST throwables are mapped unchanged.
     */
    final void handleError(Throwable th, LCCCallback callback) {

        if (th instanceof RESTException) {
            RESTException e = (RESTException) th;
            InputStream inputStream = e.getInputStream();
            KeyValuePair[] headers = e.getHeaders();

            String contentType = getHeader(headers, "Content-Type");

            // For example, a Content-Type of "application/json; charset=utf-8" matches the
            // "application/json" accept header. In XML mode this branch is never taken, and the
            // else branch passes the stream on.
            if (_useJSON && contentType != null && contentType.startsWith(getAcceptHeader())) {
                try {

                    if (inputStream != null) {

                        String temp = convertStreamToString(inputStream);

                        // An empty body gives no JSON to parse, so the original exception goes to
                        // the callback as it is.
                        if (temp != null && !temp.equals("")) {
                            JSONObject jsonObj = new JSONObject(temp);
                            Errors errors = parseErrors(jsonObj);
                            callback.onFailure(ThrowableMapper.map(new RESTException(e.getStatusCode(), headers, errors, null, null)));
                        } else {
                            callback.onFailure(ThrowableMapper.map(th));
                        }
                    } else {
                        callback.onFailure(ThrowableMapper.map(th));
                    }
                } catch (Exception ex) {
                    // A body that is not valid JSON is reported as the parse exception instead of
                    // the original RESTException.
                    callback.onFailure(ThrowableMapper.map(ex));
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                            _log.error(TAG, "handleError ", e2);
                        }
                    }
                }
            } else {
                // The rebuilt exception keeps the unread stream so the receiver can still read the
                // error body.
                callback.onFailure(ThrowableMapper.map(new RESTException(e.getStatusCode(), headers, null, inputStream, null)));
            }
        } else {
            callback.onFailure(ThrowableMapper.map(th));
        }
    }

    /**
     * Keys are matched without regard to case, the first match wins, and null is returned when no
     * header matches.
     */
    private String getHeader(KeyValuePair[] headers, String id) {
        String ret = null;
        for (int i = 0; i < headers.length; i++) {
            KeyValuePair header = headers[i];
            if (header.getKey().equalsIgnoreCase(id)) {
                ret = header.getValue();
                break;
            }
        }
        return ret;
    }

    /**
     * Each getter reads the configuration on every call instead of caching a value at
     * construction.
     */
    final String getDefaultServerURL() {
        return _config.getValue(ATP_CONFIG_DEFAULT_SERVER);
    }

    final String getService() {
        return _config.getValue(ATP_CONFIG_SERVICE);
    }

    final String getApplicationIdentifier() {
        return _config.getValue(ATP_CONFIG_APPLICATION_IDENTIFIER);
    }

    private static final int CHAR_BUFFER_SIZE = 256;

    /**
     * converts InputStream to String type
     *
     * @param in InputStream
     * @return String
     * @throws IOException
     */
    String convertStreamToString(InputStream in) throws IOException {
        // InputStreamReader with no charset argument decodes with the platform default charset.
        InputStreamReader r = new InputStreamReader(in);
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[CHAR_BUFFER_SIZE];
        int bytesRead;

        try {
            // read returns a count of chars, not bytes. Only that many chars are appended, so a
            // partly filled buffer adds no stale data.
            while ((bytesRead = r.read(buffer, 0, CHAR_BUFFER_SIZE)) != -1) {
                sb.append(buffer, 0, bytesRead);
            }
        } finally {
            // The caller's stream is always closed here, including when read throws.
            in.close();
        }
        return sb.toString();
    }

    /**
     * Runs the REST operation built by the subclass and reports any failure to the callback.
     */
    abstract class ATPLCCOperation implements LCCOperation {
        private final LCCCallback _callback;

        /**
         * volatile lets cancel(), called from another thread, see the operation that run() stored.
         */
        volatile RESTOperation _restOperation;

        public ATPLCCOperation(LCCCallback callback) {
            _callback = callback;
        }

        @Override
        public void run() {
            try {

                // Exceptions thrown while building or starting the request go to the callback as
                // they are, without ThrowableMapper.
                _restOperation = createRESTOperation();
                _restOperation.run();
            } catch (Exception e) {
                _callback.onFailure(e);
            }
        }


        protected abstract RESTOperation createRESTOperation();

        /**
         * Calling cancel before run has stored an operation does nothing, and a later run still
         * sends the request.
         */
        public void cancel() {
            if (_restOperation != null) {
                _restOperation.cancel();
            }
        }

    }

    /**
     * Forwards REST results to an LCC callback, mapping failures through handleError.
     */
    class ATPRESTCallback implements RESTCallback {
        /**
         * Anonymous subclasses override onSuccess and use this field to deliver their parsed
         * result.
         */
        protected LCCCallback _callback;

        public ATPRESTCallback(LCCCallback callback) {
            _callback = callback;
        }

        @Override
        public void onSuccess(RESTResponse response) {
            // This default forwards the raw response. Each factory method except logout overrides
            // it to parse the body first.
            _callback.onSuccess(new LCCResponse(response));
        }

        @Override
        public void onFailure(Throwable t) {
            // Every failure passes through handleError, so JSON error bodies matching the accept header
            // are parsed into Errors.
            handleError(t, _callback);
        }

        /**
         * Progress counts are forwarded unchanged.
         */
        public void onProgress(long bytesTransferred, long bytesTotal) {
            _callback.onProgress(bytesTransferred, bytesTotal);
        }
    }

}
