package com.bridato.syncdrive.android.ui.nab;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.nextStarted;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.atp.AtpAuthActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.bridato.syncdrive.android.ui.p2p.MobileContentTransferIntro;
import com.minonia.storage.preferences.PreferencesEndPointImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class NabSplashSignUpTest {

    NabSplashLogoActivity splash;

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /** The splash of a new user: its INITIAL_SETUP call waits for the sign-in screen, then the stand-in answers it. */
    private void startAndSignIn() throws Exception {
        splash = Robolectric.buildActivity(NabSplashLogoActivity.class).setup().get();
        Intent signIn = nextStarted();
        assertEquals(AtpAuthActivity.class.getName(), signIn.getComponent().getClassName());
        ScreensTestSetup.signInThrough(signIn);
    }

    private void assertHomeScreenStarted(NabSplashLogoActivity activity) throws Exception {
        assertEquals(MainMenuActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * A new user signs in from the splash; after INITIAL_SETUP "Get started" shows, and it
     * leads (GET_ACCOUNT_SUMMARY, configuration sync) to the home screen; the next start of the
     * signed-in user goes straight home.
     */
    @Test
    public void aNewUserSignsUpAndTheNextStartGoesHome() throws Exception {
        startAndSignIn();
        View getStarted = splash.findViewById(R.id.get_started_button);
        waitFor(() -> getStarted.getVisibility() == View.VISIBLE);
        getStarted.performClick();
        assertHomeScreenStarted(splash);

        assertHomeScreenStarted(Robolectric.buildActivity(NabSplashLogoActivity.class).setup().get());
    }

    /**
     * A user who saw the start before is offered the content transfer instead; declining it shows
     * the transfer / restore / sign-up choice, whose Transfer opens the transfer flow and Sign up
     * goes on to the home screen.
     */
    @Test
    public void aDeclinedTransferOfferLeadsToTheChoiceScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PreferencesEndPointImpl(app, app.getApplicationInfo().name).putBoolean("not_first_run", true);
        startAndSignIn();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(splash.findViewById(R.id.sign_up_button)::isShown);

        splash.findViewById(R.id.transfer_button).performClick();
        assertEquals(MobileContentTransferIntro.class.getName(), nextStarted().getComponent().getClassName());
        splash.findViewById(R.id.sign_up_button).performClick();
        assertHomeScreenStarted(splash);
    }
}
