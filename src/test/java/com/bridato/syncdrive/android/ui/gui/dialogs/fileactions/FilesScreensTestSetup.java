package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.ui.application.StandInApplication;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EAuthenticationKey;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.utils.DescriptionContainer;
import com.minonia.cloudsdk.utils.DescriptionItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper (not a test) for the file transfer jobs: the app ({@link App}) with its
 * configuration downloaded through its own updater and signed in to the cloud stand-in through
 * the CloudSDK, recorded as the sign-in screen records it; the app's objects from its graph; and
 * waits on conditions while the main looper runs.
 */
public class FilesScreensTestSetup {

    public static final String USER = "user@example.com";
    public static final String PASSWORD = "password1";

    public final SyncDrive syncDrive = SyncDriveApplication.getInstance().getSyncDrive();
    public String lcid;
    public String token;

    public FilesScreensTestSetup() throws Exception {
        // Robolectric's StatFs reports no room for unknown paths, and the storage then refuses to write
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        System.out.println("DBG path " + com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl.getInstance().getDebugProperties().getPathToFile("CloudSDK") + " files " + RuntimeEnvironment.getApplication().getFilesDir());
        System.out.println("DBG file " + new File(RuntimeEnvironment.getApplication().getFilesDir(), "CloudSDK").exists() + " " + (new File(RuntimeEnvironment.getApplication().getFilesDir(), "CloudSDK").exists() ? new String(java.nio.file.Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "CloudSDK").toPath())) : ""));
        System.out.println("DBG debugprop " + app(com.minonia.cloudsdk.impl.configuration.DebugProperties.class).getOverrideValue("sncconfig.url", "none") + " standin " + StandInApplication.standIn.getConfigUrl() + " sdk " + CloudSDK.getInstance() + " share " + com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl.getInstance().getDebugProperties().getOverrideValue("sncconfig.url", "none"));
        System.out.println("DBG refresh " + offMain(new Callable<Boolean>() {
            public Boolean call() {
                return app(ApiConfigUpdater.class).refreshConfig();
            }
        }));
        final AtomicReference<Object> result = new AtomicReference<>();
        final IAuthenticationManager auth = CloudSDK.getInstance().getAuthenticationManager();
        auth.authenticate(EAuthenticationKey.LOGIN, USER, PASSWORD, new IAuthenticationManager.IAuthenticationCallback() {
            public void onSuccess(IAuthenticationInfo info) {
                result.set(info);
            }

            public void onError(AuthenticationException e) {
                result.set(e);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        IAuthenticationInfo info = (IAuthenticationInfo) result.get();
        // what the sign-in screen records on success
        AuthenticationStorage storage = app(AuthenticationStorage.class);
        app(ApiConfigManager.class).onAuthSuccess();
        lcid = info.getUserid();
        token = auth.getAuthenticationInfo().getAccessInfo("1").getAccessToken();
        storage.setDeviceId(lcid);
        storage.setToken(token);
        storage.setLoginId(info.getEmail());
        storage.setAuthenticated(true);
        // StandInApplication's debug properties file, read at the start, has the name of the app's
        // download folder (files/CloudSDK), which then can't be made
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "CloudSDK").delete();
    }

    /**
     * StandInApplication started as a new process starts it: a CloudSDK singleton that an earlier
     * test left in this JVM is closed first (SyncDrive.initialize keeps an instance it finds), so
     * the app builds its own for this test's stand-in.
     */
    public static class App extends StandInApplication {
        @Override
        public void onCreate() {
            System.out.println("DBG before close sdk " + CloudSDK.getInstance() + " share " + com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl.getInstance());
            try {
                close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.out.println("DBG after close sdk " + CloudSDK.getInstance() + " share " + com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl.getInstance());
            super.onCreate();
            System.out.println("DBG after start sdk " + CloudSDK.getInstance() + " share " + com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl.getInstance());
        }
    }

    /** Closes the CloudSDK singleton, as a test ends or before the next test's app starts. */
    public static void close() throws Exception {
        try {
            CloudSDK.closeInstance();
        } catch (IllegalArgumentException leftOver) {
            // its receivers belong to an earlier test's context; closing still clears it
        }
    }

    /** The object of that type the app's graph gave SyncDrive. */
    public <T> T app(Class<T> type) {
        for (Field field : SyncDrive.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class) && field.getType() == type) {
                try {
                    field.setAccessible(true);
                    return type.cast(field.get(syncDrive));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("SyncDrive holds no " + type);
    }

    /** The user's upload as the app starts it: an upload action with the file in its container. */
    public void upload(String name, String content) throws Exception {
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
        assertTrue(syncDrive.createUploadFileAction(false, false).execute(args, null));
    }

    /** The DV address (relative to the stand-in) of an uploaded file: its "file" or "file/content". */
    public String vaultPath(String what, String name) {
        ApiConfigManager config = app(ApiConfigManager.class);
        return "/dv/api/user/" + lcid + "/repository/" + config.getRepositoryName() + "/" + what + "?path=%2F"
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
    public String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StandInApplication.standIn.getBaseUrl() + path)
                .openConnection();
        connection.setRequestProperty("Authorization", "NWB token=\"" + token + "\"");
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        return status + " " + out.toString("UTF-8");
    }

    /** Runs a blocking call of the app off the main thread while the main looper runs (60 s). */
    public static <T> T offMain(final Callable<T> call) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    outcome.set(new Object[] {call.call()});
                } catch (Throwable t) {
                    outcome.set(t);
                }
            }
        });
        thread.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return outcome.get() != null;
            }
        });
        if (outcome.get() instanceof Exception) {
            throw (Exception) outcome.get();
        }
        if (outcome.get() instanceof Throwable) {
            throw new AssertionError(outcome.get());
        }
        @SuppressWarnings("unchecked")
        T result = (T) ((Object[]) outcome.get())[0];
        return result;
    }

    /** Idles the main looper until the condition holds (60 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 60 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Holds the cloud stand-in: its requests wait on its monitor, which this thread takes. Requests
     * made before a thread of the app runs the named method go through; the first one made after
     * stays waiting until {@link #release()}, so the app's transfer waits at that request.
     */
    public static class StandInHold extends Thread {
        private final String method;
        private volatile boolean release;
        private volatile boolean holding;

        public StandInHold(String method) {
            super("stand-in-hold");
            this.method = method;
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
                        boolean inMethod = false;
                        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                            waiting |= thread.getKey().getName().equals("cloud-stand-in")
                                    && thread.getKey().getState() == Thread.State.BLOCKED;
                            for (StackTraceElement frame : thread.getValue()) {
                                inMethod |= frame.getMethodName().equals(method);
                            }
                        }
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
