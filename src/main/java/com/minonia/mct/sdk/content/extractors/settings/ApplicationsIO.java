package com.minonia.mct.sdk.content.extractors.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.minonia.mct.sdk.engines.ExtractionEngine;
import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.p2p.containers.settings.Applications;
import com.minonia.p2p.containers.settings.Icon;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The applications the user installed (preinstalled system apps and this app left out), with
 * name, package, version, category, description and icon. Applications cannot be installed
 * from here, so the restore announces each application of the old phone that is missing on
 * this one by a local broadcast ACTION_APPLICATION whose extra "data" is the application's JSON;
 * the recommendations list picks them up. The icon is kept as PNG in Base64 text (icon member
 * "pixels").
 */
public class ApplicationsIO implements SettingsIO {

    public static final String ACTION_APPLICATION = "com.minonia.mct.sdk.ACTION_APPLICATION";
    static final String LABEL = "applications";
    /** Icons are scaled to this many pixels a side before they are stored as PNG. */
    static final int ICON_SIZE = 96;

    private final Context context;
    private Applications applications;

    /** Extract side. */
    public ApplicationsIO(Context context) {
        this(context, null);
    }

    /** Restore side, with the applications of the old phone. */
    public ApplicationsIO(Context context, Applications applications) {
        this.context = context;
        this.applications = applications;
    }

    /** What the last extract found (or what the restore side was given). */
    public final Applications getApplications() {
        return applications;
    }

    @Override
    public void extract(ContentProgress progress, ExtractionEngine engine) {
        PackageManager pm = context.getPackageManager();
        List<Application> list = new ArrayList<Application>();
        List<ApplicationInfo> installed = pm.getInstalledApplications(0);
        int done = 0;
        for (ApplicationInfo info : installed) {
            done++;
            boolean preinstalled = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (!preinstalled && !context.getPackageName().equals(info.packageName)) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                    CharSequence description = info.loadDescription(pm);
                    Icon icon = new Icon();
                    // The PNG bytes travel as Base64 text.
                    icon.setString("format", "png");
                    icon.setString("pixels", Base64.encodeToString(toPng(pm.getApplicationIcon(info)), Base64.NO_WRAP));
                    list.add(new Application(String.valueOf(pm.getApplicationLabel(info)), info.packageName,
                            packageInfo.versionName, getCategory(info), description != null ? description.toString() : "", icon));
                } catch (Exception e) {
                    progress.onError(LABEL, e);
                }
            }
            progress.onProgress(LABEL, new ProgressInfo(done, installed.size()));
        }
        applications = new Applications(list);
        progress.onComplete(LABEL, list.size());
    }

    static String getCategory(ApplicationInfo info) {
        return Build.VERSION.SDK_INT >= 26 ? String.valueOf(info.category) : "";
    }

    static byte[] toPng(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        drawable.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Announces each application that is not installed here; the count completed is the number
     * announced.
     */
    public final void restore(ContentProgress progress) {
        List<Application> list = applications != null ? applications.getList() : Collections.<Application>emptyList();
        PackageManager pm = context.getPackageManager();
        int done = 0;
        int missing = 0;
        for (Application application : list) {
            done++;
            String packageName = application.getString("package");
            boolean installed = TextUtils.isEmpty(packageName);
            try {
                if (!installed) {
                    pm.getPackageInfo(packageName, 0);
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            if (!installed) {
                Intent intent = new Intent(ACTION_APPLICATION);
                intent.putExtra("data", application.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                missing++;
            }
            progress.onProgress(LABEL, new ProgressInfo(done, list.size()));
        }
        progress.onComplete(LABEL, missing);
    }
}
