package com.bridato.syncdrive.android.ui.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveModule;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.minonia.cloudsdk.api.CloudSDK;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.inject.Named;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AtpAuthActivityTest extends AuthScreensTestSetup {

    /** The start screen's intent for the sign-in screen, once it opens it. */
    private static Intent signInScreenFrom(final SplashConnectingActivity splash) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the sign-in screen", new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
            }
        });
        assertEquals(AtpAuthActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The start screen opens the sign-in screen of the configuration's carrier (its help
     * link and footer); the typed user signs in; the home screen follows.
     */
    @Test
    public void signInWithPasswordStoresTheTokenAndOpensTheHomeScreen() throws Exception {
        final SplashConnectingActivity splash = Robolectric.buildActivity(SplashConnectingActivity.class).setup().get();
        final Intent[] next = {signInScreenFrom(splash)};

        AtpAuthActivity screen = typed(next[0], USER, PASSWORD);
        assertEquals("Sign in with your Stand-in cloud account.", screen.footerText.getText().toString());
        Spanned header = (Spanned) screen.headerText.getText();
        header.getSpans(0, header.length(), ClickableSpan.class)[0].onClick(screen.headerText);
        assertEquals(StandInApplication.standIn.getBaseUrl() + "/web/help", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.positive_button).performClick();
        waitUntilFinishing(screen);

        assertTrue(storage().isAuthenticated());
        assertEquals(USER, storage().getLoginId());
        assertEquals(CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getAccessInfo("1")
                .getAccessToken(), storage().getToken());
        shadowOf(splash).receiveResult(next[0], Activity.RESULT_CANCELED, null);
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The carrier's setting that turns the web sign-in on, given through the app's object graph. */
    @Module(overrides = true, library = true, complete = false)
    static class WebSignIn {
        @Provides
        @Named("webview_auth_feature")
        boolean on() {
            return true;
        }
    }

    /**
     * The carrier's web sign-in: the screen loads the carrier's sign-in page, where the user signs
     * in; the page's redirect hands back the user id and a refresh token, which sign in.
     */
    @Test
    public void theWebSignInPageSignsIn() throws Exception {
        // the start screen's intent for the sign-in screen
        Intent signInScreen = signInScreenFrom(Robolectric.buildActivity(SplashConnectingActivity.class).setup().get());
        // the app's object graph, made again with the carrier's setting on (Dagger 1 can't override a
        // binding in a graph already in use)
        SyncDrive syncDrive = SyncDriveApplication.getInstance().getSyncDrive();
        ObjectGraph graph = ObjectGraph.create(new SyncDriveModule(SyncDriveApplication.getInstance(), syncDrive),
                new WebSignIn());
        Field objectGraph = SyncDrive.class.getDeclaredField("objectGraph");
        objectGraph.setAccessible(true);
        objectGraph.set(syncDrive, graph);
        graph.inject(syncDrive);
        AtpAuthActivity screen = Robolectric.buildActivity(AtpAuthActivity.class, signInScreen).setup().get();
        WebView view = (WebView) screen.webFragment.getView();

        // the browser's part: the page's form, posted with the user's name and password
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("login=" + USER + "&password=" + PASSWORD).getBytes("UTF-8"));
        assertEquals(302, form.getResponseCode());
        String redirect = form.getHeaderField("Location");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
        waitUntilFinishing(screen);

        assertTrue(storage().isAuthenticated());
        assertEquals(Uri.parse(redirect).getQueryParameter("lcid"), storage().getDeviceId());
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
