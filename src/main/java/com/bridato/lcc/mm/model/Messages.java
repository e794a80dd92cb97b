package com.bridato.lcc.mm.model;

import java.util.Vector;

/**
 * A list of messages: the reply of a message listing and the body of a message import.
 */
public class Messages extends MMObject {

    protected Vector<Message> messages = new Vector<Message>();

    public Messages() {
        _className = "Messages";
    }

    /** The live list; never null. */
    public Vector<Message> getMessages() {
        return messages;
    }

    public void setMessages(Vector<Message> value) {
        this.messages = value != null ? value : new Vector<Message>();
    }
}
