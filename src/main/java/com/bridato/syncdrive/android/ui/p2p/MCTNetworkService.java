/*
 * Restores network settings after a transfer when started with the change-networks action.
 * Depending on a resource flag, it re-enables mobile data through a reflective ConnectivityManager
 * call if that data was recorded as disabled. It then disables and removes every saved Wi-Fi
 * configuration whose SSID appears in the injected routers list. Binding returns a local binder
 * that wraps this service.
 */
package com.bridato.syncdrive.android.ui.p2p;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.mct.sdk.net.wifi.AccessPoint;
import com.minonia.mct.sdk.net.wifi.AutoConnectionHandler;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;

public class MCTNetworkService extends InjectedService {

    /**
     * Created once per service instance and returned from every onBind call.
     */
    private final IBinder binder = new MCTNetworkServiceLocalBinder(this);

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    @Inject
    Log mLog;
    @Inject
    ConnectivityManager mConnectivityManager;
    @Inject
    RoutersList mRoutersList;

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent and its action must be non-null, since both are dereferenced here and again
        // below.
        Object [] startedWithId = {intent.getAction()};
        super.onStartCommand(intent, flags, startId);

        // The action is matched case-insensitively; any other action does nothing and only returns
        // the start mode.
        if (intent.getAction().equalsIgnoreCase("com.minonia.android.p2p.CHANGE_NETWORKS_ACTION")){
            if (getResources().getBoolean(R.bool.restore_mobile_data_after_transfer)) {
                try {
                    Method dataConnSwitchmethod;
                    Class<?> connectivityManagerClass;
                    connectivityManagerClass = ConnectivityManager.class;
                    // setMobileDataEnabled is looked up reflectively and made accessible. If the
                    // lookup or the call fails, the exception is caught and the Wi-Fi cleanup
                    // still runs.
                    dataConnSwitchmethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                    dataConnSwitchmethod.setAccessible(true);
                    // Data is re-enabled only when it was recorded as disabled. Clearing that
                    // record afterwards stops a repeated start from toggling it again; if invoke
                    // throws, the record stays set.
                    if (AutoConnectionHandler.isMobileDataDisabled(getBaseContext())) {
                        dataConnSwitchmethod.invoke(mConnectivityManager, true);
                        AutoConnectionHandler.setMobileDataDisabled(getBaseContext(), false);
                    }
                }
                catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                } catch (NoSuchMethodException e) {
                }
            }
            // With no routers recorded, there is nothing to remove.
            if (mRoutersList != null && !mRoutersList.isEmpty()) {
                WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                // getConfiguredNetworks can return null, which is why the result is checked before
                // looping.
                List<WifiConfiguration> wifiConfigurations = wifi.getConfiguredNetworks();
                if (wifiConfigurations != null) {
                    // The resource decides whether AccessPoint matches SSIDs by containment.
                    boolean useContainsAsSPMatch = getResources().getBoolean(R.bool.use_contains_as_ssid_match);
                    for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                        AccessPoint ap = new AccessPoint(getApplicationContext(), mLog, mPreferencesEndPoint.getSharedPreferences(), useContainsAsSPMatch, wifiConfiguration);
                        if (mRoutersList.contains(ap.getSsid())) {
                            // The network is disabled before it is removed, and both steps use the
                            // id of the AccessPoint built from this configuration.
                            wifi.disableNetwork(ap.getNetworkId());
                            wifi.removeNetwork(ap.getNetworkId());

                            Object [] transferNetwork = {ap.getSsid(), ap.getNetworkId()};

                        }
                    }
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent){
        super.onRebind(intent);
    }
}
