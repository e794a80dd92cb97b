/*
 * Turns failures from storage operations into PDStorageManagerException, either through
 * constructors that forward to CloudSDKException or through createFrom. createFrom returns
 * existing instances as they are. For RESTException or LCCException it reads the HTTP status and
 * an X-Error-Code header, then maps a numeric service code to a message and an ErrorCode. A
 * readable header code decides the result; without one, a 401 status or a generic fallback does.
 */
package com.minonia.cloudsdk.api.pdstorage;

import android.text.TextUtils;

import com.bridato.lcc.LCCException;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;

import java.net.HttpURLConnection;

/**
 * An exception encountered on Personal Data Manager-related operations
 */
public class PDStorageManagerException extends CloudSDKException
{

	private static final long serialVersionUID = 1L;

	public PDStorageManagerException(final Exception e)
	{
		super(e);
	}

	public PDStorageManagerException(final String message)
	{
		super(message);
	}

	public PDStorageManagerException(final ErrorCode error)
	{
		super(error);
	}

	public PDStorageManagerException(final ErrorCode error, final String message)
	{
		super(error, message);
	}

	/**
	 * Never returns null: a null input yields an OTHER_EXCEPTION instance built from the code
	 * alone. Any throwable that is neither REST nor LCC keeps status -1 and has no service code,
	 * so it becomes OTHER_EXCEPTION with its toString in the message.
	 */
	public static PDStorageManagerException createFrom(final Throwable e)
	{
		PDStorageManagerException ret = null;
		
		if ( e != null ) 
		{
			// Default for service codes that get no specific ErrorCode below, such as 9, 100 or
			// 9999.
			ErrorCode code = ErrorCode.OPERATION_FAILED;
			// -1 marks both no status and no service code, so a header whose literal value is -1
			// is treated as absent.
			int httpStatusCode = -1;
			int value = -1;
			String str = null;
			String valueStr = null;
			// Already converted, so it is returned unchanged rather than wrapped a second time.
			if ( e instanceof PDStorageManagerException)
			{
				return (PDStorageManagerException)e;
			}
			
			else if ( e instanceof RESTException )
			{
				RESTException rest = (RESTException)e;
				httpStatusCode = rest.getStatusCode();
				
				if ( rest.getHeaders() != null )
				{
					for (KeyValuePair header : rest.getHeaders()) 
					{
						// The header name is matched case-insensitively, and only the first
						// matching header is used.
						if ("X-Error-Code".equalsIgnoreCase(header.getKey())) 
						{
							valueStr = header.getValue();
							break;
						}
					}
				}
				if ( !TextUtils.isEmpty(valueStr) )
				{
					// A non-numeric header is ignored, which leaves value at -1 so that the
					// status-based branches decide.
					try 
					{
						value = Integer.valueOf(valueStr);
						
					} catch (NumberFormatException err) {}
				}	
				
			}
			
			
			else if ( e instanceof LCCException )
			{
				LCCException cifs = (LCCException)e;
				httpStatusCode = cifs.getStatusCode();
				if ( cifs.getHeaders() != null )
				{
					for (KeyValuePair header : cifs.getHeaders()) 
					{
						if ("X-Error-Code".equalsIgnoreCase(header.getKey())) 
						{
							valueStr = header.getValue();
							break;
						}
					}
				}
				if ( !TextUtils.isEmpty(valueStr) )
				{
					try 
					{
						value = Integer.valueOf(valueStr);
						
					} catch (NumberFormatException err) {}
				}
			}
			
			// Example: header 106 with status 404 gives ERR_FILENOTFOUND and "Object not found".
			// Header 113 with status 500 gives ERR_FILE_CONTENT_TOO_LARGE and "Quota exceeded
			// (HTTP status code mismatches)".
			if ( value != -1 )
			{
				// HTTP status the service is expected to send along with the error code
				int expectedStatusCode;
				switch(value)
				{
					case 9:
						str = "Input could not be consumed";
						expectedStatusCode = 400;
						break;
					case 10:
						str = "Output could not be produced";
						expectedStatusCode = 400;
						break;
					case 100:
						str = "Error storing object";
						expectedStatusCode = 503;
						break;
					case 101:
						str = "Unable to generate content token";
						expectedStatusCode = 503;
						break;
					case 102:
						str = "Bad checksum";
						expectedStatusCode = 412;
						break;
					case 103:
						str = "Invalid input stream";
						expectedStatusCode = 400;
						break;
					case 104:
						str = "Missing content length";
						expectedStatusCode = 411;
						break;
					case 105:
						str = "Accept type not present";
						expectedStatusCode = 406;
						break;
					case 106:
						str = "Object not found";
						code = ErrorCode.ERR_FILENOTFOUND;
						expectedStatusCode = 404;
						break;
					case 107:
						str = "Not authorized";
						code = ErrorCode.OPERATION_UNAUTHORIZED;
						expectedStatusCode = 403;
						break;
					case 108:
						str = "Object not in request";
						expectedStatusCode = 400;
						break;
					case 110:
						str = "Invalid object length";
						expectedStatusCode = 400;
						break;
					case 111:
						str = "Forbidden content";
						code = ErrorCode.ERR_FORBIDDEN;
						expectedStatusCode = 403;
						break;
					case 112:
						str = "Resumable upload not found";
						expectedStatusCode = 404;
						break;
					case 113:
						str = "Quota exceeded";
						code = ErrorCode.ERR_FILE_CONTENT_TOO_LARGE;
						expectedStatusCode = 413;
						break;
					case 114:
						str = "Upload not complete";
						code = ErrorCode.ERR_UPLOAD_IN_PROGRESS;
						expectedStatusCode = 409;
						break;
					case 115:
						str = "Incorrect range";
						expectedStatusCode = 409;
						break;
					case 116:
						str = "Concurrent upload not allowed";
						code = ErrorCode.ERR_UPLOAD_IN_PROGRESS;
						expectedStatusCode = 409;
						break;
					case 117:
						str = "Error contacting AV";
						expectedStatusCode = 502;
						break;
					case 118:
						str = "Error decrypting content challenge";
						expectedStatusCode = 400;
						break;
					case 119:
						str = "Incorrect checksum";
						expectedStatusCode = 400;
						break;
					case 120:
						str = "File is larger than service max size limit";
						code = ErrorCode.ERR_FILE_CONTENT_TOO_LARGE;
						expectedStatusCode = 413;
						break;
					case 121:
						str = "Virus detected";
						code = ErrorCode.ERR_PERMISSIONS_VIRUS;
						expectedStatusCode = 403;
						break;
					case 9999:
						str = "Unknown error";
						expectedStatusCode = 500;
						break;
					default:
						str = "The client request failed with HTTP status ";
						// Unlisted codes expect whatever status arrived, so they never get the
						// mismatch suffix.
						expectedStatusCode = httpStatusCode;
						break;
				}
				
				// The suffix only flags the mismatch; the ErrorCode still follows the service
				// code, not the status.
				if ( expectedStatusCode != httpStatusCode )
				{
					str += " (HTTP status code mismatches)";
				}
				ret = new PDStorageManagerException(code, str);
				
				// Records the status actually received, and only on this path; the 401 and
				// fallback branches do not call setHttpCode.
				ret.setHttpCode(httpStatusCode);
			}
			else if ( httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED )
			{
				// Reached only when no usable service code was found and the status is 401.
				ret = new PDStorageManagerException(ErrorCode.OPERATION_UNAUTHORIZED, "Not authorized " + e.toString());
			}
			else
			{
				ret = new PDStorageManagerException(ErrorCode.OTHER_EXCEPTION, "Unexpected exception " + e.toString());
			}
		}
		return ret == null ? new PDStorageManagerException(ErrorCode.OTHER_EXCEPTION) : ret; 
		
	}
}
