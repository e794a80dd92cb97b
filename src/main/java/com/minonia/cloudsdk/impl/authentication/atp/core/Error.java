/*
 * Describes one service error: a message, an optional Captcha, an Integer status code, a string
 * code and an snsUid, each readable and writable by name. Errors keeps instances of this class in
 * a list under its error property, and its getPropertyInfo declares Error as that list's element
 * type. Names other than these five go to ATPObject.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

public class Error extends ATPObject {


    protected String message;
    protected Captcha captcha;
    /**
     * Boxed Integer, so an error without a status code keeps null rather than zero.
     */
    protected Integer statusCode;
    protected String code;
    protected String snsUid;
    private static final String[] NAMES = {"message", "captcha", "statusCode", "code", "snsUid"};

    public Error() {
        _className = "Error";
        _namespace = "http://sng.bridato.com/ns/2.0";
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public Captcha getCaptcha() {
        return captcha;
    }

    public void setCaptcha(Captcha value) {
        this.captcha = value;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer value) {
        this.statusCode = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getSnsUid() {
        return snsUid;
    }

    public void setSnsUid(String value) {
        this.snsUid = value;
    }

    /**
     * statusCode must arrive as an Integer object. A String or Long passed here throws
     * ClassCastException rather than being converted.
     */
    public void setProperty(final String name, Object value) {
        if ("message".equals(name)) {
            setMessage((String) value);
        } else if ("captcha".equals(name)) {
            setCaptcha((Captcha) value);
        } else if ("statusCode".equals(name)) {
            setStatusCode((Integer) value);
        } else if ("code".equals(name)) {
            setCode((String) value);
        } else if ("snsUid".equals(name)) {
            setSnsUid((String) value);
        } else {
            super.setProperty(name, value);
        }
    }

    public Object getProperty(final String name) {
        return "message".equals(name) ? (Object) getMessage()
                : "captcha".equals(name) ? (Object) getCaptcha()
                : "statusCode".equals(name) ? (Object) getStatusCode()
                : "code".equals(name) ? (Object) getCode()
                : "snsUid".equals(name) ? (Object) getSnsUid()
                : super.getProperty(name);
    }

    public void getPropertyInfo(final String name,
                                final PropertyInfo propertyInfo) {
        propertyInfo.declaringClassName = "com.bridato.lcc.atp.model.Error";
        propertyInfo.namespace = "http://sng.bridato.com/ns/2.0";

        if ("message".equals(name)) {
            propertyInfo.name = "message";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("captcha".equals(name)) {
            propertyInfo.name = "captcha";
            propertyInfo.type = "com.bridato.lcc.atp.model.Captcha";
            propertyInfo.flags = 8;
        } else if ("statusCode".equals(name)) {
            propertyInfo.name = "statusCode";
            propertyInfo.type = "java.lang.Integer";
            propertyInfo.flags = 8;
        } else if ("code".equals(name)) {
            propertyInfo.name = "code";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("snsUid".equals(name)) {
            propertyInfo.name = "snsUid";
            propertyInfo.type = "java.lang.String";
            // snsUid is the only property across these model classes given flags 16 instead of 8.
            // The value is passed through as given.
            propertyInfo.flags = 16;
        } else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    /**
     * The order is message, captcha, statusCode, code, snsUid, matching the declaration of NAMES.
     */
    public String[] getNames() {
        return NAMES;
    }
}
