/*
 * Drives the SDK into maintenance mode by answering token refreshes at the local ATP with 503. It
 * checks that a successful answer resets the error count and that the fifth error in a row turns
 * the mode on. While the mode is on, a refresh fails with ERR_MAINTENANCE_MODE, and the mode's own
 * retry refreshes the token and ends the mode once the server answers 200. A new loopback server
 * and CloudSDK are made for the test and closed after it.
 */
package com.minonia.cloudsdk.impl.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceModeTest {

    CloudTestSetup cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestSetup();
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /**
     * Routes refreshes to 503 and then makes count refresh calls, each of which must end in an
     * AuthenticationException.
     */
    void serverErrors(int count) throws Exception {
        cloud.server.route("POST /latp/oauth2/sessions", 503, "application/json", "{}");
        for (int i = 0; i < count; i++) {
            assertTrue(cloud.refresh() instanceof AuthenticationException);
        }
    }

    /**
     * Five 5xx answers in a row (a good answer in between starts the count again) put the SDK in
     * maintenance mode; its retry then refreshes the token and, once the server answers, ends it.
     */
    @Test
    public void fiveServerErrorsInARowStartTheRetryThatEndsIt() throws Exception {
        cloud.signIn();
        cloud.sdk.getPreference().setSyncUsage(false);
        // The short debug delay is set before any error, so the maintenance retry comes soon
        // enough for the polling loop below.
        CloudSDKShareObjectImpl.getInstance().getMaintenanceMode().setDebugDelay(100);

        serverErrors(4);
        cloud.server.route("POST /latp/oauth2/sessions", 200, "application/json",
                "{\"access_token\":\"token-2\",\"lcid\":\"" + CloudTestSetup.LCID + "\"}");
        // A 200 in between starts the count again, so after 4 failures, then a success, then 4
        // more failures, the mode is still off.
        assertTrue(cloud.refresh() instanceof String);
        serverErrors(4);
        assertFalse(cloud.sdk.isInMaintenanceMode());
        // This is the fifth 503 in a row since the reset, and it turns maintenance mode on.
        serverErrors(1);
        assertTrue(cloud.sdk.isInMaintenanceMode());
        assertSame(CloudSDKException.ErrorCode.ERR_MAINTENANCE_MODE, ((AuthenticationException) cloud.refresh()).getCode());

        // Only requests recorded after this index count, so the check below sees the retry's own
        // refresh and not the earlier ones.
        int sent = cloud.server.requests.size();
        cloud.server.route("POST /latp/oauth2/sessions", 200, "application/json",
                "{\"access_token\":\"token-3\",\"lcid\":\"" + CloudTestSetup.LCID + "\"}");
        // Polls at most 500 times with 20 ms sleeps, about 10 s, for the retry to end the mode.
        for (int i = 0; i < 500 && cloud.sdk.isInMaintenanceMode(); i++) {
            Thread.sleep(20);
        }
        assertFalse(cloud.sdk.isInMaintenanceMode());
        assertTrue(cloud.server.requests.subList(sent, cloud.server.requests.size())
                .contains("POST /latp/oauth2/sessions"));
        Thread.sleep(200); // lets the retry finish its callback before the SDK is closed
    }
}
