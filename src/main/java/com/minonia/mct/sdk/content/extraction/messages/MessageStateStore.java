/*
 * Persistence for message states: save, delete, look up by either id, clear, count and iterate.
 * clear is the only method that declares MessageException.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

public interface MessageStateStore {
    boolean save(MessageState messageState);

    void delete(MessageState messageState);

    MessageState getByServerId(String serverId);

    MessageState getByClientId(String clientId);

    void clear() throws MessageException;

    int count();

    MessageStateStore$MessageStateIterator iterator();
}
