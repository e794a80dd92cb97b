package com.bridato.syncdrive.android.ui.nab;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NabSplashLogoActivityTest {

    @Test
    public void theAppStartsAndItsSplashShows() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SyncDriveApplication);

        NabSplashLogoActivity splash = Robolectric.buildActivity(NabSplashLogoActivity.class).setup().get();

        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        assertTrue(content.getChildCount() > 0);
    }
}
