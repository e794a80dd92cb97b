/*
 * Timer task that moves onto the activity's UI thread and runs StartGroupCreation there; direct
 * must be set before the timer fires.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import java.util.TimerTask;

class AutomaticWifiDirect$GroupCreationTimerTask extends TimerTask {
		AutomaticWifiDirect direct;

        @Override
        public void run(){
            direct.activity.runOnUiThread(new AutomaticWifiDirect$GroupCreationTimerTask$StartGroupCreation(this));
        }
    }
