/*
 * Checks that, after sign-in, the telephone-number screen's prefix view reads "+1".
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.nab.NabScreensTestSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class EnterTelephoneNumberTest {

    @After
    public void tearDown() throws Exception {
        NabScreensTestSetup.close();
    }

    /** The number is entered after the prefix; a carrier that names none keeps the layout's "+1". */
    @Test
    public void theNumberFieldShowsThePrefix() throws Exception {
        NabScreensTestSetup.signIn();
        EnterTelephoneNumber screen = Robolectric.buildActivity(EnterTelephoneNumber.class).setup().get();
        // The prefix has its own view, so only that view's text is compared and any number typed
        // in the other field does not affect it.
        assertEquals("+1", ((TextView) screen.findViewById(R.id.telephone_number_prefix)).getText().toString());
    }
}
