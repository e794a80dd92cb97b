package com.minonia.mct.sdk.content.transfer.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service of a content transfer. It hosts one ServiceWrapper for its lifetime and hands
 * out its binder (Mct.bindTransferService binds it with BIND_AUTO_CREATE).
 */
public class TransferService extends Service {

    private ServiceWrapper serviceWrapper;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceWrapper = new ServiceWrapper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceWrapper.binder;
    }
}
