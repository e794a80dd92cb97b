/*
 * Carries an SDK failure as an ErrorCode plus an optional text, HTTP status and wrapped exception,
 * all held in mutable fields. Constructors fill any subset of these, and a field they skip stays
 * null, 0 or false. getMessage builds its text from the code and stored message on every call.
 * Because of that, addToMessage, setCode and setHttpCode change what later readers see even after
 * the exception has been thrown. Wrapping another CloudSDKException copies its code, status and
 * text.
 */
package com.minonia.cloudsdk.api;

import java.io.Serializable;

public class CloudSDKException extends Exception implements Serializable {
	
	private static final long serialVersionUID = 3836767764528777669L;
	
	/**
	 * Null when the String-only constructor is used and setCode is never called; getMessage then
	 * prints "null" in place of the code.
	 */
	private ErrorCode mCode;

	public enum ErrorCode {
		ERR_NOT_IMPLEMENTED,
		ERR_LOST_CONN,
	   	ERR_PARS_XML,
	   	ERR_PARS_DATE,
	   	ERR_PARS_LONG,
	   	ERR_PARS_INT,
	   	ERR_CONN,
	   	ERR_IO,
	   	ERR_IO_RETRY,
	   	ERR_XML,
	   	ERR_CP,
	   	ERR_FILENOTFOUND,
	   	ERR_URL,
	   	ERR_HTTP_CODE,
	   	ERR_HTTP_ABORT,
	   	ERR_SDCARD_UNMOUNTED,
	   	ERR_NO_ALGORITHM,
	   	ERR_KEY_MANAGAMENT,
	   	ERR_SECURITY,
	   	ERR_CAST,
	   	ERR_BOUNDS,
	   	ERR_ILLEGAL,
	   	ERR_MSG_UNABLE_RUN_PROVISIOING,
		ERR_EMAIL_EMPTY,
		ERR_ONE_TOUCH_TOKEN,
		ERR_ONE_TOUCH_TOKEN_USER_CANCEL,
		ERR_ONE_TOUCH_SSO_TOKEN_OBSERVING,
		ERR_SPG_UPGRADE,
		ERR_SPG_UPGRADE_DONE,
	   	ERR_GENERIC,
	   	ERR_UPLOAD_IN_PROGRESS,
	   	ERR_NO_SPACE,
	   	ERR_OUT_OF_MEMORY,
	   	ERR_UNABLE_SEND_FB,
	   	ERR_UNABLE_CONNECT_FB,
	   	ERR_CANNOT_LOGIN_FB,
	   	ERR_CANNOT_LOGOUT_FB,
	   	ERR_UNABLE_SEND_MS,
	   	ERR_UNABLE_CONNECT_MS,
	   	ERR_CANNOT_LOGIN_MS,
	   	ERR_CANNOT_LOGOUT_MS,
	   	ERR_UNABLE_SEND,
	   	ERR_UNABLE_CONNECT,
	   	ERR_CANNOT_LOGIN,
	   	ERR_CANNOT_CHECK_LOGGIN,
	   	ERR_NO_TMP_SPACE,
	   	ERR_FILE_TOO_LARGE,
	   	ERR_CARD_NOT_INSERTED,
	   	ERR_COULDNT_DOWN,
		ERR_COULDNT_UPLO,
	   	ERR_COULDNT_UPLO_NEED_TO_LOG_IN,
	   	ERR_ANDROID_NOTSUPPORT,
	   	ERR_CALLBACK_CANCELLED,
		ERR_FILE_NOT_FOUND_TRANSCODED,
		ERR_FILE_NOT_FOUND_TRANSCODED_PLAY,
		ERR_FILE_NOT_FOUND_TRANSCODED_FOR_SENDING,
		ERR_FILE_NOT_FOUND_TRANSCODED_PROCESSING,
		ERR_FILE_NOT_FOUND_TRANSCODED_FAILED,
		ERR_CANT_RESTORE_DOWNLOAD_IN_PROGRESS,
		ERR_CANT_DOWNLOAD_RESTORE_IN_PROGRESS,
		ERR_CANT_RESTORE_RESTORE_IN_PROGRESS,
		ERR_CANT_TRANSFER_RESTORE_IN_PROGRESS,
		ERR_CANT_TRANSFER_DOWNLOAD_IN_PROGRESS,
		ERR_CANT_TRANSFER_BACKUP_IN_PROGRESS,
		ERR_WIFI_LOGIN_SCREEN_REQUIRED,
		ERR_CONNECTION_ERR_HANDLING,
		ERR_SONG_TOO_LARGE,
		ERR_VIDEO_TOO_LARGE,
		ERR_NEED_CLEAR_CACHE_THUMBNAILS,
		ERR_PERMISSIONS_VIRUS,
		ERR_PERMISSIONS_COPYRIGHT_SEND,
		ERR_UNRECOGNIZED_FILE_TYPE,
		ERR_BACKUP_ABORTED,
		ERR_BACKUP_ABORTED_DOWNLOAD_IN_PROGRESS,
		ERR_BACKUP_ABORTED_NO_WIFI,
		ERR_BACKUP_ON_MOBILE,
		ERR_CANCEL_QUEUE,
		ERR_INVALID_INSTANCE,
		MISSING_PERMISSION,
		OPERATION_FAILED,
		OPERATION_UNAUTHORIZED,
		INVALID_PARAMETER,
		OPERATION_PAUSED,
		OPERATION_CANCELED,
		OTHER_EXCEPTION,
		ERR_MAINTENANCE_MODE,
		ERR_FILE_CONTENT_TOO_LARGE,
		ERR_REMOTE_SYNC_CONNECTION,
		ERR_FORBIDDEN,
		ERR_PERMISSION_DENIED,
		
	}
	/**
	 * Null unless a constructor or addToMessage sets it; this raw text is what getMessage appends
	 * after the code.
	 */
	private String mMessage;
	/**
	 * Stays 0 for every constructor that takes no HTTP status.
	 */
	private int mHttpCode;
	/**
	 * Kept here rather than passed to the Exception superclass, so callers reach the wrapped
	 * exception through getException.
	 */
	private Exception mException = null;
	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean mForceDisplay = false;

