package com.bridato.syncdrive.android.ui.p2p.activities;

/**
 * Runs on the UI thread for the timer task: stops the timer, then starts group creation if a
 * device is known but no group exists.
 */
class AutomaticWifiDirect$1$1 implements Runnable {

	final AutomaticWifiDirect$1 outer;
	
	AutomaticWifiDirect$1$1(final AutomaticWifiDirect$1 timerTask){
		this.outer = timerTask;
	}

    @Override
    public void run(){
        outer.direct.cancelTimer();
        outer.direct.startGroupCreationIfNeeded();
        if (outer.direct.group == null || outer.direct.thisDevice == null) {
        }
    }
}
