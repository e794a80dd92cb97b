package com.minonia.mct.sdk.content.extraction.messages;

/**
 * Persistent pairs of client id and server id. The server id may be null.
 */
public interface MessageStateStore {
    boolean save(MessageState messageState);

    void delete(MessageState messageState);

    MessageState getByServerId(String serverId);

    MessageState getByClientId(String clientId);

    void clear();

    int count();

    MessageStateStore$MessageStateIterator iterator();
}
