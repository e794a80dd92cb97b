package com.minonia.syncdrive.android.nab;

import com.minonia.syncdrive.android.nab.api.IOperationObserver;
import com.minonia.syncdrive.android.nab.vox.SdkAccess;

/**
 * A service call's access to the contacts sync service: connect brings up the sync SDK (once for
 * the process), getService gives the service, release ends the use.
 */
public class NabProxy {

    private final SdkAccess sdkAccess;

    private final NabService service;

    private boolean inUse;

    NabProxy(SdkAccess sdkAccess, NabService service) {
        this.sdkAccess = sdkAccess;
        this.service = service;
    }

    /**
     * Connects to the sync SDK.
     *
     * @return true when it is connected already; otherwise the observer is told when the
     *         connection attempt ends (it may not be told when another attempt is under way)
     */
    public boolean connect(IOperationObserver observer) {
        inUse = true;
        if (isConnected()) {
            return true;
        }
        sdkAccess.connect(observer);
        return isConnected();
    }

    public boolean isConnected() {
        return sdkAccess.getSyncLauncher() != null;
    }

    public NabService getService() {
        return service;
    }

    /**
     * Ends this use of the service; the SDK stays up for the next call.
     */
    public void release() {
        inUse = false;
    }
}
