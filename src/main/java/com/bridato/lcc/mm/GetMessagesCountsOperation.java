package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.mm.user.useruid.Messages;
import com.bridato.rest.RESTOperation;

/**
 * Fetches how many SMS, MMS and calls the user has stored ({server}/user/{userUid}/messages/counts);
 * GetMessagesCountsCallback turns the reply into a MessagesCounts model.
 */
class GetMessagesCountsOperation extends MMLCCOperation {

    final Object context;
    /** The caller's callback; GetMessagesCountsCallback reports to it. */
    final LCCCallback callback;

    GetMessagesCountsOperation(MMOperationFactory factory, LCCCallback failureCallback, Object context, LCCCallback callback) {
        super(factory, failureCallback);
        this.context = context;
        this.callback = callback;
    }

    protected RESTOperation createRESTOperation() {
        return new Messages(factory.dispatcher, factory.httpUtils, factory.getServer(), null, null, factory.userUid)
            .getCounts(false, context, new GetMessagesCountsCallback(this, callback), factory.authToken, MMOperationFactory.getContentType());
    }
}
