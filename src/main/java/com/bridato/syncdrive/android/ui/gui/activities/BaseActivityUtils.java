package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.DescriptionItem;
import com.minonia.util.Log;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Device-dependent choices shared by the screens (tablet or phone, dialog-themed screens, titles
 * in settings dialogs) and the opening of a file item in the app that views its type.
 */
@Singleton
public class BaseActivityUtils {

    private static final String TAG = "BaseActivityUtils";

    private final Context context;
    private final Log log;

    @Inject
    public BaseActivityUtils(Context context, Log log) {
        this.context = context;
        this.log = log;
    }

    /**
     * A device with a large or extra-large screen.
     */
    public boolean isTablet() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether the screens use their tablet layouts: on tablets, unless the build turns them off.
     */
    public boolean isTabletLayout() {
        return isTablet() && context.getResources().getBoolean(R.bool.tablet_layout_enabled);
    }

    /**
     * Whether secondary screens (upload, upgrade) open as dialogs over the current screen: on
     * tablet layouts.
     */
    public boolean useDialogTheme() {
        return isTabletLayout();
    }

    /**
     * Whether the settings dialogs show their own title: when they are shown inside the tablet
     * layout's pane rather than as a screen with an action bar.
     */
    public boolean shouldShowTitle() {
        return isTabletLayout();
    }

    /**
     * Opens the item in the app that views its type: the local copy when there is one, otherwise
     * the item's address in the cloud.
     */
    public void openItem(DescriptionItem item) {
        Intent intent = createViewIntent(item);
        if (intent != null) {
            startViewer(intent);
        }
    }

    /**
     * Opens a large item: the user picks the app (typically one that streams it), since the item
     * is not downloaded first.
     */
    public void openLargeItem(DescriptionItem item) {
        Intent intent = createViewIntent(item);
        if (intent != null) {
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.open_with));
            startViewer(chooser);
        }
    }

    private Intent createViewIntent(DescriptionItem item) {
        Uri uri = null;
        String localPath = item.getLocalFilePath();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            uri = Uri.fromFile(new File(localPath));
        } else {
            String remote = item.getUri(null);
            if (!TextUtils.isEmpty(remote)) {
                uri = Uri.parse(remote);
            }
        }
        if (uri == null) {
            log.w(TAG, "nothing to open for ", item.getFileName());
            Toast.makeText(context, R.string.cannot_open_item, Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = item.getMimeType();
        if (TextUtils.isEmpty(mimeType)) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        return intent;
    }

    private void startViewer(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.w(TAG, "no viewer: ", e);
            Toast.makeText(context, R.string.cannot_open_item, Toast.LENGTH_SHORT).show();
        }
    }
}
