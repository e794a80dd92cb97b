/*
 * The background step cycles Wi-Fi on, disables every saved network, switches Wi-Fi off, then
 * enables the access point with its stored configuration, polling after each switch. onPostExecute
 * runs on the UI thread and ignores the result string, which is always null; it re-reads the
 * access point state instead.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.bridato.syncdrive.android.ui.p2p.utils.WifiApControl;

import java.util.List;

/**
 * Turns on a Wi-Fi hotspot in the background, then binds to the transfer service once the hotspot
 * reports as on.
 */
public class AutomaticWifiDirect$HotSpotAsyncTask extends AsyncTask<Object, String, String> {

	AutomaticWifiDirect direct;
	
	/**
	 * Wi-Fi system service, looked up once from the activity given to the constructor.
	 */
	private WifiManager wifiManager;
	
    public AutomaticWifiDirect$HotSpotAsyncTask(final AutomaticWifiDirect direct, final Activity activity) {
        super();
        this.direct = direct;
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(final Object... params) {
        return turnOnHotSpot();
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
       // A new controller is made here, and the bind happens only if it exists, reports the access
       // point on, and a status listener is set.
       WifiApControl wifiAp = WifiApControl.create(wifiManager);
		/* Now that we have a hotspot, lets bind to the transfer service */
        if(wifiAp != null && wifiAp.isWifiApEnabled() && this.direct.statusListener != null){
            this.direct.statusListener.bindToTransferService();
        }
    }
    
    private String turnOnHotSpot(){
    	
    	// Wi-Fi is switched on before the saved networks are read and disabled.
    	wifiManager.setWifiEnabled(true);
    	
    	int wifiEnabledRetryCount = 0;
    	// Polls at most 20 times with 250 ms sleeps, about five seconds, and goes on even if Wi-Fi
    	// never reports enabled; an interrupt only cuts one sleep short.
    	while (wifiEnabledRetryCount < 20){
    		if(wifiManager.isWifiEnabled()){
    			break;
    		}
    		wifiEnabledRetryCount++;
    		
    		try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				/* Ignore */
			}
    	}
    	/* now disable all configured networks */
    	List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, so both null and empty lists skip the loop.
		if(configuredNetworks != null && !configuredNetworks.isEmpty()){
			for (WifiConfiguration wifiConfiguration : configuredNetworks) {
				wifiManager.disableNetwork(wifiConfiguration.networkId);
			}
		}
    	// Wi-Fi is switched off again before the access point is turned on.
    	wifiManager.setWifiEnabled(false);
    	
        WifiApControl wifiAp = WifiApControl.create(wifiManager);
        WifiConfiguration wifiConf = wifiAp.getWifiApConfiguration();
        
        // Turns on the hotspot with whatever configuration is currently stored, then waits with
        // the same 20 by 250 ms polling budget for it to report enabled.
        wifiAp.setWifiApEnabled(wifiConf, true);
    	
    	int hotSpotEnabledRetryCount = 0;
    	while (hotSpotEnabledRetryCount < 20){
    		if(wifiAp.isWifiApEnabled()){
    			break;
    		}
    		hotSpotEnabledRetryCount++;
    		
    		try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				/* Ignore */
			}
    	}
    	// Always null; the outcome is learned only from isWifiApEnabled in onPostExecute.
    	return null;
    }
    
}
