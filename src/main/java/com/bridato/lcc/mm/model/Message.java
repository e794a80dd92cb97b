package com.bridato.lcc.mm.model;

import java.util.Vector;

/**
 * One backed-up message: an SMS, an MMS (with its attachments) or a call log entry, with the
 * folder it sits in, its parties, text and date.
 */
public class Message extends MMObject {

    protected String id;
    /** "sms", "mms" or "call". */
    protected String type;
    protected String folder;
    protected String sender;
    protected String[] recipients;
    protected String subject;
    protected String text;
    /** Milliseconds since the epoch. */
    protected Long date;
    protected Boolean read;
    /** Call duration in seconds; calls only. */
    protected Integer duration;
    protected Vector<Attachment> attachments = new Vector<Attachment>();

    public Message() {
        _className = "Message";
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String value) {
        this.folder = value;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String value) {
        this.sender = value;
    }

    public String[] getRecipients() {
        return recipients;
    }

    public void setRecipients(String[] value) {
        this.recipients = value;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        this.subject = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long value) {
        this.date = value;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean value) {
        this.read = value;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer value) {
        this.duration = value;
    }

    /** The live list; never null. */
    public Vector<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Vector<Attachment> value) {
        this.attachments = value != null ? value : new Vector<Attachment>();
    }
}
