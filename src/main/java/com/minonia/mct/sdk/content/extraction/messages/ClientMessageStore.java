/*
 * A message source offers these operations: look up, list and count messages by direction, save
 * messages, find matches for a message within a time window, and convert messages to and from
 * JSON.
 */
package com.minonia.mct.sdk.content.extraction.messages;

import com.bridato.lcc.mm.model.Message;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;

import java.util.List;

import org.json.JSONObject;

public interface ClientMessageStore {
    boolean hasMessage(String id);
    Message getMessage(String id) throws MessageException;
    ClientMessageStore$MessageIdIterator getMessageIds(boolean outgoing);
    int countMessages(boolean outgoing);
    String saveMessage(Message msg);
    List<String> findMatches(Message msg, long timeWindowMs);
    void finish();

    JSONObject toJson(Message msg);
    Message fromJson(JSONObject json);
}
