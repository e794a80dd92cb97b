/*
 * Once a result arrives, starts a local media scan and then the package's launch activity,
 * ignoring the result code and data. syncDrive must be set beforehand, as
 * createLaunchAfterResultReceiver does.
 */
package com.bridato.syncdrive.android.ui.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class LaunchAfterResultReceiver extends ResultReceiver {
    SyncDrive syncDrive;

    protected LaunchAfterResultReceiver() {
        // With a null Handler, onReceiveResult runs on whichever thread delivers the result.
        super((Handler) null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        syncDrive.mLocalMediaScannerProvider.get().startScan();
        final Intent launchMain = syncDrive.application.getPackageManager().getLaunchIntentForPackage(
                syncDrive.application.getApplicationContext().getPackageName());
        launchMain.addCategory("android.intent.category.LAUNCHER");
        syncDrive.application.startActivity(launchMain);
    }
}
