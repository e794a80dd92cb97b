/*
 * Starts the app under Robolectric with StandInApplication and checks that it is a
 * SyncDriveApplication. It then builds the splash activity and prints the configuration URL to
 * standard output. Finally it walks the splash's view tree recursively and prints every visible,
 * non-empty text.
 */
package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The README's start: the app with the cloud stand-in beside it, its launcher screen printed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class NabSplashLogoActivityTest {

    @Test
    public void theAppStartsAndItsSplashShows() {
        // Confirms that the configured application class is a SyncDriveApplication, so the splash
        // runs on the app's own startup.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SyncDriveApplication);

        NabSplashLogoActivity splash = Robolectric.buildActivity(NabSplashLogoActivity.class).setup().get();

        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // Only proves that a layout was inflated; the printed output is not asserted.
        assertTrue(content.getChildCount() > 0);
        System.out.println("Cloud stand-in: " + StandInApplication.standIn.getConfigUrl());
        System.out.println("Screen " + splash.getClass().getSimpleName() + ":");
        print(content);
    }

    /** Prints the texts the screen shows, as the README's start command promises. */
    private static void print(View view) {
        // A view that is not VISIBLE also hides its subtree, so returning here skips its children
        // too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed and not descended into; an empty one prints nothing,
        // since a TextView is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are visited in layout order, all with the same two-space indent regardless
            // of depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
