package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;

/**
 * K is the key type; T is the item type delivered to the paginated callback.
 */
public interface IPageScrolling<K extends IPDKey, T extends IPDItem<K>>
	{

	/**
	 * Retrieves the next page of content under the given content URI,
	 * delivering the results to the listener.
	 */
	public String retrieveNextContent (String contentUri,int maxSize,IPage page,IPDPaginatedListCallback resultListener);

	}
