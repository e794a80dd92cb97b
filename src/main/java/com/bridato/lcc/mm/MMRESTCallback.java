/*
 * Adapts REST results to an LCCCallback. A success is wrapped unchanged in an LCCResponse, and
 * each failure is passed through ThrowableMapper. For a RESTException whose Content-Type starts
 * with the message media type, the error body is read and converted with toErrors first, and a new
 * RESTException carrying that object is reported instead.
 */
package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTException;
import com.bridato.rest.RESTResponse;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.lcc.mm.model.MMObject;
import com.bridato.lcc.platform.KeyValuePair;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** RESTCallback implementation used. */
class MMRESTCallback implements RESTCallback
{
    final MMOperationFactory factory;
    
    // initialised by the constructor:
    protected LCCCallback callback;
    
    /** Construct a new instance of this object. */
    public MMRESTCallback(MMOperationFactory factory, LCCCallback callback)
    {
        this.factory = factory;
        this.callback = callback;
    }

    public void onSuccess(RESTResponse response)
    {
        // Passes the raw response on; the operation callbacks override this to convert the JSON
        // body first.
        callback.onSuccess(new LCCResponse(response));
    }

    public void onFailure(Throwable throwable)
    {
        if (throwable instanceof RESTException) {
            RESTException ex = (RESTException) throwable;
            InputStream inputStream = ex.getInputStream();
            KeyValuePair[] headers = ex.getHeaders();
            String contentType = null;
            // Takes the first Content-Type header, matched regardless of case; headers must not be
            // null here.
            for (int i=0; i<headers.length; i++) {
                KeyValuePair header = headers[i];
                if (header.getKey().equalsIgnoreCase("Content-Type")) {
                    contentType = header.getValue();
                    break;
                }
            }
            // only error bodies of the message content type are parsed
            if (contentType != null && contentType.startsWith(MMOperationFactory.contentTypes[0])) {
                try {
                    if (inputStream != null) {
                        String errorContent = MMOperationFactory.readStream(inputStream);
                        // An empty body falls back to reporting the original exception instead of
                        // parsing.
                        if (errorContent != null && ! errorContent.equals("")) {
                            MMObject errorObject = MMJSONConvertor.toErrors(new JSONObject(errorContent));
                            // The replacement keeps the status code and headers and carries the
                            // parsed errors but no stream, since the body has been consumed.
                            callback.onFailure(ThrowableMapper.map(new RESTException(
                                ex.getStatusCode(),
                                headers,
                                errorObject,
                                null,
                                null
                                )));
                        } else {
                            callback.onFailure(ThrowableMapper.map(throwable));
                        }
                    } else {
                        callback.onFailure(ThrowableMapper.map(throwable));
                    }
                } catch (Throwable t) {
                    // A read or JSON error is reported in place of the original REST failure.
                    callback.onFailure(ThrowableMapper.map(t));
                } finally {
                    // Closed here too because readStream may not have run or may have stopped
                    // before its own close.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            } else {
                // For other content types the stream is passed on unread inside a new
                // RESTException and is not closed here.
                callback.onFailure(ThrowableMapper.map(new RESTException(ex.getStatusCode(), headers, null, inputStream, null)));
            }
        } else {
            callback.onFailure(ThrowableMapper.map(throwable));
        }
    }
}
