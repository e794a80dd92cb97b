package com.bridato.syncdrive.android.ui.p2p.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Network service discovery for the transfer: this phone announces its NsdConnection port as a
 * "_mct._tcp." service and looks for the other phone's one; the first peer service found is
 * resolved and becomes the chosen service (its host and port). NsdManager first exists at API 16.
 */
@TargetApi(16)
public class NsdHelper {

    static final String TAG = "NsdHelper";
    public static final String SERVICE_TYPE = "_mct._tcp.";
    public static final String SERVICE_NAME = "MCT";

    private final NsdManager nsdManager;
    private NsdManager.RegistrationListener registrationListener;
    private NsdManager.DiscoveryListener discoveryListener;
    private NsdManager.ResolveListener resolveListener;

    /** The name this phone's service got; the system may add a suffix to SERVICE_NAME. */
    private volatile String serviceName = SERVICE_NAME;
    private volatile NsdServiceInfo chosenServiceInfo;
    private volatile boolean discovering;
    private volatile boolean registered;
    private volatile boolean resolving;

    public NsdHelper(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Creates the listeners; call once before the other methods.
     */
    public final void initializeNsd() {
        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                resolving = false;
                Log.d(TAG, "resolve failed: " + errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                resolving = false;
                // Our own service is found too; only the other phone's one is kept.
                if (!serviceInfo.getServiceName().equals(serviceName)) {
                    chosenServiceInfo = serviceInfo;
                    Log.d(TAG, "resolved " + serviceInfo);
                }
            }
        };
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d(TAG, "discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                if (SERVICE_TYPE.equals(service.getServiceType()) && !service.getServiceName().equals(serviceName)
                        && service.getServiceName().startsWith(SERVICE_NAME) && !resolving) {
                    resolving = true;
                    nsdManager.resolveService(service, resolveListener);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                NsdServiceInfo chosen = chosenServiceInfo;
                if (chosen != null && chosen.getServiceName().equals(service.getServiceName())) {
                    chosenServiceInfo = null;
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                discovering = false;
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                discovering = false;
                Log.d(TAG, "discovery failed: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d(TAG, "stopping discovery failed: " + errorCode);
            }
        };
        registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo info) {
                serviceName = info.getServiceName();
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                registered = false;
                Log.d(TAG, "registration failed: " + errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo info) {
                registered = false;
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
                Log.d(TAG, "unregistration failed: " + errorCode);
            }
        };
    }

    /**
     * Starts looking for the other phone's service, unless already looking.
     */
    public final void discoverServices() {
        if (!discovering && nsdManager != null) {
            discovering = true;
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        }
    }

    public final void stopDiscovery() {
        if (discovering && nsdManager != null) {
            discovering = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    /**
     * Announces this phone's service on the given port, unless already announced.
     */
    public final void registerService(int port) {
        if (!registered && nsdManager != null) {
            registered = true;
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setPort(port);
            serviceInfo.setServiceName(SERVICE_NAME);
            serviceInfo.setServiceType(SERVICE_TYPE);
            nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
        }
    }

    /**
     * The other phone's resolved service, null until one was found.
     */
    public final NsdServiceInfo getChosenServiceInfo() {
        return chosenServiceInfo;
    }

    /**
     * Withdraws the announcement and stops looking.
     */
    public final void tearDown() {
        if (registered && nsdManager != null) {
            registered = false;
            nsdManager.unregisterService(registrationListener);
        }
        stopDiscovery();
    }
}
