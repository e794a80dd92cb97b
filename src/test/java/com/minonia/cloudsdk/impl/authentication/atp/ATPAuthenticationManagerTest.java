/*
 * Exercises the ATP authentication manager against CloudTestSetup's loopback server. It covers
 * password sign-in, provisioning, token refresh, logout, forgotten and changed passwords, a
 * restart, token expiry, refused replies and a moved configuration server. Each test gets a new
 * loopback server and CloudSDK in setUp and closes both in tearDown, so a route set in one test
 * never reaches another. Most tests download the configuration first, since sign-in without it
 * fails. The assertions then read the form bodies the server recorded, through cloud.form, and the
 * tokens the SDK keeps in the shared AuthenticationStorage.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationChallenge;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationCodeKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.EAuthenticationTransportType;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.authentication.ProvisioningInfo;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.BAuthenticationManagerImpl$IAuthenticationManagerListener;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ATPAuthenticationManagerTest {

    CloudTestSetup cloud;
    IAuthenticationManager auth;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestSetup();
        auth = cloud.sdk.getAuthenticationManager();
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /**
     * The storage is reached through the object returned by CloudSDKShareObjectImpl.getInstance(),
     * not through the manager under test.
     */
    AuthenticationStorage storage() {
        return CloudSDKShareObjectImpl.getInstance().getAuthenticationStorage();
    }

    @Test
    public void signInWithPasswordStoresTheSession() throws Exception {
        // Sign-in posts to the global ATP path /atp, and its tenant_id is the carrier's opco
        // value, acme, from the carriers configuration.
        IAuthenticationInfo info = cloud.signIn();

        // A password sign-in is a client_credentials grant, with the login as client_id and the
        // password as client_secret.
        Map<String, String> sent = cloud.form("POST /atp/oauth2/sessions");
        assertEquals(CloudTestSetup.USER, sent.get("client_id"));
        assertEquals(CloudTestSetup.PASSWORD, sent.get("client_secret"));
        assertEquals("client_credentials", sent.get("grant_type"));
        assertEquals("acme", sent.get("tenant_id"));
        assertEquals("application/json", cloud.server.headers.getFirst("Accept"));
        assertNull(cloud.server.headers.getFirst("Authorization"));
        // The manager hands back the very info object the callback received.
        assertSame(info, auth.getAuthenticationInfo());
        assertEquals(CloudTestSetup.LCID, info.getUserid());
        assertEquals(CloudTestSetup.TOKEN, info.getAccessInfo("1").getAccessToken());
        // The access token is stored as the short-lived token and the refresh token as the context
        // token.
        assertEquals(CloudTestSetup.TOKEN, storage().getShortLivedToken());
        assertEquals(CloudTestSetup.REFRESH_TOKEN, storage().getContextToken());
    }

    @Test
    public void refusedSignInIsUnauthorized() throws Exception {
        cloud.retrieveConfig();
        // Replacing the route makes sign-in answer 401; the SDK reports OPERATION_UNAUTHORIZED and
        // keeps no authentication info.
        cloud.server.route("POST /atp/oauth2/sessions", 401, "application/json",
                "{\"errors\":[{\"code\":\"2011\",\"message\":\"bad credentials\"}]}");
        try {
            cloud.authenticate(CloudTestSetup.USER, "wrong");
            fail("signed in with a wrong password");
        } catch (AuthenticationException e) {
            assertSame(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, e.getCode());
        }
        assertNull(auth.getAuthenticationInfo());
    }

    @Test
    public void provisionThenSignIn() throws Exception {
        cloud.retrieveConfig();
        AtomicReference<Object> result = new AtomicReference<>();
        auth.provision(new ProvisioningInfo(CloudTestSetup.USER, "Ann", "Lee", CloudTestSetup.USER, "pw1", null),
                CloudTestSetup.callback(result));
        IAuthenticationInfo info = (IAuthenticationInfo) CloudTestSetup.await(result);

        List<String> requests = cloud.server.requests;
        // Provisioning signs in by itself right after, so the last two recorded requests are the
        // provision post and then a session post at /atp.
        assertTrue(requests.get(requests.size() - 2).startsWith("POST /atp/provision"));
        assertTrue(requests.get(requests.size() - 1).startsWith("POST /atp/oauth2/sessions"));
        Map<String, String> sent = cloud.form("POST /atp/provision");
        assertEquals(CloudTestSetup.USER, sent.get("email"));
        assertEquals("pw1", sent.get("accountPassword"));
        // The provision post sends the carrier's operatorToken, acme-tenant, as tenant_id, while
        // session posts send the opco, acme.
        assertEquals("acme-tenant", sent.get("tenant_id"));
        // The follow-up sign-in uses the password that was just provisioned.
        assertEquals("pw1", cloud.form("POST /atp/oauth2/sessions").get("client_secret"));
        assertEquals(CloudTestSetup.LCID, info.getUserid());
        assertEquals(CloudTestSetup.TOKEN, storage().getShortLivedToken());
    }

    @Test
    public void refreshAccessTokenAtTheLocalAtp() throws Exception {
        cloud.signIn();
        // Refresh goes to the local ATP path /latp, where the configuration's atp service points,
        // not to the global /atp.
        cloud.server.route("POST /latp/oauth2/sessions", 200, "application/json",
                "{\"access_token\":\"token-2\",\"lcid\":\"" + CloudTestSetup.LCID + "\",\"expires_in\":3600}");
        assertEquals("token-2", cloud.refresh());
        Map<String, String> sent = cloud.form("POST /latp/oauth2/sessions");
        // The refresh is a refresh_token grant that carries the stored refresh token, with the
        // user id (lcid) as client_id.
        assertEquals("refresh_token", sent.get("grant_type"));
        assertEquals(CloudTestSetup.REFRESH_TOKEN, sent.get("refresh_token"));
        assertEquals(CloudTestSetup.LCID, sent.get("client_id"));
        assertEquals("token-2", auth.getAuthenticationInfo().getAccessInfo("1").getAccessToken());
        // The refresh reply has no refresh_token, so the stored context token stays REFRESH_TOKEN.
        assertEquals(CloudTestSetup.REFRESH_TOKEN, storage().getContextToken());
    }

    @Test
    public void logoutDeletesTheSessionAndClearsLocalState() throws Exception {
        cloud.signIn();
        AtomicReference<Object> result = new AtomicReference<>();
        auth.logout(CloudTestSetup.callback(result));
        // Logout's callback gets null info, which CloudTestSetup.callback records as the string
        // "null info".
        assertEquals("null info", CloudTestSetup.await(result));

        String request = cloud.server.requests.get(cloud.server.requests.size() - 1);
        // The session is deleted at /atp under the user id, with the access token passed in the
        // query string.
        assertTrue(request, request.startsWith("DELETE /atp/oauth2/sessions/" + CloudTestSetup.LCID + "?"));
        assertTrue(request, request.contains("token=" + CloudTestSetup.TOKEN));
        assertNull(auth.getAuthenticationInfo());
        assertNull(storage().getShortLivedToken());
        assertNull(storage().getContextToken());

        // a new sign-in downloads the configuration again and names the carrier
        cloud.retrieveConfig();
        cloud.authenticate("other@example.org", "pw2");
        assertEquals("acme", cloud.form("POST /atp/oauth2/sessions").get("tenant_id"));
    }

    @Test
    public void forgotPasswordAsksTheGlobalAtp() throws Exception {
        cloud.retrieveConfig();
        // This reply's access_token is an empty string, yet forgotPassword still reports success.
        cloud.server.route("POST /atp/oauth2/sessions", 200, "application/json", "{\"access_token\":\"\"}");
        AtomicReference<Object> result = new AtomicReference<>();
        auth.forgotPassword(EAuthenticationKey.LOGIN, CloudTestSetup.USER, new IAuthenticationManager.IForgotPasswordCallback() {
            @Override
            public void onSuccess(List<EAuthenticationTransportType> types, List<AuthenticationChallenge> challenges) {
                result.compareAndSet(null, "sent");
            }

            @Override
            public void onError(AuthenticationException e) {
                result.compareAndSet(null, e);
            }
        });

        assertEquals("sent", CloudTestSetup.await(result));
        // The request is a session post at the global ATP, with the login as client_id, a
        // grant_type of its own and no client_secret.
        Map<String, String> sent = cloud.form("POST /atp/oauth2/sessions");
        assertEquals(CloudTestSetup.USER, sent.get("client_id"));
        assertEquals("http://purl.oclc.org/webdata/auth/ccua", sent.get("grant_type"));
        assertEquals("acme", sent.get("tenant_id"));
        assertNull(sent.get("client_secret"));
    }

    @Test
    public void changePasswordSendsOldAndNewPassword() throws Exception {
        cloud.signIn();
        AtomicReference<Object> result = new AtomicReference<>();
        auth.updatePassword(EAuthenticationCodeKey.PASSWORD, CloudTestSetup.USER, CloudTestSetup.PASSWORD, null, "new-pw",
                CloudTestSetup.callback(result));

        IAuthenticationInfo info = (IAuthenticationInfo) CloudTestSetup.await(result);
        // Changing the password posts to /atp/provision, with the old password as assertion and
        // the new one twice, as accountPassword and confirmNewPassword.
        Map<String, String> sent = cloud.form("POST /atp/provision");
        assertEquals(CloudTestSetup.USER, sent.get("email"));
        assertEquals("new-pw", sent.get("accountPassword"));
        assertEquals("new-pw", sent.get("confirmNewPassword"));
        assertEquals(CloudTestSetup.PASSWORD, sent.get("assertion"));
        // The callback's info still names the signed-in user.
        assertEquals(CloudTestSetup.LCID, info.getUserid());
    }

    @Test
    public void sessionSurvivesARestart() throws Exception {
        cloud.signIn();
        // restart closes and recreates the CloudSDK, and the new instance reads the session back
        // from storage with no new sign-in.
        cloud.restart();

        IAuthenticationInfo info = cloud.sdk.getAuthenticationManager().getAuthenticationInfo();
        assertEquals(CloudTestSetup.LCID, info.getUserid());
        assertEquals(CloudTestSetup.TOKEN, info.getAccessInfo("1").getAccessToken());
        // The configuration is downloaded again before the refresh, as the app does after a start.
        cloud.retrieveConfig();
        // The default /latp route answers with the setup's session reply, so the refreshed token
        // equals TOKEN, and the refresh sends the refresh token kept from before the restart.
        assertEquals(CloudTestSetup.TOKEN, cloud.refresh());
        assertEquals(CloudTestSetup.REFRESH_TOKEN, cloud.form("POST /latp/oauth2/sessions").get("refresh_token"));
    }

    /** The storage layer's token checks: an expired token is refreshed, a refused refresh drops it. */
    @Test
    public void expiredTokenIsRefreshedAndARefusedOneIsDropped() throws Exception {
        // An expires_in of 0, given as a string, leaves the stored token already expired right
        // after sign-in.
        cloud.server.route("POST /atp/oauth2/sessions", 200, "application/json", "{\"access_token\":\"old\",\"lcid\":\""
                + CloudTestSetup.LCID + "\",\"refresh_token\":\"r1\",\"expires_in\":\"0\"}");
        cloud.signIn();
        cloud.server.route("POST /latp/oauth2/sessions", 200, "application/json",
                "{\"access_token\":\"new\",\"lcid\":\"" + CloudTestSetup.LCID + "\",\"expires_in\":\"3600\"}");
        ATPAuthenticationManager manager = (ATPAuthenticationManager) auth;
        final StringBuilder told = new StringBuilder();
        manager.addListener(new BAuthenticationManagerImpl$IAuthenticationManagerListener() {
            @Override
            public void onAuthenticationError() {
                told.append("error");
            }

            @Override
            public void onAuthenticationSuccess() {
            }

            @Override
            public void onLogout() {
            }
        });

        // getAuthTokenIfNeeded finds the token expired and refreshes it at /latp, sending r1, the
        // refresh token from the sign-in reply.
        manager.getAuthTokenIfNeeded();
        assertEquals("new", manager.getAccessToken("1"));
        assertEquals("r1", cloud.form("POST /latp/oauth2/sessions").get("refresh_token"));

        // From here on, refreshes are answered with 401.
        cloud.server.route("POST /latp/oauth2/sessions", 401, "application/json",
                "{\"errors\":[{\"code\":\"2011\",\"message\":\"session ended\"}]}");
        assertSame(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, ((AuthenticationException) cloud.refresh()).getCode());
        // After the refused refresh, refreshAccessTokenEx returns false and the access token is
        // dropped; across both refused calls, the listener hears onAuthenticationError only once.
        assertFalse(manager.refreshAccessTokenEx(null, true, null));
        assertNull(manager.getAccessToken("1"));
        assertEquals("error", told.toString());
    }

    /** Replies the SDK must not take as a session, and a sign-in before any configuration. */
    @Test
    public void signInRefusesGuestsIncompleteRepliesAndAMissingConfiguration() throws Exception {
        // Before any configuration has been downloaded, sign-in fails with INVALID_PARAMETER.
        try {
            cloud.authenticate(CloudTestSetup.USER, CloudTestSetup.PASSWORD);
            fail("signed in without a configuration");
        } catch (AuthenticationException e) {
            assertSame(CloudSDKException.ErrorCode.INVALID_PARAMETER, e.getCode());
        }
        cloud.retrieveConfig();
        // A reply with accountType 2 is refused as a guest with ERR_FORBIDDEN, while the default
        // reply carries accountType 1.
        cloud.server.route("POST /atp/oauth2/sessions", 200, "application/json",
                "{\"access_token\":\"t\",\"lcid\":\"l\",\"accountType\":\"2\"}");
        try {
            cloud.authenticate(CloudTestSetup.USER, CloudTestSetup.PASSWORD);
            fail("guest signed in");
        } catch (AuthenticationException e) {
            assertSame(CloudSDKException.ErrorCode.ERR_FORBIDDEN, e.getCode());
        }
        // A reply without an lcid, which is the user id, fails with OPERATION_FAILED.
        cloud.server.route("POST /atp/oauth2/sessions", 200, "application/json", "{\"access_token\":\"t\"}");
        try {
            cloud.authenticate(CloudTestSetup.USER, CloudTestSetup.PASSWORD);
            fail("signed in without a user id");
        } catch (AuthenticationException e) {
            assertSame(CloudSDKException.ErrorCode.OPERATION_FAILED, e.getCode());
        }
        // None of the three refused sign-ins leaves authentication info or a short-lived token
        // behind.
        assertNull(auth.getAuthenticationInfo());
        assertNull(storage().getShortLivedToken());
    }

    /** A sign-in reply naming another configuration server moves the service addresses there. */
    @Test
    public void signInFollowsTheConfigurationServerItNames() throws Exception {
        cloud.retrieveConfig();
        // This second configuration gives the dv address as a uri attribute, not as element text,
        // and lists dv as its only service.
        cloud.server.route("GET /config2/acme", 200, "application/xml", "<sncConfig version=\"1\"><handsetConfig>"
                + cloud.server.url("/config/client") + "</handsetConfig><services><service name=\"dv\" uri=\""
                + cloud.server.url("/dv2") + "\"/></services></sncConfig>");
        // The location.uri field of the sign-in reply names /config2, so the SDK fetches
        // /config2/acme and takes the dv address from that configuration.
        cloud.server.route("POST /atp/oauth2/sessions", 200, "application/json", "{\"access_token\":\"t\",\"lcid\":\"l\","
                + "\"location.uri\":\"" + cloud.server.url("/config2") + "\"}");
        cloud.authenticate(CloudTestSetup.USER, CloudTestSetup.PASSWORD);

        // The recorded request asks for version=0 at the new server.
        assertTrue(cloud.server.requests.toString(), cloud.server.requests.contains("GET /config2/acme?version=0&"));
        assertEquals(cloud.server.url("/dv2"),
                ((CloudSDKConfigurationManager) cloud.sdk.getConfigurationManager()).getApiConfigManager().getDvAddr());
    }
}
