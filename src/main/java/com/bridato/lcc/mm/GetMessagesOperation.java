package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.mm.user.useruid.Messages;
import com.bridato.rest.RESTOperation;

/**
 * Lists the messages of one folder (all folders when it is null); GetMessagesCallback turns the
 * reply into a Messages model for the caller.
 */
class GetMessagesOperation extends MMLCCOperation {

    final String folder;
    final Object context;
    /** The caller's callback; GetMessagesCallback reports to it. */
    final LCCCallback callback;

    GetMessagesOperation(MMOperationFactory factory, LCCCallback failureCallback, String folder, Object context, LCCCallback callback) {
        super(factory, failureCallback);
        this.folder = folder;
        this.context = context;
        this.callback = callback;
    }

    protected RESTOperation createRESTOperation() {
        // Server, userUid and authToken are read now, when the operation runs.
        return new Messages(factory.dispatcher, factory.httpUtils, factory.getServer(), null, null, factory.userUid).get(
            false,
            context,
            new GetMessagesCallback(this, callback),
            factory.authToken,
            null,
            (folder != null) ? new String[] { folder } : null,
            null,
            null,
            null,
            null,
            null,
            MMOperationFactory.getContentType());
    }
}
