package com.bridato.syncdrive.android.ui.application;

import android.content.Intent;
import android.os.BatteryManager;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper.CsDatabaseHelper;
import com.minonia.standin.CloudStandIn;
import com.vallevel.api.ApiLauncherFactory;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Test helper (not a test): the manifest's application with the cloud stand-in (stubs/) started
 * beside it. Before the application starts, the CloudSDK debug properties file of its files
 * folders names the stand-in's configuration URL (sncconfig.url), so the app's own code finds it
 * from the start. Use it with {@code @Config(application = StandInApplication.class)}; each test
 * gets a new stand-in, with the default user user@example.com / password1.
 */
public class StandInApplication extends SyncDriveApplication {

    /** The stand-in of the running test. */
    public static CloudStandIn standIn;

    /** The port the stand-in takes (0: a free one); a test class may name the one a setting names. */
    public static int port;

    @Override
    public void onCreate() {
        try {
            if (standIn != null) {
                standIn.stop();
            }
            standIn = new CloudStandIn().start(port);
            for (File dir : new File[] {getFilesDir(), getExternalFilesDir(null)}) {
                dir.mkdirs();
                try (FileWriter properties = new FileWriter(new File(dir, "CloudSDK"))) {
                    properties.write("sncconfig.url=" + standIn.getConfigUrl() + "\n");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric's StatFs reports no free space unless told; the storage refuses to write then
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // a phone holds the system's battery broadcast from its start: here a full battery
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        forgetEarlierApp();
        super.onCreate();
        // read as the CloudSDK started; files/CloudSDK is also the app's download folder
        new File(getFilesDir(), "CloudSDK").delete();
    }

    /**
     * A test process keeps the statics of the test before, as a new process would not: the
     * CloudSDK, the storage controllers built with the earlier stand-in's address, the share
     * cache's database helper and the contacts sync engine are let go.
     */
    private void forgetEarlierApp() {
        try {
            CloudSDK.closeInstance();
        } catch (Exception leftOver) {
            // its receivers belonged to the earlier application; closing still clears it
        }
        // when the close failed part-way, these still point at the earlier stand-in
        PDStorageControllerFactory.close();
        try {
            Field helper = CsDatabaseHelper.class.getDeclaredField("singleton");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        while (ApiLauncherFactory.getSDKInstance() != null) {
            try {
                ApiLauncherFactory.closeInstance(this, false);
            } catch (Exception leftOver) {
                break;
            }
        }
    }
}
