/*
 * Local repository browsing manager that sets up its base class with the context and user id and
 * names its own operation store. retrieveContentList starts no task. It returns null without
 * calling the callback, so a caller gets no operation id and no result.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDRepositoryBrowsableManager;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryKey;

public class PDLocalRepositoryBrowsableManager extends
        BPDLocalBrowsableManager<IPDRepositoryKey, IPDRepositoryItem> implements IPDRepositoryBrowsableManager {

	public PDLocalRepositoryBrowsableManager(Context context,	String userId) {
		init(context, userId);
	}

	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	protected String getOpsStoreName() {
		return "OPS_STORE_PDLocalRepositoryBrowsableManager";
	}

	@Override
	public String retrieveContentList(IPDRepositoryKey repositoryKey, String mediaType,
			int pageSize, String sortOrder,
			IPDBrowsableManager.IPDBrowsableCallback<IPDRepositoryKey, IPDRepositoryItem> callback) {
		// No operation is started and the callback is never called.
		return null;
	}

	
}
