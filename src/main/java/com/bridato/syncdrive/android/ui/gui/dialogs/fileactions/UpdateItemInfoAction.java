package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionHelper;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.minonia.cloudsdk.utils.DescriptionItem;

import android.content.Context;

import java.io.File;

/**
 * Brings an item shown on a screen up to date before it is shown again: an UpdateAction (action
 * id 7) looks for the item's copy on the device and marks whether its link was found; its
 * listener then gets the action, which carries the item, the id of the container it is shown in
 * and the caller's data (for example its position).
 */
public class UpdateItemInfoAction {

    static final int ACTION_ID = 7;

    /**
     * The update of one item; the listener's onFileActionResult gets this action.
     */
    public static class UpdateAction implements FileAction {

        private final Context context;
        private final LocalDescriptionHelper localDescriptionHelper;
        private final DescriptionItem item;
        private final int containerId;
        private final Object data;
        private Bundle arguments = new Bundle();

        public UpdateAction(Context context, LocalDescriptionHelper localDescriptionHelper, DescriptionItem item,
                int containerId, Object data) {
            this.context = context;
            this.localDescriptionHelper = localDescriptionHelper;
            this.item = item;
            this.containerId = containerId;
            this.data = data;
        }

        public DescriptionItem getItem() {
            return item;
        }

        public int getContainerId() {
            return containerId;
        }

        public Object getData() {
            return data;
        }

        @Override
        public boolean execute(Bundle args, final FileActionListener listener) {
            arguments = args != null ? args : new Bundle();
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = item.getLocalFilePath();
                    if (TextUtils.isEmpty(path)) {
                        path = localDescriptionHelper.getLocalFilePath(context, item.getIdPathFile(), item.getFileType());
                    }
                    boolean found = !TextUtils.isEmpty(path) && new File(path).exists();
                    if (found) {
                        item.setLocalFilePath(path);
                    }
                    item.setLinkFound(found);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFileActionResult(UpdateAction.this, item);
                            }
                        }
                    });
                }
            }, "UpdateItemInfoAction").start();
            return true;
        }

        @Override
        public int getActionId() {
            return ACTION_ID;
        }

        @Override
        public int getTransferType() {
            return ACTION_ID;
        }

        @Override
        public Bundle getArguments() {
            return arguments;
        }
    }

    private UpdateItemInfoAction() {
    }
}
