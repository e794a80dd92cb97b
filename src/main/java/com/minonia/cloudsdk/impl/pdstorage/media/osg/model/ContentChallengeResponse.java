package com.minonia.cloudsdk.impl.pdstorage.media.osg.model;

import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.serialization.PropertyInfo;

/**
 * One answer to a challenge, sent as an element of ContentChallengeResponses. Response serializes
 * only encryptedToken and answer, in that order.
 */
public class ContentChallengeResponse extends OSGObject {
    /**
     * Field definitions
     */
    protected String encryptedToken;
    protected String answer;

    /**
     * Sets this class's name and namespace
     */
    public ContentChallengeResponse() {
        super();

        _className = "ContentChallengeResponse";
        _namespace = "http://dv.bridato.com/ns/1.0";
    }

    /**
     * Field getters
     */
    public String getEncryptedToken() { return encryptedToken; }
    public String getAnswer() { return answer; }

    /**
     * Field setters
     */
    public void setEncryptedToken(String value) { encryptedToken = value; }
    public void setAnswer(String value) { answer = value; }

    /**
     * These constants uniquely identify the fields when
     * they are mentioned in a string.
     */
    private final static String[] mPropertyNameList = {
            "encryptedToken",
            "answer"
    };

    /**
     * Returns an array of the property names.
     * Property names are strings defined in this class. They can be passed
     * to the getProperty() method and to the setProperty() method if they are
     * valid for the current property.
     * @return An array of strings that represent propery names
     */
    @Override
    public String [] getNames() {
        return mPropertyNameList;
    }

    @Override
    public Object getProperty(String pPropertyName) {
        // Names other than the two fields fall through to OSGObject.
        if ("encryptedToken".equals(pPropertyName)) {
            return getEncryptedToken();
        }
        if ("answer".equals(pPropertyName)) {
            return getAnswer();
        }
        return super.getProperty(pPropertyName);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        // Both fields are strings, so any other value type throws ClassCastException. Unknown
        // names go to OSGObject.
        if ("encryptedToken".equals(propertyName)) {
            setEncryptedToken((String)value);
        } else if ("answer".equals(propertyName)) {
            setAnswer((String)value);
        } else {
            super.setProperty(propertyName, value);
        }
    }

    @Override
    public void getPropertyInfo(String propertyName, PropertyInfo info) {
        // Set before the name is matched, so these values remain even when the superclass handles
        // the name.
        info.declaringClassName = "com.bridato.lcc.dv.model.ContentChallengeResponse";
        info.namespace = "http://dv.bridato.com/ns/1.0";
        if ("encryptedToken".equals(propertyName)) {
            info.name = "encryptedToken";
            info.type = "java.lang.String";
            info.flags = 16;
        } else if ("answer".equals(propertyName)) {
            info.name = "answer";
            info.type = "java.lang.String";
            info.flags = 16;
        } else super.getPropertyInfo(propertyName, info);
    }
}
