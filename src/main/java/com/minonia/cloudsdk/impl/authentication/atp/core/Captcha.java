/*
 * Holds a captcha token and a captcha image as two strings, with the same by-name access as the
 * other ATP model classes. getNames lists both names, getProperty and setProperty route each name
 * to its getter or setter, and getPropertyInfo reports both as java.lang.String with flags 8. Any
 * other name is passed to ATPObject.
 */
package com.minonia.cloudsdk.impl.authentication.atp.core;

import com.bridato.serialization.PropertyInfo;

public class Captcha extends ATPObject {

    protected String captchaToken;
    protected String captchaImage;
    private static final String[] NAMES = {"captchaToken", "captchaImage"};

    public Captcha() {
        _className = "Captcha";
        _namespace = "http://sng.bridato.com/ns/2.0";
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String value) {
        this.captchaToken = value;
    }

    public String getCaptchaImage() {
        return captchaImage;
    }

    public void setCaptchaImage(String value) {
        this.captchaImage = value;
    }

    /**
     * Both values are cast to String, so passing another type for either name throws
     * ClassCastException.
     */
    public void setProperty(final String name, Object value) {
        if ("captchaToken".equals(name)) {
            setCaptchaToken((String) value);
        } else if ("captchaImage".equals(name)) {
            setCaptchaImage((String) value);
        } else {
            super.setProperty(name, value);
        }
    }

    public Object getProperty(final String name) {
        return "captchaToken".equals(name) ? (Object) getCaptchaToken()
                : "captchaImage".equals(name) ? (Object) getCaptchaImage()
                : super.getProperty(name);
    }

    /**
     * Both properties share one type and one flags value; only the name differs between the two
     * branches.
     */
    public void getPropertyInfo(final String name,
                                final PropertyInfo propertyInfo) {
        propertyInfo.declaringClassName = "com.bridato.lcc.atp.model.Captcha";
        propertyInfo.namespace = "http://sng.bridato.com/ns/2.0";

        if ("captchaToken".equals(name)) {
            propertyInfo.name = "captchaToken";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else if ("captchaImage".equals(name)) {
            propertyInfo.name = "captchaImage";
            propertyInfo.type = "java.lang.String";
            propertyInfo.flags = 8;
        } else {
            super.getPropertyInfo(name, propertyInfo);
        }
    }

    public String[] getNames() {
        return NAMES;
    }
}
