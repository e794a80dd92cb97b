/*
 * Lets the user pick one or more files and hands copies of them to the upload action. onCreate
 * opens the system picker only on a fresh start. onActivityResult gathers the picked URIs, and a
 * background thread copies each one into the upload folder under the cache directory through
 * copyUploads, which names the files with getDisplayName and writes them with copy. Back on the UI
 * thread, the copied items go in one bundle to the upload action, a toast reports how many were
 * queued, and the screen closes in every case.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Upload to the cloud by hand: the user picks photos, videos, music or other files in the system
 * picker; each one is copied into the app's upload folder and the copies go to the app's upload
 * action, which queues them and shows the upload's progress and result. With the extra
 * use_dialog_theme (tablets) it shows as a dialog.
 */
public class UploadMediaActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; results for any other code are ignored there.
     */
    static final int REQUEST_PICK = 1;

    @Inject
    SyncListener mSyncListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // window.
        if (getIntent().getBooleanExtra("use_dialog_theme", false)) {
            setTheme(R.style.DialogScreenTheme);
        }
        super.onCreate(savedInstanceState);
        if (getExited()) {
            return;
        }
        setContentView(R.layout.upload_media);
        setActionBarTitle(R.string.upload_title);
        // A restored instance skips the picker, so recreating the screen does not open it twice;
        // the pending result still arrives through onActivityResult.
        if (savedInstanceState == null) {
            // Any MIME type, only openable content, with multiple selection allowed.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(pick, getString(R.string.upload_title)), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // A cancelled picker or missing data closes the screen without queuing anything.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<Uri>();
        // Several picks arrive as ClipData and a single pick as getData. If neither is set, the
        // list stays empty and the flow below toasts a count of zero.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Copying reads content streams and writes files, so it runs off the UI thread, and the
        // results are posted back with runOnUiThread.
        final File folder = new File(getCacheDir(), "upload");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DescriptionItem> items = copyUploads(uris, folder);
                // Counts only the files that were copied; failed ones were skipped, so the toast
                // can report fewer files than were picked.
                final int queued = items.size();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The upload action runs only when something was copied. The toast and
                        // finish happen either way, and the toast uses the application context
                        // because the activity closes right after.
                        if (queued > 0) {
                            Bundle args = new Bundle();
                            args.putSerializable("description_container",
                                    new DescriptionContainer<DescriptionItem>(-1, items));
                            mSyncListener.createUploadFileAction(false, false).execute(args, null);
                        }
                        Toast.makeText(getApplicationContext(),
                                getResources().getQuantityString(R.plurals.upload_queued, queued, queued),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }, "UploadMedia").start();
    }

    final ArrayList<DescriptionItem> copyUploads(List<Uri> uris, File folder) {
        folder.mkdirs();
        ArrayList<DescriptionItem> items = new ArrayList<DescriptionItem>();
        for (Uri uri : uris) {
            // File.getName keeps only the last path part of the display name, so "dir/photo.jpg"
            // becomes "photo.jpg".
            String name = new File(getDisplayName(uri)).getName();
            File file = new File(folder, name);
            // Name clashes get a counter prefix: if photo.jpg exists the copy becomes 1_photo.jpg,
            // then 2_photo.jpg, and so on.
            for (int n = 1; file.exists(); n++) {
                file = new File(folder, n + "_" + name);
            }
            try {
                copy(uri, file);
            } catch (IOException e) {
                // An unreadable item is logged and left out; the remaining items are still copied.
                mLog.w("UploadMediaActivity", "cannot read ", uri, e);
                continue;
            }
            DescriptionItem item = new DescriptionItem();
            // The item keeps the original name while its local path may point to a prefixed copy;
            // its size is the copied file's length.
            item.setFileName(name);
            item.setLocalFilePath(file.getAbsolutePath());
            item.setSize(file.length());
            item.setManualUpload(true);
            items.add(item);
        }
        return items;
    }

    private String getDisplayName(Uri uri) {
        String name = null;
        // Asks the provider for the display name; a null cursor or an empty result leaves name
        // null.
        Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Falls back first to the file name of the last URI path segment, then to the current time
        // in milliseconds as text.
        if (name == null) {
            name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName()
                    : String.valueOf(System.currentTimeMillis());
        }
        return name;
    }

    private void copy(Uri uri, File target) throws IOException {
        ContentResolver resolver = getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        // openInputStream can return null, which is treated like a read error.
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    protected Object getScreenTag() {
        return "UploadMedia";
    }
}
