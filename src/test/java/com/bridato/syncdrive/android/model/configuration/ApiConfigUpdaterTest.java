package com.bridato.syncdrive.android.model.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.ConfigChangedType;
import com.minonia.cloudsdk.impl.configuration.CloudSDKConfigurationManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigUpdater.SncConfigurationChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigUpdaterTest {

    ModelTestSetup model;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    private boolean refresh(final ApiConfigUpdater updater) throws Exception {
        return ModelTestSetup.offMain(new Callable<Boolean>() {
            public Boolean call() {
                return updater.refreshConfig();
            }
        });
    }

    /**
     * At a start of the app the configuration is due and is downloaded from the service the debug
     * property names; the listeners hear of it, then it is no longer due and the app reads it.
     */
    @Test
    public void refreshConfigDownloadsTheConfigurationAndTellsListeners() throws Exception {
        model.store.cloud.restart();
        final ApiConfigUpdater updater = model.newConfigUpdater();
        assertTrue(updater.isRefreshRequired());
        final List<ConfigChangedType> changes = new CopyOnWriteArrayList<>();
        updater.addConfigChangeListener(new SncConfigurationChangeListener() {
            public void onConfigChanged(ConfigChangedType type) {
                changes.add(type);
            }
        });
        model.store.cloud.server.requests.clear();
        assertTrue(refresh(updater));
        assertTrue(model.store.requests().toString(), model.store.requests().contains("GET /config/default"));
        // listeners hear of it after the waiting refresh is woken
        ModelTestSetup.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !changes.isEmpty();
            }
        });
        assertEquals("[" + ConfigChangedType.CARRIER_AND_CLIENT + "]", changes.toString());
        assertNotNull(updater.getCarrierDetails(false));
        assertFalse(updater.isRefreshRequired());
        assertEquals(model.store.cloud.server.url("/dv/"), model.apiConfig.getBaseUrl());

        // a day later it is due again, and the refresh the sync check asks for downloads it anew
        ((CloudSDKConfigurationManager) CloudSDK.getInstance().getConfigurationManager()).getApiConfigManager()
                .saveLastConfigDownloadTime(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        assertTrue(updater.isRefreshRequired());
        model.store.cloud.server.requests.clear();
        assertNotNull(ModelTestSetup.offMain(new Callable<Object>() {
            public Object call() {
                return updater.getCarrierDetails(true);
            }
        }));
        assertTrue(model.store.requests().toString(), model.store.requests().contains("GET /config/default"));
        assertFalse(updater.isRefreshRequired());
    }

    /** A refused download gives false and keeps the configuration stored before. */
    @Test
    public void refusedRefreshKeepsTheConfiguration() throws Exception {
        model.store.cloud.restart();
        model.store.cloud.server.route("GET /config/default", 503, "application/xml", "");
        assertFalse(refresh(model.newConfigUpdater()));
        assertEquals(model.store.cloud.server.url("/dv/"), model.apiConfig.getBaseUrl());
    }
}
