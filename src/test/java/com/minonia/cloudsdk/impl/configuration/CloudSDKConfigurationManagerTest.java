/*
 * Exercises the configuration manager against the loopback server of CloudTestSetup: downloading
 * the chain of configuration documents, reading service addresses and settings out of the result,
 * and the errors for bad input. The setup's retrieveConfig fetches the documents in a fixed order,
 * so the tests check both the request log and the values that end up in IConfigInfo and
 * ApiConfigManager. The retrieve helper turns the asynchronous callback into a return value:
 * either the config or the error code.
 */
package com.minonia.cloudsdk.impl.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridato.rest.LoopbackServer;
import com.minonia.cloudsdk.CloudTestSetup;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.configuration.ConfigurationException;
import com.minonia.cloudsdk.api.configuration.EConfigInfoKey;
import com.minonia.cloudsdk.api.configuration.IConfigInfo;
import com.minonia.cloudsdk.api.configuration.IConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudSDKConfigurationManagerTest {

    CloudTestSetup cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestSetup();
    }

    @After
    public void tearDown() throws Exception {
        cloud.close();
    }

    /** retrieveConfig reads the four documents in turn and takes every service address from them. */
    @Test
    public void retrieveConfigDownloadsAllDocumentsAndTakesTheAddresses() throws Exception {
        IConfigInfo info = cloud.retrieveConfig();

        // Exactly four requests are made: default and carriers first, then the carrier document,
        // then the client document. The carrier request is checked with startsWith, since its
        // query may carry more than version=0.
        assertEquals(4, cloud.server.requests.size());
        assertEquals(Arrays.asList("GET /config/default", "GET /config/carriers"), cloud.server.requests.subList(0, 2));
        assertTrue(cloud.server.requests.get(2).startsWith("GET /config/acme?version=0"));
        assertEquals("GET /config/client", cloud.server.requests.get(3));
        // The carrier name and every address come from the downloaded documents; each address is
        // the loopback server URL plus its service path.
        assertEquals("acme", info.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_CARRIER_OPCO));
        assertEquals(cloud.server.url("/atp/"), info.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_ATP_URL));
        assertEquals(cloud.server.url("/dv"), info.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_DV_URL));
        assertEquals(cloud.server.url("/osg"), info.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_OSG_URL));
        assertEquals(cloud.server.url("/cs"), info.getStringValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_URLS_CS_URL));
        ApiConfigManager config = ((CloudSDKConfigurationManager) cloud.sdk.getConfigurationManager()).getApiConfigManager();
        // getAtpAddr(false) gives /latp, which is a different address from the ATP URL read from
        // IConfigInfo above.
        assertEquals(cloud.server.url("/latp"), config.getAtpAddr(false));
        assertEquals(cloud.server.url("/dvext"), config.getDvextAddr());
    }

    /** Each upgrade storage percentage key gives its own setting. */
    @Test
    public void upgradeStoragePercentageKeysGiveTheirOwnSettings() throws Exception {
        IConfigInfo info = cloud.retrieveConfig();
        ApiConfigManager config = ((CloudSDKConfigurationManager) cloud.sdk.getConfigurationManager()).getApiConfigManager();

        // The two percentage keys must map to different settings: the plain key to the upgrade
        // percentage, and the PERSISTENT key to the persistent threshold.
        assertEquals(config.getOnlineStorageUpgradePercentage(),
                info.getIntValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_UPGRADE_STORAGE_PERCENTAGE).intValue());
        assertEquals(config.getOnlineStoragePersistentPercentageTreshold(),
                info.getIntValue(EConfigInfoKey.SNCR_CLOUD_SDK_CONFIG_UPGRADE_STORAGE_PERCENTAGE_PERSISTENT).intValue());
    }

    /** A server port that begins with 443 (44312) is not taken for the https port and cut. */
    @Test
    public void retrieveConfigFromAPortStartingWith443() throws Exception {
        LoopbackServer other = null;
        // Scans ports 44300 to 44399 for a free one. A port in use throws IOException and the loop
        // moves on; it stops as soon as a server starts.
        for (int port = 44300; other == null && port < 44400; port++) {
            try {
                other = new LoopbackServer(port);
            } catch (IOException taken) {
                // try the next one
            }
        }
        try {
            // Copying the routes makes the second server answer exactly like the first, so only
            // the port differs.
            other.routes.putAll(cloud.server.routes);
            assertTrue(retrieve(other.url("/config")) instanceof IConfigInfo);
            // A first request that reaches the new server shows the port stayed whole in the
            // address and was not cut to 443.
            assertEquals("GET /config/default", other.requests.get(0));
        } finally {
            other.stop();
        }
    }

    /**
     * Blocks until the callback fires, then returns the IConfigInfo, or the ErrorCode of the
     * ConfigurationException that await throws.
     */
    Object retrieve(String url) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        cloud.sdk.getConfigurationManager().retrieveConfig(url, new IConfigurationManager.IConfigurationCallback() {
            @Override
            public void onSuccess(IConfigInfo configInfo) {
                // compareAndSet keeps only the first outcome if the callback fires more than once.
                result.compareAndSet(null, configInfo);
            }

            @Override
            public void onError(ConfigurationException e) {
                result.compareAndSet(null, e);
            }
        });
        try {
            return CloudTestSetup.await(result);
        } catch (ConfigurationException e) {
            return e.getCode();
        }
    }

    /** A bad address is refused before any request; a document the server refuses fails the download. */
    @Test
    public void retrieveConfigReportsBadAddressesAndRefusedDocuments() throws Exception {
        // INVALID_PARAMETER together with an empty request log shows that the address is rejected
        // before any download starts.
        assertSame(CloudSDKException.ErrorCode.INVALID_PARAMETER, retrieve("not an address"));
        assertTrue(cloud.server.requests.isEmpty());
        // Making the second document answer 404 turns the whole download into OPERATION_FAILED,
        // even though the first document succeeds.
        cloud.server.route("GET /config/carriers", 404, "text/plain", "gone");
        assertSame(CloudSDKException.ErrorCode.OPERATION_FAILED, retrieve(cloud.configUrl()));
    }
}
