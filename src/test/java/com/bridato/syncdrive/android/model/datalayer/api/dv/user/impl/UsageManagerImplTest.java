/*
 * Checks the usage manager against the model test setup's store: how it reads the quota and used
 * space, what it saves to a preferences store named "t-model", and how a failed request surfaces.
 * setUp builds a fresh setup, preferences and manager for each test, and tearDown closes the
 * setup. The store's usage answer is rerouted inside a test to change what the next reads see.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.storage.preferences.PreferencesEndPointImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UsageManagerImplTest {

    ModelTestSetup model;
    PreferencesEndPoint preferences;
    UsageManagerImpl usage;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
        preferences = new PreferencesEndPointImpl(model.context, "t-model");
        usage = new UsageManagerImpl(model.log, preferences);
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /**
     * Reads usage with true passed to getUsage, off the main thread through the setup's helper;
     * any exception from the read reaches the test.
     */
    private Usage usage() throws Exception {
        return ModelTestSetup.offMain(new Callable<Usage>() {
            public Usage call() throws Exception {
                return usage.getUsage(true);
            }
        });
    }

    /**
     * The quota and the used space come from DV usage and are saved; a "remind me later" is
     * cleared once the used space read shrank.
     */
    @Test
    public void usageIsReadSavedAndClearsTheReminderWhenSpaceIsFreed() throws Exception {
        Usage read = usage();
        assertEquals(100000000, read.getQuota());
        assertEquals(100, read.getUsed());
        assertEquals(100, preferences.getLong("onlineStorageUsed", -1));

        // The used space is still 100 on the next read, so the stored timestamp 5 must survive it.
        preferences.putLong("remind_me_later_time_stamp", 5);
        usage();
        assertEquals(5, preferences.getLong("remind_me_later_time_stamp", 0));
        // Rerouting usage to report 40 used makes later reads see the used space shrink from 100
        // to 40, which is what should clear the timestamp.
        model.store.route("GET /dv/user/" + model.store.user + "/usage", 200, "<usage" + com.minonia.cloudsdk.impl.pdstorage
                .StoreTestSetup.NS + "><total>40</total><allowed>100000000</allowed>"
                + "<notificationThreshold>0.9</notificationThreshold><link>x</link></usage>");
        // the CloudSDK answers with the last usage it read, then reads it again
        for (int i = 0; i < 50 && usage().getUsed() != 40; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, preferences.getLong("remind_me_later_time_stamp", 0));
    }

    /** A refused usage request is thrown. */
    @Test
    public void refusedUsageIsThrown() throws Exception {
        // A 500 with an empty body makes the read fail.
        model.store.route("GET /dv/user/" + model.store.user + "/usage", 500, "");
        try {
            usage();
            // Reached only if no ModelException was thrown.
            fail("read");
        } catch (ModelException expected) {
        }
    }
}
