/*
 * Holds white and grey network bitmasks, with one bit per ConnectivityManager network type
 * (1<<type). ANY (-1) sets every bit, so by default every network is white and none is grey.
 */
package com.minonia.cloudsdk.utils.transport;

import android.net.ConnectivityManager;

public class AllowedNetworks {

    public static final int ANY=-1;
    public static final int NONE=0;
    public static final int WIFI=1<<ConnectivityManager.TYPE_WIFI;

    protected int mWhiteNetworks=ANY;
    protected int mGreyNetworks=NONE;

    protected void setAllowedNetworks(int mWhiteNetworks, int mGreyNetworks) {
        this.mWhiteNetworks = mWhiteNetworks;
        this.mGreyNetworks = mGreyNetworks;
    }

    public int getWhiteNetworks() {
        return mWhiteNetworks;
    }
}
