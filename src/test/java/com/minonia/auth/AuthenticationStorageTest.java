/*
 * Checks that the token, session key and signed-in flag written by one AuthenticationStorage are
 * read back by a new instance on the same context. It also checks that clear removes them for
 * later instances, that a storage built with false as its last argument keeps no session key, and
 * that the recent-token list holds only the last five.
 */
package com.minonia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.minonia.util.LogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationStorageTest {

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tokenAndCredentialsOutliveTheStorageUntilCleared() {
        AuthenticationStorage storage = new AuthenticationStorage(context, new LogImpl(), true);
        boolean[] told = new boolean[1];
        // The listener gets the value passed to setAuthenticated, so told[0] turns true only at
        // the setAuthenticated call.
        storage.setStorageListener(loggedIn -> told[0] = loggedIn);
        storage.setToken("t1");
        storage.setDeviceId("d1");
        storage.setSessionKey("s1");
        storage.setAuthenticated(true);
        assertTrue(told[0]);

        // A second instance on the same context stands for a restart of the app, and it sees what
        // the first instance wrote.
        AuthenticationStorage restarted = new AuthenticationStorage(context, new LogImpl(), true);
        assertEquals("t1", restarted.getToken());
        assertEquals("s1", restarted.getSessionKey());
        assertTrue(restarted.isAuthenticated());
        assertTrue(restarted.hasStoredCredentials());

        restarted.clear();
        // A fresh instance after clear shows that the credentials are gone from storage, not just
        // from the cleared object.
        assertFalse(new AuthenticationStorage(context, new LogImpl(), true).hasStoredCredentials());
    }

    @Test
    public void sessionKeyIsKeptOnlyWhenPersistentAndRecentTokensAreTheLastFive() {
        AuthenticationStorage storage = new AuthenticationStorage(context, new LogImpl(), false);
        storage.setSessionKey("s1");
        // With false as the last constructor argument, the session key is not kept and the getter
        // answers an empty string, not null.
        assertEquals("", storage.getSessionKey());

        // Seven tokens t0 to t6 go in; with five kept, t0 and t1 drop out and t2 to t6 stay.
        for (int i = 0; i < 7; i++) {
            storage.addRecentToken("t" + i);
        }
        assertFalse(storage.containsRecentToken("t1"));
        assertTrue(storage.containsRecentToken("t2"));
        assertTrue(storage.containsRecentToken("t6"));
    }
}
