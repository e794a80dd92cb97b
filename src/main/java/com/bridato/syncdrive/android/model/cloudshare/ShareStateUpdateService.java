/*
 * Counts the user's unviewed shares on a worker thread, stores the count through the share state
 * manager and broadcasts it with the app's certificate bytes. The updating flag is set in
 * onStartCommand and cleared in onDestroy. Start commands that arrive while a worker runs
 * therefore start no second worker. The worker calls stopSelf when it ends, which leads to
 * onDestroy and clears the flag.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ShareStateManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class ShareStateUpdateService extends InjectedService {

    @Inject
    Log mLog;

    @Inject
    CloudShareController mShareManager;

    @Inject
    ShareStateManager mShareStateManager;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;

    /**
     * Set when a worker is started and cleared in onDestroy. While it is true, further start
     * commands do not start another worker.
     */
    boolean updating = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
	    if(!updating) {
		updating = true;
		// Counts unviewed shares in the background and broadcasts the result
		new Thread(new Runnable() {
		    @Override
		    public void run() {
			try {
			    int count = getUnviewedShareCount();

			    // A count of -1 means the query failed, so nothing is stored or broadcast.
			    if(count >= 0) {
				Bundle extras = new Bundle();
				extras.putInt("new_shares_count", count);
				mShareStateManager.persistShareInfo(extras);
				byte [] certBytes = mPackageSignatureHelperProvider.get().getCertificateBytes();
				// The action is the package name plus ".SHARE_INFO_UPDATED", e.g. package "a.b"
				// gives "a.b.SHARE_INFO_UPDATED".
				Intent i = new Intent(String.format("%s.%s", mPackageNameHelper.getPackageName(), "SHARE_INFO_UPDATED"));
				// The certificate bytes are put into the bundle only after persistShareInfo has
				// been called with it.
				extras.putByteArray("cert_bytes", certBytes);
				i.putExtras(extras);
				sendBroadcast(i);
			    }
			} finally {
			  // This runs even if counting or broadcasting throws, so the service still stops and
			  // onDestroy resets the flag.
			  stopSelf();
			}
		    }
		}).start();
	    }
		// If the process is killed, the system does not restart the service until a new start
		// command arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
	    updating = false;
	    super.onDestroy();
	}

	final int getUnviewedShareCount() {
	    // Stays -1 when getShareCount throws PDStorageManagerException.
	    int ret = -1;
	    try {
		ret = mShareManager.getShareCount("unviewed");
	    } catch (PDStorageManagerException e) {
	    }
	    return ret;
	}
}
