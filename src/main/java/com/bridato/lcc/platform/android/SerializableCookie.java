/*
 * Copies every Cookie property except the comment URL into final fields at construction, so the
 * copy no longer depends on the source cookie's class being serializable. Each getter returns its
 * field, and the persistence and expiry checks are computed from the stored date alone.
 */
package com.bridato.lcc.platform.android;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * A copy of a cookie that Java serialization can write to the cookie file.
 */
class SerializableCookie implements Cookie, Serializable {

    /**
     * Fixed value: changing it makes cookies serialized earlier fail to load with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String comment;
    private final String domain;
    private final String path;
    private final Date expiryDate;
    private final int[] ports;
    private final boolean secure;
    private final int version;

    /**
     * Each property is read once, and the source cookie is not kept.
     */
    SerializableCookie(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        comment = cookie.getComment();
        domain = cookie.getDomain();
        path = cookie.getPath();
        expiryDate = cookie.getExpiryDate();
        ports = cookie.getPorts();
        secure = cookie.isSecure();
        version = cookie.getVersion();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public String getCommentURL() {
        // Never copied from the source, so this is always null.
        return null;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isPersistent() {
        // A cookie counts as persistent exactly when it has an expiry date, whatever the source's
        // isPersistent returned.
        return expiryDate != null;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int[] getPorts() {
        return ports;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public boolean isExpired(Date date) {
        // An expiry equal to date already counts as expired: expiry 5000 with date 5000 gives
        // true, and with date 4999 gives false; a cookie without an expiry date never expires.
        return expiryDate != null && expiryDate.getTime() <= date.getTime();
    }
}
