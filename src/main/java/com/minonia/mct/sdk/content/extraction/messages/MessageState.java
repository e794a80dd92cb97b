package com.minonia.mct.sdk.content.extraction.messages;

/**
 * One stored pair of a message's id on the device (client id) and its id on the server. The server
 * id is null while the message has not been backed up.
 */
public class MessageState {

    private final String clientId;
    private final String serverId;

    public MessageState(String clientId, String serverId) {
        this.clientId = clientId;
        this.serverId = serverId;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getServerId() {
        return serverId;
    }
}
