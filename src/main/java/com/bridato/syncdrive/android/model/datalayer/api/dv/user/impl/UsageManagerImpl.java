/*
 * Fetches storage usage from CloudSDK's REPOSITORY storage manager and blocks until the callback
 * finishes. Each successful result's total and used values are cached in preferences. Against the
 * previous cached values, it also decides whether to drop the stored "remind me later" timestamp.
 * In maintenance mode, and on tolerated login or connection errors, a placeholder Usage is
 * returned instead.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.UsageManagerCallback;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UsageManagerImpl implements UsageManager {

	private final Log log;
	private final PreferencesEndPoint preferences;

	@Inject
	public UsageManagerImpl(Log log, PreferencesEndPoint preferences) {
		this.log = log;
		this.preferences = preferences;
	}

	@Override
	public final Usage getUsage(boolean throwOnLoginError) throws ModelException {
        // Placeholder returned unchanged in maintenance mode and for tolerated SDK errors.
        Usage resp = new Usage(Long.MAX_VALUE, 0);

        if (!CloudSDK.getInstance().isInMaintenanceMode()) {
            UsageManagerCallback callback =  new UsageManagerCallback();
            try {
                CloudSDK.getInstance().getPDStorageManager(null, EDataClassKey.REPOSITORY).getInfo(callback);
            } catch (CloudSDKException e) {
                // When throwOnLoginError is false, login and connection failures return the
                // placeholder. Every other code, and every failure when it is true, becomes a
                // ModelException.
                if (!throwOnLoginError) {
                    switch (e.getCode()) {
                        case ERR_CANNOT_LOGIN:
                        case ERR_UNABLE_CONNECT:
                            return resp;
                        default:
                            break;
                    }
                }
                throw new ModelException(e);
            }

            // Polls every 10 ms with no timeout. An interrupt is swallowed and the loop keeps
            // waiting.
            while (!callback.isDone()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignore) {
                }
            }
            // An error reported to the callback always becomes err_cannot_login, whatever
            // throwOnLoginError is.
            if (callback.getError() != null) {
                throw new ModelException("err_cannot_login", "", callback.getError());
            } else {
                resp = callback.getUsage();
            }
            // The callback's usage may be null, in which case preferences are not touched and null
            // is returned.
            if (resp != null && preferences != null) {
                long timeStampRemindMeLaterNeedToCheck = preferences.getLong("remind_me_later_time_stamp", 0L);
                boolean needToCheckLastRemindLater = timeStampRemindMeLaterNeedToCheck != 0L;
                // A zero timestamp means no reminder is pending, so nothing is checked.
                if (needToCheckLastRemindLater) {
                    boolean needToCleanTimeStamp = false;
                    long lastSavedOnlineStorageAll = preferences.getLong("onlineStorageAll", -1L);
                    // The value -1 means nothing has been stored yet, so the first fetch never
                    // clears the reminder. For example, a stored total of 100 and a new total of
                    // 200 clears it. With an unchanged total, stored used 80 and new used 50
                    // clears it, while new used 90 keeps it.
                    if (lastSavedOnlineStorageAll != -1L && resp.getTotal() != lastSavedOnlineStorageAll) {
                        // the total size has changed
                        needToCleanTimeStamp = true;
                    } else {
                        long lastSavedOnlineStorageUsed = preferences.getLong("onlineStorageUsed", -1L);
                        if (lastSavedOnlineStorageUsed != -1L && resp.getUsed() < lastSavedOnlineStorageUsed) {
                            // the used size has been reduced
                            needToCleanTimeStamp = true;
                        }
                    }
                    if (needToCleanTimeStamp) {
                        preferences.remove("remind_me_later_time_stamp");
                    }
                }
                // Written after the check so the next call compares against this result.
                preferences.putLong("onlineStorageAll", resp.getTotal());
                preferences.putLong("onlineStorageUsed", resp.getUsed());
            }
        }
        return resp;
	}
}
