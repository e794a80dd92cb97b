package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Runs on the UI thread and restarts the Wi-Fi preparation, which then starts Wi-Fi Direct.
 */
class AutomaticWifiDirect$2 implements Runnable {
	
	final AutomaticWifiDirect direct;
	
	AutomaticWifiDirect$2(final AutomaticWifiDirect direct){
		this.direct = direct;
	}

    @Override
    public void run() {
        new AutomaticWifiDirect$WifiDirectAsyncTask(direct, direct.activity).execute();
    }
}
