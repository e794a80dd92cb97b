/*
 * Implements Apache's CookieStore purely through ContentResolver calls on one table URI and keeps
 * no cookies in memory: each read queries the provider afresh, and each change is a delete, an
 * insert, or both. A stored expiry of 0 stands for a cookie without an expiry date, both when
 * writing and when reading.
 */
package com.bridato.lcc.platform.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bridato.lcc.platform.Platform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * CookieStore kept by a ContentProvider ("content://<package>.cookies/cookies"), so that several
 * processes share one set of cookies. A cookie replaces the row of the same name, domain and path.
 */
class AndroidRemoteCookieStore implements CookieStore {

    /**
     * getCookies reads the columns by index in this order, so reordering the array puts values
     * into the wrong cookie fields.
     */
    private static final String[] COLUMNS = {"name", "value", "domain", "path", "expiry", "secure"};

    private final ContentResolver resolver;
    private final Uri uri;
    private final Platform platform;

    AndroidRemoteCookieStore(Context context, Platform platform) {
        this.resolver = context.getContentResolver();
        // The authority is the app's package name plus ".cookies", e.g. "com.example.app.cookies".
        this.uri = Uri.parse("content://" + context.getPackageName() + ".cookies/cookies");
        this.platform = platform;
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Deleting first turns the insert into a replacement. String.valueOf writes a null domain
        // or path as the text "null", both in this selection and in the stored row, so such
        // cookies still replace each other.
        resolver.delete(uri, "name=? AND domain=? AND path=?", new String[]{cookie.getName(), String.valueOf(cookie.getDomain()), String.valueOf(cookie.getPath())});
        ContentValues values = new ContentValues();
        values.put("name", cookie.getName());
        values.put("value", cookie.getValue());
        values.put("domain", String.valueOf(cookie.getDomain()));
        values.put("path", String.valueOf(cookie.getPath()));
        // Only these six values are stored; comment, ports and version are dropped and come back
        // unset from getCookies.
        values.put("expiry", cookie.getExpiryDate() != null ? cookie.getExpiryDate().getTime() : 0L);
        values.put("secure", cookie.isSecure() ? 1 : 0);
        resolver.insert(uri, values);
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        Cursor cursor = resolver.query(uri, COLUMNS, null, null, null);
        // A null cursor, as ContentResolver returns when no provider answers the URI, is logged
        // and gives an empty list rather than an exception.
        if (cursor == null) {
            platform.getLog().warn("AndroidRemoteCookieStore", "no cookie provider at " + uri);
            return cookies;
        }
        try {
            while (cursor.moveToNext()) {
                BasicClientCookie cookie = new BasicClientCookie(cursor.getString(0), cursor.getString(1));
                cookie.setDomain(cursor.getString(2));
                cookie.setPath(cursor.getString(3));
                long expiry = cursor.getLong(4);
                // Zero maps back to null, undoing addCookie's encoding of a missing expiry date.
                cookie.setExpiryDate(expiry != 0 ? new Date(expiry) : null);
                cookie.setSecure(cursor.getInt(5) != 0);
                cookies.add(cookie);
            }
        } finally {
            cursor.close();
        }
        return cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        // Rows with expiry 0 never match. For a date at time 1000, a row expiring at 1000 is
        // removed and one at 1001 is kept; the result is true only if at least one row was
        // deleted.
        return resolver.delete(uri, "expiry<>0 AND expiry<=?", new String[]{String.valueOf(date.getTime())}) > 0;
    }

    @Override
    public void clear() {
        // A null selection deletes every row in the table.
        resolver.delete(uri, null, null);
    }
}
