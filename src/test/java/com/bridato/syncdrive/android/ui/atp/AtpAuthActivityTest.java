package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.google.gson.JsonObject;
import com.minonia.android.web.fragments.WebFragment;
import com.minonia.cloudsdk.api.CloudSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AtpAuthActivityTest extends AuthScreensTestSetup {

    /** Job 3: the start screen opens the sign-in screen; the typed user signs in; the home screen follows. */
    @Test
    public void signInWithPasswordStoresTheTokenAndOpensTheHomeScreen() throws Exception {
        final SplashConnectingActivity splash = Robolectric.buildActivity(SplashConnectingActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor("the sign-in screen", new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
            }
        });
        assertEquals(AtpAuthActivity.class.getName(), next[0].getComponent().getClassName());

        AtpAuthActivity screen = typed(next[0], USER, PASSWORD);
        screen.findViewById(R.id.positive_button).performClick();
        waitUntilFinishing(screen);

        assertTrue(storage().isAuthenticated());
        assertEquals(USER, storage().getLoginId());
        assertEquals(CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getAccessInfo("1")
                .getAccessToken(), storage().getToken());
        shadowOf(splash).receiveResult(next[0], Activity.RESULT_CANCELED, null);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The carrier's web sign-in: the page's redirect hands back the user id and a refresh token, which sign in. */
    @Test
    public void theWebPagesRedirectSignsIn() throws Exception {
        downloadConfiguration();
        JsonObject page = atpReply("grant_type", "client_credentials", "client_id", USER, "client_secret", PASSWORD);
        AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class).setup().get();
        screen.mWebviewAuthFeature = true;
        WebFragment web = new WebFragment();
        screen.getFragmentManager().beginTransaction().add(web, "web").commitNow();
        WebView view = (WebView) web.getView();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://redirect?lcid="
                + page.get("lcid").getAsString() + "&refresh_token=" + page.get("refresh_token").getAsString());
        waitUntilFinishing(screen);

        assertTrue(storage().isAuthenticated());
        assertEquals(page.get("lcid").getAsString(), storage().getDeviceId());
        assertTrue(storage().getToken().length() > 0);
    }

    /** A refused password shows the sign-in warning; the screen stays and nothing is stored. */
    @Test
    public void aRefusedPasswordShowsTheWarning() throws Exception {
        downloadConfiguration();
        final AtpAuthActivity screen = typed(new Intent(), USER, "wrong");
        screen.findViewById(R.id.positive_button).performClick();
        waitFor("the warning", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != screen.progressDialog;
            }
        });

        assertEquals(screen.getString(R.string.aG), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(screen.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
        assertFalse(storage().isAuthenticated());
    }
}
