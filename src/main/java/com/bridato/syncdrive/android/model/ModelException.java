package com.bridato.syncdrive.android.model;

import com.minonia.cloudsdk.api.CloudSDKException;

import java.net.HttpURLConnection;

/**
 * Checked error of the model layer. It carries a string code such as "err_io" or
 * "err_filenotfound" that callers test, a message, and the exception it wraps, if any.
 */
public class ModelException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final Throwable exception;

    public ModelException(String code) {
        this(code, code, null);
    }

    public ModelException(String code, String message) {
        this(code, message, null);
    }

    public ModelException(String code, String message, Throwable exception) {
        super(message, exception);
        this.code = code;
        this.exception = exception;
    }

    /**
     * An HTTP reply that was not accepted: 404 becomes "err_filenotfound", 401 and 403
     * "err_cannot_login", any other status "err_http_code".
     */
    public ModelException(int httpStatus) {
        this(codeOfStatus(httpStatus), "HTTP status " + httpStatus, null);
    }

    /**
     * Wraps another error. A CloudSDK error keeps its code in the model's lower-case form (ERR_IO
     * becomes "err_io"), a ModelException keeps its code, anything else is "err_generic".
     */
    public ModelException(Throwable exception) {
        this(codeOf(exception), exception != null ? exception.getMessage() : null, exception);
    }

    private static String codeOfStatus(int httpStatus) {
        switch (httpStatus) {
            case HttpURLConnection.HTTP_NOT_FOUND:
                return "err_filenotfound";
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return "err_cannot_login";
            default:
                return "err_http_code";
        }
    }

    private static String codeOf(Throwable exception) {
        if (exception instanceof ModelException) {
            return ((ModelException) exception).getCode();
        }
        if (exception instanceof CloudSDKException && ((CloudSDKException) exception).getCode() != null) {
            return ((CloudSDKException) exception).getCode().name().toLowerCase(java.util.Locale.US);
        }
        return "err_generic";
    }

    public String getCode() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
