/*
 * Converts JSON objects from the message service into the mm model classes, and a Messages model
 * back into a JSON string. Readers build a fresh model and fill each property from the field of
 * the same name. The private has, getString and getInteger helpers make a missing field and an
 * explicit JSON null both give a null property. Nested arrays are walked in order, with toMessages
 * using toMessage and toMessage using toAttachment. toJson mirrors toMessages, so a written list
 * reads back into the same shape. Any JSONException from a malformed element is passed on to the
 * caller, and no partial model is returned.
 */
package com.bridato.lcc.mm;

import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Errors;
import com.bridato.lcc.mm.model.ImportResults;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.lcc.platform.KeyValuePair;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the message service's JSON bodies (application/vnd.bridato.message-1.0+json) to the
 * mm models and back. Every JSON field is named as the model property it fills; a field that is
 * missing or null leaves its property null.
 */
public final class MMJSONConvertor {

    /**
     * Only static methods, so no instances are made.
     */
    private MMJSONConvertor() {
    }

    /** {"id", "type", "folder", "sender", "recipients": [..], "subject", "text", "date", "read", "duration", "attachments": [..]} */
    public static Message toMessage(JSONObject json) throws JSONException {
        Message message = new Message();
        message.setId(getString(json, "id"));
        message.setType(getString(json, "type"));
        message.setFolder(getString(json, "folder"));
        message.setSender(getString(json, "sender"));
        // optJSONArray gives null when the field is missing or not an array, and then recipients
        // is never set. Otherwise the String array is sized to the JSON array and filled by
        // position.
        JSONArray recipients = json.optJSONArray("recipients");
        if (recipients != null) {
            String[] values = new String[recipients.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = recipients.getString(i);
            }
            message.setRecipients(values);
        }
        message.setSubject(getString(json, "subject"));
        message.setText(getString(json, "text"));
        // Only a present, non-null date is read, so JSON null becomes a null Long rather than 0.
        // The same goes for read, which stays null rather than false.
        message.setDate(has(json, "date") ? Long.valueOf(json.getLong("date")) : null);
        message.setRead(has(json, "read") ? Boolean.valueOf(json.getBoolean("read")) : null);
        message.setDuration(getInteger(json, "duration"));
        JSONArray attachments = json.optJSONArray("attachments");
        // Each attachment is added in JSON order to the vector returned by the new Message's
        // getAttachments.
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                message.getAttachments().addElement(toAttachment(attachments.getJSONObject(i)));
            }
        }
        return message;
    }

    /** {"messages": [message, ...]} */
    public static Messages toMessages(JSONObject json) throws JSONException {
        Messages messages = new Messages();
        // A missing or non-array "messages" field yields an empty model. An element that is not an
        // object makes getJSONObject throw, and the whole conversion fails.
        JSONArray array = json.optJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                messages.getMessages().addElement(toMessage(array.getJSONObject(i)));
            }
        }
        return messages;
    }

    /** {"smsCount", "mmsCount", "callsCount", "totalCount"} */
    public static MessagesCounts toMessagesCounts(JSONObject json) throws JSONException {
        MessagesCounts counts = new MessagesCounts();
        counts.setSmsCount(getInteger(json, "smsCount"));
        counts.setMmsCount(getInteger(json, "mmsCount"));
        counts.setCallsCount(getInteger(json, "callsCount"));
        // totalCount is read as sent; it is not summed from the other three.
        counts.setTotalCount(getInteger(json, "totalCount"));
        return counts;
    }

    /** {"importedCount", "failedCount"} */
    public static ImportResults toImportResults(JSONObject json) throws JSONException {
        ImportResults results = new ImportResults();
        results.setImportedCount(getInteger(json, "importedCount"));
        results.setFailedCount(getInteger(json, "failedCount"));
        return results;
    }

    /** {"errors": [{"code", "message"}, ...]} */
    public static Errors toErrors(JSONObject json) throws JSONException {
        Errors errors = new Errors();
        JSONArray array = json.optJSONArray("errors");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject error = array.getJSONObject(i);
                // Each error becomes one pair of code and message, and either may be null when its
                // field is missing.
                errors.getErrors().addElement(new KeyValuePair(getString(error, "code"), getString(error, "message")));
            }
        }
        return errors;
    }

    /** Writes the messages in the shape toMessages reads; null properties are left out. */
    public static String toJson(Messages messages) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < messages.getMessages().size(); i++) {
            // Each element is cast to Message, so any other type in the vector throws
            // ClassCastException.
            array.put(toJson((Message) messages.getMessages().elementAt(i)));
        }
        JSONObject json = new JSONObject();
        json.put("messages", array);
        return json.toString();
    }

    private static JSONObject toJson(Message message) throws JSONException {
        JSONObject json = new JSONObject();
        // put with a null value leaves the field out.
        json.put("id", message.getId());
        json.put("type", message.getType());
        json.put("folder", message.getFolder());
        json.put("sender", message.getSender());
        // Recipients are left out when null. Attachments are always written, as [] when empty, and
        // reading either [] or a missing field gives no attachments.
        if (message.getRecipients() != null) {
            JSONArray recipients = new JSONArray();
            for (int i = 0; i < message.getRecipients().length; i++) {
                recipients.put(message.getRecipients()[i]);
            }
            json.put("recipients", recipients);
        }
        json.put("subject", message.getSubject());
        json.put("text", message.getText());
        // Boxed values are written as JSON numbers and booleans when set, and left out when null.
        json.put("date", message.getDate());
        json.put("read", message.getRead());
        json.put("duration", message.getDuration());
        JSONArray attachments = new JSONArray();
        for (int i = 0; i < message.getAttachments().size(); i++) {
            Attachment attachment = (Attachment) message.getAttachments().elementAt(i);
            JSONObject item = new JSONObject();
            item.put("name", attachment.getName());
            item.put("contentType", attachment.getContentType());
            item.put("size", attachment.getSize());
            item.put("filePath", attachment.getFilePath());
            attachments.put(item);
        }
        // An attachment with a null size is written without "size", and reads back as a null size.
        json.put("attachments", attachments);
        return json;
    }

    /** {"name", "contentType", "size", "filePath"} */
    private static Attachment toAttachment(JSONObject json) throws JSONException {
        Attachment attachment = new Attachment();
        attachment.setName(getString(json, "name"));
        attachment.setContentType(getString(json, "contentType"));
        attachment.setSize(has(json, "size") ? Long.valueOf(json.getLong("size")) : null);
        attachment.setFilePath(getString(json, "filePath"));
        return attachment;
    }

    private static boolean has(JSONObject json, String name) {
        // Treats an explicit JSON null like a missing field, so every reader maps both to a null
        // property.
        return json.has(name) && !json.isNull(name);
    }

    private static String getString(JSONObject json, String name) throws JSONException {
        return has(json, name) ? json.getString(name) : null;
    }

    private static Integer getInteger(JSONObject json, String name) throws JSONException {
        // getInt throws JSONException when the value cannot be read as a number, and the public
        // converters pass it on.
        return has(json, name) ? Integer.valueOf(json.getInt(name)) : null;
    }
}
