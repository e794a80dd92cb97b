package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.app;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.storage;
import static com.bridato.syncdrive.android.ui.application.ScreensTestSetup.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.application.ScreensTestSetup;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Test helper (not a test) for the file transfer jobs, beside ScreensTestSetup: the user's upload
 * as the app starts it, the signed-in user's files in the cloud stand-in, notifications, and holds
 * on the stand-in and on the app's threads.
 */
public final class FilesScreensTestSetup {

    private FilesScreensTestSetup() {
    }

    /** The user's upload as the app starts it: an upload action with the file in its container. */
    public static void upload(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        DescriptionItem item = new DescriptionItem();
        item.setFileName(name);
        item.setLocalFilePath(file.getPath());
        item.setSize(file.length());
        ArrayList<DescriptionItem> items = new ArrayList<>();
        items.add(item);
        Bundle args = new Bundle();
        args.putSerializable("description_container", new DescriptionContainer<DescriptionItem>(-1, items));
        assertTrue(SyncDriveApplication.getInstance().getSyncDrive().createUploadFileAction(false, false)
                .execute(args, null));
    }

    /** The DV address (relative to the stand-in) of an uploaded file: its "file" or "file/content". */
    public static String vaultPath(String what, String name) {
        ApiConfigManager config = app(ApiConfigManager.class);
        return "/dv/api/user/" + storage().getDeviceId() + "/repository/" + config.getRepositoryName() + "/" + what + "?path=%2F"
                + config.getUploadFolderName() + "%2F" + name;
    }

    /** Waits until the notification of that id is posted. */
    public static Notification awaitNotification(final int id) throws Exception {
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getNotification(id) != null;
            }
        });
        return notifications.getNotification(id);
    }

    /** GET of a stand-in address as the signed-in user; the reply's status and body. */
    public static String get(String path) throws Exception {
        String[] reply = ScreensTestSetup.reply("GET", path, storage().getToken(), null, null);
        return reply[0] + " " + reply[1];
    }

    /**
     * Holds the cloud stand-in: its requests wait on its monitor, which this thread takes. Requests
     * made before a thread of the app runs the named method go through; the first one made after
     * stays waiting until {@link #release()}, so the app's transfer waits at that request.
     */
    public static class StandInHold extends Thread {
        private final String method;
        /** Threads in the method before the hold (an earlier transfer's): not the one held. */
        private final Set<Thread> before = new HashSet<>();
        private volatile boolean release;
        private volatile boolean holding;

        public StandInHold(String method) {
            super("stand-in-hold");
            this.method = method;
            before.addAll(threadsIn(method));
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            Object monitor = StandInApplication.standIn;
            synchronized (monitor) {
                try {
                    while (!release) {
                        if (holding) {
                            Thread.sleep(5);
                            continue;
                        }
                        boolean waiting = false;
                        for (Thread thread : Thread.getAllStackTraces().keySet()) {
                            waiting |= thread.getName().equals("cloud-stand-in")
                                    && thread.getState() == Thread.State.BLOCKED;
                        }
                        Set<Thread> in = threadsIn(method);
                        in.removeAll(before);
                        boolean inMethod = !in.isEmpty();
                        holding = waiting && inMethod;
                        if (waiting && !holding) {
                            monitor.wait(1);
                        } else {
                            Thread.sleep(1);
                        }
                    }
                } catch (InterruptedException e) {
                    // released
                }
            }
        }

        private static Set<Thread> threadsIn(String method) {
            Set<Thread> threads = new HashSet<>();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getMethodName().equals(method)) {
                        threads.add(thread.getKey());
                    }
                }
            }
            return threads;
        }

        /** Waits until a request made in the method waits in the stand-in. */
        public StandInHold await() throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return holding;
                }
            });
            return this;
        }

        public void release() throws InterruptedException {
            release = true;
            join(10000);
        }
    }

    /** Waits until a thread of the app waits on an object of that class (Object.wait). */
    public static void awaitWaitingOn(final Class<?> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, false)) {
                    if (info.getThreadState() == Thread.State.WAITING && info.getLockInfo() != null
                            && info.getLockInfo().getClassName().equals(type.getName())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
