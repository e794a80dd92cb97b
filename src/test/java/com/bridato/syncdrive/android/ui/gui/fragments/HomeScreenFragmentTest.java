package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.gui.HomeScreensTestSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.gui.HomeScreensTestSetup;
import com.bridato.syncdrive.android.ui.gui.activities.MainMenuActivity;
import com.minonia.android.ui.widgets.ShadowDrawable;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.thumbnails.RecyclingBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class HomeScreenFragmentTest {

    /**
     * A photo another user shares shows on the home timeline with its thumbnail from the cloud,
     * which the thumbnail cache keeps on disk as the cloud sent it (scaled to the size asked).
     */
    @Test
    public void aSharedPhotoShowsItsCloudThumbnailKeptOnDisk() throws Exception {
        HomeScreensTestSetup app = new HomeScreensTestSetup();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        app.friendShares("sunset.png", "image/png", "image", png.toByteArray());

        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        final RecyclerView timeline = (RecyclerView) home.findViewById(R.id.home_recycler_view);
        final ImageView[] icon = new ImageView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the user scrolls down to the share
                timeline.scrollToPosition(timeline.getAdapter().getItemCount() - 1);
                for (int i = 0; i < timeline.getChildCount(); i++) {
                    if (timeline.getChildAt(i).findViewById(R.id.jI) != null) {
                        icon[0] = (ImageView) timeline.getChildAt(i).findViewById(R.id.fa);
                    }
                }
                return icon[0] != null && icon[0].getDrawable() instanceof RecyclingBitmapDrawable;
            }
        });
        File[] kept = new File(app.app(ApiConfigManager.class).getThumbnailPath(), "cache").listFiles();
        BufferedImage thumbnail = null;
        for (File file : kept) {
            if (file.getName().endsWith(".0")) {
                thumbnail = ImageIO.read(file);
            }
        }
        assertEquals(128 + "x" + 96, thumbnail.getWidth() + "x" + thumbnail.getHeight());
    }

    /**
     * A photo shared with the user shows in the home screen's strip of new shares with its
     * thumbnail from the cloud, not the icon of its kind.
     */
    @Test
    public void aNewSharedPhotoShowsItsCloudThumbnailInTheNewSharesStrip() throws Exception {
        HomeScreensTestSetup app = new HomeScreensTestSetup();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        app.friendShares("sunset.png", "image/png", "picture", png.toByteArray());

        final MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View slide = home.findViewById(R.id.new_shares_container).findViewById(R.id.item_thumbnail);
                Drawable shown = slide != null ? ((ImageView) slide).getDrawable() : null;
                shown = shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown;
                shown = shown instanceof ShadowDrawable ? ReflectionHelpers.<Drawable>getField(shown, "drawable") : shown;
                return shown instanceof RecyclingBitmapDrawable;
            }
        });
    }
}
