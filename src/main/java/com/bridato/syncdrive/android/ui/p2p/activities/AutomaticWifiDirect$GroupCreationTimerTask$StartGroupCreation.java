/*
 * Runs on the UI thread when the group creation timer fires: it cancels the shared timer, then
 * asks the owning AutomaticWifiDirect to start group creation.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class AutomaticWifiDirect$GroupCreationTimerTask$StartGroupCreation implements Runnable {

	final AutomaticWifiDirect$GroupCreationTimerTask outer;
	
	AutomaticWifiDirect$GroupCreationTimerTask$StartGroupCreation(final AutomaticWifiDirect$GroupCreationTimerTask timerTask){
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
