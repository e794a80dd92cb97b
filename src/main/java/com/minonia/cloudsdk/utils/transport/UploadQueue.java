/*
 * A PauseableTransport whose roaming, battery and cancel handlers do nothing, and which reports
 * itself as neither active nor uploading. Its pause bits still follow the inherited event
 * handling.
 */
package com.minonia.cloudsdk.utils.transport;

import com.minonia.cloudsdk.utils.listeners.BatteryState;
import com.minonia.cloudsdk.utils.listeners.ConnectivityState;
import com.minonia.cloudsdk.utils.listeners.TelephonyState;
import com.minonia.util.Log;

public class UploadQueue extends PauseableTransport {

    @Override
    public void onRoamingStart() {
    }

    @Override
    public void onRoamingStop() {
    }

    protected UploadQueue(Log log, ConnectivityState connectivityState,
                          TelephonyState telephonyState, BatteryState batteryState) {
        super(log, connectivityState, telephonyState, batteryState);
    }


    public boolean isUploading() {
        return false;
    }

    @Override
    public void onBatteryLow() {

    }

    @Override
    public void onBatteryOk() {

    }

    public void cancel() {

    }

    /**
     * Because this returns false, setAllowedNetworks only stores the masks and never re-checks the
     * current network.
     */
    @Override
    public boolean isActive() {
        return false;
    }
}
