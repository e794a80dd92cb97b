/*
 * Exercises downloads in the share browser: the DownloadHelper from an injected
 * CursorDataViewFragment, and that fragment's retrieve-details action. vaultItem uploads a file
 * and fills a DescriptionItem by hand with the name, size, full vault URL and the content token
 * parsed from the file's info, so downloadItem gets the fields a listing would give. Each test
 * signs in first, then polls the item's state, a notification's title or files on disk, since the
 * downloads finish asynchronously.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.signIn;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.get;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.vaultPath;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.upload;
import static com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.FilesScreensTestSetup.awaitNotification;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.cloudsdk.utils.DescriptionItem$OfflineAccessItemState;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Robolectric runs each test with the application class named in Config, whose graph injects the
 * fragments built below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class DownloadHelperTest {

    /**
     * A vault file the share browser downloads goes through the app's download action: its content
     * arrives in a local file and the download notification says it is done.
     */
    @Test
    public void downloadPutsTheContentInALocalFileAndNotifies() throws Exception {
        signIn();
        final DescriptionItem item = vaultItem("report.txt", "quarterly numbers");

        // With both flags false this is the plain download; the next test changes only the third
        // argument to true for offline access.
        downloadHelper().downloadItem(item, false, false);
        // awaitNotification is called inside the poll, so each check reads the latest
        // notification's title.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "fB".equals(awaitNotification(2).extras.getString(Notification.EXTRA_TITLE));
            }
        });
        // getLocalFilePath is filled in by the download, so it is read only after the wait.
        assertEquals("quarterly numbers", FileUtils.readFileToString(new File(item.getLocalFilePath()), "UTF-8"));
    }

    /** Offline access keeps the file in the app's cache folder and marks the item downloaded. */
    @Test
    public void offlineAccessKeepsTheFileInTheCache() throws Exception {
        signIn();
        final DescriptionItem item = vaultItem("report.txt", "quarterly numbers");

        downloadHelper().downloadItem(item, false, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The download updates this same item object, so polling its state shows when the
                // offline copy is done.
                return item.getOfflineAccessItemState() == DescriptionItem$OfflineAccessItemState.DOWNLOADED;
            }
        });
        // The copy is kept under the cache path by its plain name, and the item's local path must
        // point at it.
        File kept = new File(app(ApiConfigManager.class).getCachePath(), "report.txt");
        assertEquals(kept.getPath(), item.getLocalFilePath());
        assertEquals("quarterly numbers", FileUtils.readFileToString(kept, "UTF-8"));
    }

    /**
     * The share browser's "Open" (the details action) reads a file's details, then downloads it
     * with the content token of its node.
     */
    @Test
    public void aFileOpenedFromItsDetailsIsDownloaded() throws Exception {
        signIn();
        upload("report.txt", "quarterly numbers");
        awaitNotification(47857);
        // The fragment is never attached; injection alone fills mRetrieveDetailsActionFactory.
        CursorDataViewFragment screen = new CursorDataViewFragment();
        SyncDriveApplication.getInstance().inject(screen);
        Bundle args = new Bundle();
        // The path is the upload folder name plus the file name, matching where upload put
        // report.txt.
        args.putString("path", "/" + app(ApiConfigManager.class).getUploadFolderName() + "/report.txt");
        args.putString("item_type", "DOCUMENT");

        // The factory needs an activity, and a bare one set up by Robolectric is enough; execute
        // gets the args with null.
        screen.mRetrieveDetailsActionFactory.create(Robolectric.setupActivity(Activity.class)).execute(args, null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "fB".equals(awaitNotification(2).extras.getString(Notification.EXTRA_TITLE));
            }
        });
        // The file opened from its details lands in the download path under its own name.
        assertEquals("quarterly numbers", FileUtils.readFileToString(new File(app(ApiConfigManager.class)
                .getDownloadPath(), "report.txt"), "UTF-8"));
    }

    /** The download helper of the share browser, as the app's graph gives it. */
    private static DownloadHelper downloadHelper() {
        // Injection fills mDownloadHelper without the fragment being attached to an activity.
        CursorDataViewFragment screen = new CursorDataViewFragment();
        SyncDriveApplication.getInstance().inject(screen);
        return screen.mDownloadHelper;
    }

    /** A file uploaded to the vault, as a listing of the vault describes it. */
    private static DescriptionItem vaultItem(String name, String content) throws Exception {
        upload(name, content);
        // Waits for the upload's notification, so the file info read below already exists.
        awaitNotification(47857);
        DescriptionItem item = new DescriptionItem();
        item.setFileName(name);
        item.setSize(content.length());
        // setIdPathFile takes a full URL: the server's base URL followed by the file's vault path.
        item.setIdPathFile(StandInApplication.standIn.getBaseUrl() + vaultPath("file", name));
        String info = get(vaultPath("file", name));
        // (?s) lets the dots cross line breaks; the whole reply is replaced by the text between
        // the tags, so "<a><contentToken>abc</contentToken></a>" gives "abc". Without a match the
        // reply is returned unchanged.
        item.setContentToken(info.replaceAll("(?s).*<contentToken>(.*)</contentToken>.*", "$1"));
        return item;
    }
}
