package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.mm.user.useruid.Messages;
import com.bridato.rest.RESTOperation;

/**
 * Fetches one message by its id ({server}/user/{userUid}/messages/{messageId});
 * GetMessageCallback turns the reply into a Message model.
 */
class GetMessageOperation extends MMLCCOperation {

    final String messageId;
    final Object context;
    /** The caller's callback; GetMessageCallback reports to it. */
    final LCCCallback callback;

    GetMessageOperation(MMOperationFactory factory, LCCCallback failureCallback, String messageId, Object context, LCCCallback callback) {
        super(factory, failureCallback);
        this.messageId = messageId;
        this.context = context;
        this.callback = callback;
    }

    protected RESTOperation createRESTOperation() {
        return new Messages(factory.dispatcher, factory.httpUtils, factory.getServer(), null, null, factory.userUid)
            .getMessage(false, context, new GetMessageCallback(this, callback), factory.authToken, messageId, MMOperationFactory.getContentType());
    }
}
