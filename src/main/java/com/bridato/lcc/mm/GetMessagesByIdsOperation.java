package com.bridato.lcc.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.mm.user.useruid.Messages;
import com.bridato.rest.RESTOperation;

/**
 * Fetches the messages with the given ids. The reply is a message list like that of
 * GetMessagesOperation, so it reuses that operation's GetMessagesCallback conversion.
 */
class GetMessagesByIdsOperation extends GetMessagesOperation {

    final String[] messagesIds;

    GetMessagesByIdsOperation(MMOperationFactory factory, LCCCallback failureCallback, Object context, LCCCallback callback, String[] messagesIds) {
        super(factory, failureCallback, null, context, callback);
        this.messagesIds = messagesIds;
    }

    protected RESTOperation createRESTOperation() {
        return new Messages(factory.dispatcher, factory.httpUtils, factory.getServer(), null, null, factory.userUid).get(
            false,
            context,
            new GetMessagesCallback(this, callback),
            factory.authToken,
            messagesIds,
            null,
            null,
            null,
            null,
            null,
            null,
            MMOperationFactory.getContentType());
    }
}
