/*
 * Handles a successful getMessages response: the JSON body is read as UTF-8, converted into a
 * model entity and passed on with the original status and headers. REST failures use the onFailure
 * inherited from MMRESTCallback, which maps the error and may parse an error body.
 */
package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.mm.model.MMObject;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** A callback implementation for getMessages. */
class GetMessagesCallback extends MMRESTCallback {

    /** Reference to the parent operation. */
    final GetMessagesOperation operation;

    /** Construct a new instance of this object. */
    GetMessagesCallback(GetMessagesOperation parent, LCCCallback callback) {
        // The base class keeps this callback for onFailure; onSuccess reports through
        // operation.callback.
        super(parent.factory, callback);
        this.operation = parent;
    }
    
    public void onSuccess(RESTResponse response)
    {
        // Messages is the type set here, and it decides which converter the instanceof chain below
        // selects.
        MMObject                responseObject = new Messages();
        MMObject                entity = null;
        InputStream         is = null;
        try
        {
            is = response.getInputStream();
            JSONObject json = new JSONObject(MMOperationFactory.readStream(is));
            // The tests run in order starting with Message, and the first type that responseObject
            // matches picks the converter; anything matching none is converted as import results.
            if (responseObject instanceof Message)
            {
                entity = MMJSONConvertor.toMessage(json);
            }
            else if(responseObject instanceof Messages)
            {
                entity = MMJSONConvertor.toMessages(json);
            }
            else if(responseObject instanceof MessagesCounts)
            {
                entity = MMJSONConvertor.toMessagesCounts(json);
            }
            else
            {
                entity = MMJSONConvertor.toImportResults(json);
            }
            RESTResponse newResp =
                new RESTResponse(response.getStatusCode(), response.getHeaders(), entity);
            this.operation.callback.onSuccess(new LCCResponse(newResp));
        }
        catch (Throwable t)
        {
            // Errors from reading, parsing or converting, and any thrown by the success callback,
            // are mapped and reported as one failure.
            this.operation.callback.onFailure(ThrowableMapper.map(t));
        }
        finally
        {
            // readStream already closed the stream after a full read; this close covers a read
            // that failed before getting that far.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
        }
    }    

}
