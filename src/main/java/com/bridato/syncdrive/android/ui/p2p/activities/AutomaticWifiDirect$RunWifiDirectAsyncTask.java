/*
 * Runnable queued onto the UI thread that creates and executes a new WifiDirectAsyncTask for the
 * owning AutomaticWifiDirect and its activity.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class AutomaticWifiDirect$RunWifiDirectAsyncTask implements Runnable {
	
	final AutomaticWifiDirect direct;
	
	AutomaticWifiDirect$RunWifiDirectAsyncTask(final AutomaticWifiDirect direct){
		this.direct = direct;
	}

    @Override
    public void run() {
        new AutomaticWifiDirect$WifiDirectAsyncTask(direct, direct.activity).execute();
    }
}