	public CloudSDKException(ErrorCode code) {
		this.mCode = code;
	}

	public CloudSDKException(ErrorCode code, String message) {
		this.mCode = code;
		this.mMessage = message;
	}

	public CloudSDKException(ErrorCode code, String message, Exception ex) {
		this.mCode = code;
		this.mMessage = message;
		this.mException = ex;
	}

	public CloudSDKException(ErrorCode code, int httpCode, String message) {
		this.mCode = code;
		this.mHttpCode = httpCode;
		this.mMessage = message;
	}

	public CloudSDKException(ErrorCode code, int httpCode) {
		this.mCode = code;
		this.mHttpCode = httpCode;
	}

	public CloudSDKException(String message) {
		this.mMessage = message;
	}

	/**
	 * ex must not be null. A wrapped CloudSDKException passes on its code and HTTP code; anything
	 * else becomes OTHER_EXCEPTION with HTTP 0. The message is the wrapped exception's own message
	 * (unprefixed), so ERR_IO with "disk" becomes "Abnormal situation Code ERR_IO/ disk".
	 */
	public CloudSDKException(Exception ex) {
		this.mException = ex;
		this.mMessage = ex.getMessage();
		// Reads the field directly rather than calling getMessage, which would add a second
		// "Abnormal situation Code" prefix.
		if(ex instanceof CloudSDKException){
			CloudSDKException  mCcException = (CloudSDKException )ex;
			this.mMessage = mCcException.mMessage;
			this.mCode = mCcException.getCode(); 
			this.mHttpCode = mCcException.getHttpCode();
		} else {
			this.mCode = ErrorCode.OTHER_EXCEPTION ;
			this.mHttpCode = 0 ;
		}
		
	}
	@Override
	public String getMessage() {
		// Built fresh on every call; for example, ERR_CONN with no text gives "Abnormal situation
		// Code ERR_CONN/ null".
		return "Abnormal situation Code "+ mCode + "/ "+ mMessage;
	}

	/**
	 * Appends with no separator, so "timeout" plus " on retry" gives "timeout on retry"; a null
	 * message is simply replaced by extra.
	 */
	public void addToMessage(String extra) {
		if(null == this.mMessage){
			this.mMessage = extra ;
		} else {
			this.mMessage += extra;
		}
		 
	}

	public void setCode(ErrorCode errCode) {
		this.mCode = errCode;
	}

	public ErrorCode getCode() {
		return this.mCode;
	}

	public void setHttpCode(int httpCode){
		this.mHttpCode = httpCode;
	}

	public int getHttpCode(){
		return this.mHttpCode;
	}

	public Exception getException() {
		return this.mException;
	}

	public void setForceDisplay(boolean forceDisplay) {
		this.mForceDisplay = forceDisplay;
	}

	public boolean getForceDisplay() {
		return this.mForceDisplay;
	}


}
