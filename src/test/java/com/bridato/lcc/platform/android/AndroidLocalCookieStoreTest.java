/*
 * Checks under Robolectric that a cookie added through one AndroidLocalCookieStore is read back by
 * a new store built over the same Context, and that after clear() a further new store sees no
 * cookies.
 */
package com.bridato.lcc.platform.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocalCookieStoreTest {

    @Test
    public void cookiesAreKeptAcrossRestartsAndClearedForGood() {
        Context context = RuntimeEnvironment.getApplication();
        BasicClientCookie cookie = new BasicClientCookie("session", "abc");
        cookie.setDomain("127.0.0.1");
        // The first store is dropped at once, so the cookie can only reach the next instance
        // through storage tied to the context.
        new AndroidLocalCookieStore(context).addCookie(cookie);

        AndroidLocalCookieStore restarted = new AndroidLocalCookieStore(context);
        assertEquals("abc", restarted.getCookies().get(0).getValue());

        restarted.clear();
        // A fresh store is used instead of `restarted`, so the check shows the removal reached
        // that storage and not only one instance.
        assertEquals(0, new AndroidLocalCookieStore(context).getCookies().size());
    }
}
