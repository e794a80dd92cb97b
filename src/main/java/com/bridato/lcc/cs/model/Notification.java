/*
 * Holds the recipient uids and message text of a share notification and maps them to property
 * names for CSObject's serialization. Each "recipient" passed to setProperty is appended to the
 * recipients Vector, so repeated values build up the list, while "message" replaces any earlier
 * value. getPropertyInfo declares recipients as a Vector of plain Strings rather than model
 * objects, and declares both properties as elements.
 */
package com.bridato.lcc.cs.model;

import com.bridato.serialization.PropertyInfo;

import java.util.Vector;

/**
 * A notification sent again about an existing share: the uids of the members to notify and the
 * message, {@code <notification><recipient>uid</recipient>...<message>...</message></notification>}.
 */
public class Notification extends CSObject {

    private static final String[] propertyNames = {"recipient", "message"};

    protected Vector recipients = new Vector();
    protected String message;

    public Notification() {
        _className = "Notification";
        _namespace = "http://cloud.share.bridato.com/ns/1.0";
    }

    /**
     * The live list of recipient member uids (String).
     */
    public final Vector getRecipients() {
        return recipients;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String _message) {
        this.message = _message;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if ("recipient".equals(name)) {
            recipients.addElement(obj);
        } else if ("message".equals(name)) {
            // The cast throws ClassCastException for a non-String value; null is accepted and
            // clears the message.
            message = (String) obj;
        } else {
            super.setProperty(name, obj);
        }
    }

    @Override
    public Object getProperty(String name) {
        if ("recipient".equals(name)) {
            return recipients;
        } else if ("message".equals(name)) {
            return message;
        }
        return super.getProperty(name);
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        info.declaringClassName = "com.bridato.lcc.cs.model.Notification";
        info.namespace = "http://cloud.share.bridato.com/ns/1.0";
        if ("recipient".equals(propertyName)) {
            info.name = "recipient";
            info.type = "java.util.Vector";
            // With element type String, each recipient is held as a bare uid string, not as a
            // Member object.
            info.elementType = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else if ("message".equals(propertyName)) {
            info.name = "message";
            info.type = "java.lang.String";
            info.flags = PropertyInfo.FLAGS_ELEMENT;
        } else {
            super.getPropertyInfo(propertyName, info);
        }
    }

    @Override
    public String[] getNames() {
        return propertyNames;
    }
}
