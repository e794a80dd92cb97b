/*
 * Lists the signed-in accounts' repositories through the CloudSDK singleton and makes sure the
 * configured repository exists. Both public paths go through collectRepositoryItems:
 * getRepositoryItems asks for used sizes and blocks until every storage-info request has answered,
 * while ensureRepository only compares names and, when none matches, creates the repository. SDK
 * callbacks are turned into blocking calls with CountDownLatch, and every wait has no timeout.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageInfoCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryStorageManager;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import org.apache.commons.lang.NotImplementedException;

public class RepositoryManagerCloudSdkImpl implements RepositoryManager {

	private final Log log;
	/**
	 * Supplies the repository name that ensureRepository looks for and, when it is absent,
	 * creates.
	 */
	private final ApiConfigManager apiConfigManager;
	
	@Inject
	public RepositoryManagerCloudSdkImpl(Log log, ApiConfigManager apiConfigManager) {
        this.log = log;
		this.apiConfigManager = apiConfigManager;
	}
	
	@Override
	public final ArrayList<RepositoryItem> getRepositoryItems() {
		// Passing false makes each item also carry its used size, so this call blocks until all
		// size requests have answered.
		return collectRepositoryItems(false);
	}

	/**
	 * When skipInfo is false, each item's used size is requested with a callback, and the list is
	 * returned once every request has answered. A request that fails leaves that item without a
	 * used size and does not stop the loop.
	 */
	private ArrayList<RepositoryItem> collectRepositoryItems(boolean skipInfo) {
		ArrayList<RepositoryItem> repositoryItems = new ArrayList<RepositoryItem>();
		CloudSDK cloudSdk = CloudSDK.getInstance();
		// One count per access info, so await returns only after each request has called back or
		// failed to start; with skipInfo the count is zero and await returns at once.
		final CountDownLatch answered = new CountDownLatch(skipInfo ? 0
				: cloudSdk.getAuthenticationManager().getAuthenticationInfo().getAccessInfos().size());
		for (IAccessInfo accessInfo : cloudSdk.getAuthenticationManager()
				.getAuthenticationInfo().getAccessInfos()) {
			// The item is added before its used size arrives; the callback later fills in this
			// same object.
			final RepositoryItem item = new RepositoryItem();
			item.setName(accessInfo.getName());
			repositoryItems.add(item);
			if (!skipInfo) {
				try {
					// the used space is filled in when the storage info arrives
					cloudSdk.getPDStorageManager(accessInfo.getId(), EDataClassKey.FILE).getInfo(new IPDStorageInfoCallback() {
						
						@Override
						public void onError(PDStorageManagerException e) {
							answered.countDown();
						}

						@Override
						public void onEnd(StorageInfo info) {
							// The storage info's total is the used size (its available is the
							// quota).
							item.setUsedSize(info.getTotal());
							answered.countDown();
						}
					});
				} catch (CloudSDKException e) {
					e.printStackTrace();
					// Counting down here too keeps the latch from waiting forever on a request
					// that never started.
					answered.countDown();
				}
			}
		}
		try {
			answered.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Setting the interrupt flag again lets callers see the interruption; the list is
			// still returned, possibly with some used sizes missing.
			Thread.currentThread().interrupt();
		}
		return repositoryItems;
	}

	@Override
	public final void ensureRepository(RepositoryHelper repositoryHelper) throws ModelException {
		// get all available repos
		boolean found = false;
		// True means only names are read, so no storage-info requests are made and nothing blocks.
		ArrayList<RepositoryItem> availableRepos = collectRepositoryItems(true);
		// look for the configured repository among them
		for (RepositoryItem item : availableRepos) {
			// The match ignores case, so an existing "Photos" satisfies a configured "photos" and
			// no second repository is created.
			if (item.getName().equalsIgnoreCase(this.apiConfigManager.getRepositoryName())) {
				found = true;
				break;
			}
		}
		if (!found) {
			// repository not found: build the query for it and create it
			ItemRepositoryQuery query = new ItemRepositoryQuery();
			query.setRepositoryName(this.apiConfigManager.getRepositoryName());
			// The formatted name is the helper's form of the raw configured name.
			query
					.setFormattedName(repositoryHelper.formatRepositoryName(query
							.getRepositoryName()));
			createRepository(query);
		}

	}

	/**
	 * Creates the repository of the query (its formatted name) through the CloudSDK and waits for
	 * the answer; a failure is thrown.
	 */
	private void createRepository(ItemRepositoryQuery query) throws ModelException {
		final CountDownLatch answered = new CountDownLatch(1);
		// The anonymous callback cannot assign a local, so it hands its error out through this
		// one-element array, which is read only after the latch is released.
		final PDStorageManagerException[] error = new PDStorageManagerException[1];
		try {
			IPDRepositoryStorageManager storageManager = (IPDRepositoryStorageManager) CloudSDK.getInstance()
					.getPDStorageManager(null, EDataClassKey.REPOSITORY);
			IPDRepositoryItem item = storageManager.createItem(query.getRepository());
			storageManager.create(item, null, new IPDStorageManager.IPDStorageCallback() {

				@Override
				public void onStart(String operationId, IPDKey key) {
				}

				@Override
				public void onProgress(String operationId, IPDKey key, StorageProgressInfo progressInfo) {
				}

				@Override
				public void onEnd(String operationId, IPDItem item) {
					answered.countDown();
				}

				@Override
				public void onError(String operationId, IPDKey key, PDStorageManagerException e) {
					error[0] = e;
					answered.countDown();
				}
			});
			// Blocks with no timeout until onEnd or onError counts down.
			answered.await();
		} catch (CloudSDKException e) {
			throw new ModelException(e);
		} catch (InterruptedException e) {
			// An interrupted wait becomes a ModelException with the generic error key.
			throw new ModelException("err_generic", "repository creation interrupted", e);
		}
		// Checked after the wait, so an SDK failure reaches the caller's thread as a
		// ModelException.
		if (error[0] != null) {
			throw new ModelException(error[0]);
		}
	}

	@Override
	public final void handleRepositoryName(String repositoryName) {
		throw new NotImplementedException();
	}

}
