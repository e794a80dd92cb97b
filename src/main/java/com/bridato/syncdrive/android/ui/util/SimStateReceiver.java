/*
 * Logs the user out when the SIM card is removed or its subscriber id no longer matches the one
 * stored under "lastIMSI". Each broadcast first runs the superclass handling, then reads the
 * sim_state_check resource flag and latches whether the app is debuggable. The SIM check runs only
 * while the preferred storage, or failing that the secondary storage, reports mounted, and only
 * when a non-empty id is already stored. A removed SIM clears the stored id, a different SIM
 * overwrites it, and either case starts a logout task.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.permission.PermissionManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

public class SimStateReceiver extends InjectedBroadcastReceiver
{
    /**
     * Static latch: once a broadcast finds FLAG_DEBUGGABLE it stays true for every later instance,
     * because the flags are only read again while it is false.
     */
    private static boolean debuggable = false;
    
    /**
     * Maps each of the six TelephonyManager SIM state constants to the text of its constant name.
     */
    private static final SparseArray<String> simStateNames = new SparseArray<String>(6);

    static
    {
        simStateNames.put(TelephonyManager.SIM_STATE_ABSENT,         "SIM_STATE_ABSENT");
        simStateNames.put(TelephonyManager.SIM_STATE_NETWORK_LOCKED, "SIM_STATE_NETWORK_LOCKED");
        simStateNames.put(TelephonyManager.SIM_STATE_PIN_REQUIRED,   "SIM_STATE_PIN_REQUIRED");
        simStateNames.put(TelephonyManager.SIM_STATE_PUK_REQUIRED,   "SIM_STATE_PUK_REQUIRED");
        simStateNames.put(TelephonyManager.SIM_STATE_READY,          "SIM_STATE_READY");
        simStateNames.put(TelephonyManager.SIM_STATE_UNKNOWN,        "SIM_STATE_UNKNOWN");
    }
    
    
    @Inject
    TelephonyManager mTelephonyManager;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    PermissionManager mPermissionManager;
    
    @Inject
    LogOutTaskFactory mLogOutTaskFactory;
    
    @Inject
    HandsetStorageHandler mHandsetStorageHandler;

    @Inject
    ApiConfigManager mApiConfigManager;
    
    @Inject
    Log mLog;
    
    
    public SimStateReceiver()
    {
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent)
    {
        // Runs before any of the @Inject fields below is read.
        super.onReceive(context, intent);

        // True enables the SIM check below and false skips it entirely.
        boolean checkSimChanges = context.getResources().getBoolean(R.bool.sim_state_check);

        if (!debuggable)
        {
            ApplicationInfo info = context.getApplicationInfo();
            
            if (info != null)
            {
                debuggable = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        }

        if (checkSimChanges)
        {
            final HandsetStorageDetails hsd = new HandsetStorageDetails();
            mHandsetStorageHandler.detectHandsetStorage("SimStateReceiver",
                                            HandsetStorageDetectionReason.READ_WRITE_ACCESS,
                                            hsd);

            // go on only while the storage in use is mounted
            boolean storageMounted = false;
            // The preferred storage wins when present; the secondary storage is consulted only
            // without one, and with neither the flag stays false and the broadcast is ignored.
            if (hsd.hasPreferredStorage())
            {
                storageMounted = Environment.MEDIA_MOUNTED.equals(hsd.getPreferredStorageState());
            }
            else if (hsd.hasSecondaryStorage())
            {
                storageMounted = Environment.MEDIA_MOUNTED.equals(hsd.getSecondaryStorageState());
            }

            if (storageMounted)
            {

                // Falls back to the system service when injection left this field null; if that
                // also yields null the check is skipped.
                if (mTelephonyManager == null)
                {
                    mTelephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                }

                if (mTelephonyManager != null)
                {
                    String lastIMSI = mPreferencesEndPoint.getString("lastIMSI");

                    // An empty or missing stored id skips the whole check, so nothing is compared
                    // until some value has been stored.
                    if (!TextUtils.isEmpty(lastIMSI))
                    {
                        // log out when the SIM is removed or replaced by another one
                        boolean shouldForceLogout = false;

                        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
                        {
                            shouldForceLogout = true;
                            // Clearing the stored id makes later broadcasts skip the check until
                            // an id is stored again, so one removal triggers one logout.
                            mPreferencesEndPoint.putString("lastIMSI", null);
                        }
                        else
                        {
                            String currentIMSI = null;
                            try
                            {
                                // A SecurityException leaves currentIMSI null, which skips the
                                // comparison and never forces a logout.
                                currentIMSI = mTelephonyManager.getSubscriberId();
                            }
                            catch (SecurityException e)
                            {
                                // Without phone-state permission no subscriber id is available.
                            }
                            if (!TextUtils.isEmpty(currentIMSI))
                            {
                                // The raw id is normalised by formatImsi before comparing; if the
                                // result is empty the broadcast changes nothing.
                                currentIMSI = ApiConfigManager.formatImsi(currentIMSI);
                                if (!TextUtils.isEmpty(currentIMSI))
                                {
                                    // Example: stored "A" and formatted current "B" store "B" and
                                    // force a logout; the next broadcast with the same SIM
                                    // compares "B" with "B" and does nothing.
                                    if (!currentIMSI.equals(lastIMSI))
                                    {
                                        mPreferencesEndPoint.putString("lastIMSI", currentIMSI);
                                        shouldForceLogout = true;
                                    }
                                }
                            }
                        }

                        if (shouldForceLogout)
                        {
                            mLogOutTaskFactory.create(context, false, null)
                                                                    .execute();
                        }
                    }
                }
            }
        }
    }
}
