package com.minonia.syncdrive.android.nab.api;

import java.util.Map;

/**
 * The result of an operation of the contacts sync: a result code and the values it returns.
 */
public class OperationResult {

    public static final int RESULT_SUCCEEDED = 0;
    /** The operation could not start now (a sync is already running). */
    public static final int RESULT_NOT_COMPLETED = 1;
    public static final int RESULT_CANCELLED = 2;
    /** The service or the server could not be reached, or failed. */
    public static final int RESULT_FAILED = 3;
    public static final int RESULT_SERVER_OVER_QUOTA = 5;
    /** Refused: Wi-Fi only, and the device is not on Wi-Fi. */
    public static final int RESULT_CANCELLED_WIFI_ONLY = 6;
    /** The server refused the credentials. */
    public static final int RESULT_TOKEN_EXPIRED = 7;
    public static final int RESULT_LOW_BATTERY = 8;
    /** No valid server address. */
    public static final int RESULT_INVALID_URL = 9;
    public static final int RESULT_ROAMING_NOT_ALLOWED = 10;

    private int resultCode;

    private Map<String, Object> responseBundle;

    public OperationResult() {
        this(RESULT_SUCCEEDED);
    }

    public OperationResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The values returned, by name; null when there are none.
     */
    public Map<String, Object> getResponseBundle() {
        return responseBundle;
    }

    public void setResponseBundle(Map<String, Object> responseBundle) {
        this.responseBundle = responseBundle;
    }
}
