package com.bridato.syncdrive.android.ui.gui.activities;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signInGranted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AboutActivityTest {

    /**
     * The About screen lists the terms and the privacy policy the cloud's configuration names and
     * the app version; each opens in the screen (the pages in a web view), and back returns to the
     * list.
     */
    @Test
    public void aboutShowsTheTermsPrivacyAndVersionPages() throws Exception {
        signInGranted();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String web = StandInApplication.standIn.getBaseUrl() + "/web/";
        assertEquals(web + "terms", open(about, about.getString(R.string.sC)));
        assertEquals(web + "privacy", open(about, about.getString(R.string.oJ)));
        assertEquals(about.getString(R.string.app_version_format, about.getString(R.string.app_name), "1.0 (1)"),
                open(about, about.getString(R.string.az)));
    }

    /** Taps the entry of the About list, then goes back to the list; what the page showed. */
    static String open(AboutActivity about, String entry) {
        ListView list = (ListView) page(about);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(about);
        String shown = page instanceof WebView ? shadowOf((WebView) page).getLastLoadedUrl()
                : page instanceof TextView ? ((TextView) page).getText().toString() : String.valueOf(page);
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    static View page(AboutActivity about) {
        ViewGroup container = (ViewGroup) about.findViewById(R.id.el);
        return container.getChildAt(container.getChildCount() - 1);
    }
}
