/*
 * Checks the repository manager against the model setup's store, which holds a single repository
 * whose used size DV usage reports as 100. The manager is built with the setup's log and API
 * configuration; it lists the user's repositories and then ensures the configured one, which must
 * not send any POST to DV.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridato.syncdrive.android.model.ModelTestSetup;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RepositoryManagerCloudSdkImplTest {

    ModelTestSetup model;

    @Before
    public void setUp() throws Exception {
        model = new ModelTestSetup();
    }

    @After
    public void tearDown() throws Exception {
        model.close();
    }

    /**
     * The user's repositories are listed with their used space from DV usage; the configured one
     * exists, so ensuring it creates nothing.
     */
    @Test
    public void listsRepositoriesAndEnsuresTheConfiguredOne() throws Exception {
        final RepositoryManagerCloudSdkImpl repositories = new RepositoryManagerCloudSdkImpl(model.log, model.apiConfig);
        List<RepositoryItem> items = ModelTestSetup.offMain(new Callable<List<RepositoryItem>>() {
            public List<RepositoryItem> call() throws Exception {
                return repositories.getRepositoryItems();
            }
        });
        // Exactly one repository, named as the store's.
        assertEquals(1, items.size());
        assertEquals(model.store.repository(), items.get(0).getName());
        assertEquals(100, items.get(0).getUsedSize());

        ModelTestSetup.offMain(new Callable<Object>() {
            public Object call() throws Exception {
                // The helper returns the name unchanged, so no formatting is applied to the name
                // being ensured.
                repositories.ensureRepository(new RepositoryHelper() {
                    public String formatRepositoryName(String name) {
                        return name;
                    }
                });
                return null;
            }
        });
        // No "POST /dv" among the recorded requests shows that ensureRepository created nothing.
        assertFalse(model.store.requests().toString(), model.store.requests().toString().contains("POST /dv"));
    }
}
