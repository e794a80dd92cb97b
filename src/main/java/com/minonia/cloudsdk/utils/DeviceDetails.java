package com.minonia.cloudsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.util.Log;

import java.util.UUID;

/**
 * Identity of this handset as the SDK reports it: a stable id (the platform's ANDROID_ID, else a
 * random id created once and kept in the app's preferences) and a readable device name
 * (manufacturer and model). The debug property "fake.device.id" replaces the id when set.
 */
public class DeviceDetails {

    private static final String LOG_TAG = "DeviceDetails";

    public static final String DEVICE_ID_OVERRIDE = "fake.device.id";

    static final String PREFERENCES_NAME = "DeviceDetails";
    static final String GENERATED_ID = "generated_device_id";

    private final Context mContext;
    private final Log mLog;
    private final DebugProperties mDebugProperties;

    /**
     * @param debugProperties may be null; then no override is consulted
     */
    public DeviceDetails(Context context, Log log, DebugProperties debugProperties) {
        mContext = context;
        mLog = log;
        mDebugProperties = debugProperties;
    }

    /**
     * @return the device id, never empty
     */
    public String getId() {
        if (mDebugProperties != null) {
            String fake = mDebugProperties.getOverrideValue(DEVICE_ID_OVERRIDE, null);
            if (!TextUtils.isEmpty(fake)) {
                return fake;
            }
        }
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            synchronized (DeviceDetails.class) {
                id = prefs.getString(GENERATED_ID, null);
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(GENERATED_ID, id).commit();
                    mLog.d(LOG_TAG, "generated a device id");
                }
            }
        }
        return id;
    }

    /**
     * @return the device name, e.g. "Acme Phone 5": the model, prefixed by the manufacturer
     * unless the model already starts with it
     */
    public String getName() {
        String manufacturer = (Build.MANUFACTURER == null) ? "" : Build.MANUFACTURER.trim();
        String model = (Build.MODEL == null) ? "" : Build.MODEL.trim();
        String name;
        if (TextUtils.isEmpty(manufacturer) || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            name = model;
        } else {
            name = manufacturer + " " + model;
        }
        return TextUtils.isEmpty(name) ? "Android" : name;
    }
}
