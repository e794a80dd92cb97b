package com.bridato.syncdrive.android.ui.gui.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Notification;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem$OfflineAccessItemState;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = FilesScreensTestSetup.App.class)
public class DownloadHelperTest {

    @After
    public void close() throws Exception {
        FilesScreensTestSetup.close();
    }

    /**
     * A vault file the share browser downloads goes through the app's download action: its content
     * arrives in a local file and the download notification says it is done.
     */
    @Test
    public void downloadPutsTheContentInALocalFileAndNotifies() throws Exception {
        FilesScreensTestSetup app = new FilesScreensTestSetup();
        final DescriptionItem item = vaultItem(app, "report.txt", "quarterly numbers");

        downloadHelper().downloadItem(item, false, false);
        FilesScreensTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "fB".equals(FilesScreensTestSetup.awaitNotification(2).extras.getString(Notification.EXTRA_TITLE));
            }
        });
        assertEquals("quarterly numbers", FileUtils.readFileToString(new File(item.getLocalFilePath()), "UTF-8"));
    }

    /** Offline access keeps the file in the app's cache folder and marks the item downloaded. */
    @Test
    public void offlineAccessKeepsTheFileInTheCache() throws Exception {
        FilesScreensTestSetup app = new FilesScreensTestSetup();
        final DescriptionItem item = vaultItem(app, "report.txt", "quarterly numbers");

        downloadHelper().downloadItem(item, false, true);
        FilesScreensTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return item.getOfflineAccessItemState() == DescriptionItem$OfflineAccessItemState.DOWNLOADED;
            }
        });
        File kept = new File(app.app(ApiConfigManager.class).getCachePath(), "report.txt");
        assertEquals(kept.getPath(), item.getLocalFilePath());
        assertEquals("quarterly numbers", FileUtils.readFileToString(kept, "UTF-8"));
    }

    /** The download helper of the share browser, as the app's graph gives it. */
    private static DownloadHelper downloadHelper() {
        CursorDataViewFragment screen = new CursorDataViewFragment();
        SyncDriveApplication.getInstance().inject(screen);
        return screen.mDownloadHelper;
    }

    /** A file uploaded to the vault, as a listing of the vault describes it. */
    private static DescriptionItem vaultItem(FilesScreensTestSetup app, String name, String content) throws Exception {
        app.upload(name, content);
        FilesScreensTestSetup.awaitNotification(47857);
        DescriptionItem item = new DescriptionItem();
        item.setFileName(name);
        item.setSize(content.length());
        item.setIdPathFile(StandInApplication.standIn.getBaseUrl() + app.vaultPath("file", name));
        String info = app.get(app.vaultPath("file", name));
        item.setContentToken(info.replaceAll("(?s).*<contentToken>(.*)</contentToken>.*", "$1"));
        return item;
    }
}
