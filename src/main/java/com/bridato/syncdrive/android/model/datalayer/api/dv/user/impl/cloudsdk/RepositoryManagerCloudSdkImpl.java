package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RepositoryManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageInfoCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageInfo;
import com.minonia.util.Log;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.commons.lang.NotImplementedException;

/**
 * Lists repositories through the CloudSDK. There is one item per access info of the current
 * authentication, named after it, in the same order.
 */
public class RepositoryManagerCloudSdkImpl implements RepositoryManager {

	private final Log log;
	private final ApiConfigManager apiConfigManager;
	
	@Inject
	public RepositoryManagerCloudSdkImpl(Log log, ApiConfigManager apiConfigManager) {
        this.log = log;
		this.apiConfigManager = apiConfigManager;
	}
	
	@Override
	public final ArrayList<RepositoryItem> getRepositoryItems() {
		return collectRepositoryItems(false);
	}

	/**
	 * When skipInfo is false, each item's used size is requested with a callback, so the returned
	 * list may hold items whose used size is not set yet. A request that fails leaves that item
	 * without a used size and does not stop the loop.
	 */
	private ArrayList<RepositoryItem> collectRepositoryItems(boolean skipInfo) {
		ArrayList<RepositoryItem> repositoryItems = new ArrayList<RepositoryItem>();
		CloudSDK cloudSdk = CloudSDK.getInstance();
		for (IAccessInfo accessInfo : cloudSdk.getAuthenticationManager()
				.getAuthenticationInfo().getAccessInfos()) {
			final RepositoryItem item = new RepositoryItem();
			item.setName(accessInfo.getName());
			repositoryItems.add(item);
			if (!skipInfo) {
				try {
					// the used space is filled in when the storage info arrives
					cloudSdk.getPDStorageManager(accessInfo.getId(), EDataClassKey.FILE).getInfo(new IPDStorageInfoCallback() {
						
						@Override
						public void onError(PDStorageManagerException e) {
						}

						@Override
						public void onEnd(StorageInfo info) {
							// Used size is total minus available, e.g. a total of 100 and 30
							// available give 70.
							item.setUsedSize(info.getTotal() - info.getAvailable());
						}
					});
				} catch (CloudSDKException e) {
					e.printStackTrace();
				}
			}
		}
		return repositoryItems;
	}

	@Override
	public final void ensureRepository(RepositoryHelper repositoryHelper) {
		// get all available repos
		boolean found = false;
		// Only names are compared here, so storage info is not requested.
		ArrayList<RepositoryItem> availableRepos = collectRepositoryItems(true);
		// look for the configured repository among them
		for (RepositoryItem item : availableRepos) {
			// Names compare ignoring case, so a repository "Files" matches a configured "files".
			if (item.getName().equalsIgnoreCase(this.apiConfigManager.getRepositoryName())) {
				found = true;
				(new Object[1])[0] = item.getName();
				break;
			}
		}
		if (!found) {
			// repository not found: build the query for it; creating it is not implemented
			ItemRepositoryQuery query = new ItemRepositoryQuery();
			query.setRepositoryName(this.apiConfigManager.getRepositoryName());
			query
					.setFormattedName(repositoryHelper.formatRepositoryName(query
							.getRepositoryName()));
			throw new NotImplementedException();
		}

	}

	@Override
	public final void handleRepositoryName(String repositoryName) {
		throw new NotImplementedException();
	}

}
