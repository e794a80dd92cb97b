/*
 * Browses the music tracks of a local playlist one page at a time, with each request run as a
 * background operation task. The public retrieveContentList starts at page 1, uses the root key
 * when none is given and reports through a browse callback. retrieveNextContent looks up the key
 * of an earlier operation by its id and asks for the page after the given one through a
 * paginated-list callback. Both go through the private retrieveContentList. Its task checks the
 * environment, asks the sync controller for one page of the playlist, and builds a paginated list
 * with item and page totals. It removes itself from the task list when it ends.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.pdbrowsable.IPDBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.IPDPlaylistBrowsableManager;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDPlaylistKey;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.IPageScrolling;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDPlaylistKey;

public class PDLocalPlaylistBrowsableManager extends
        BPDLocalBrowsableManager<IPDPlaylistKey, IPDPlaylistItem> implements IPDPlaylistBrowsableManager, IPageScrolling<IPDPlaylistKey, IPDPlaylistItem> {

	private static final String TAG = "PDLocalPlaylistBrowsableManager";
	/**
	 * Group type handed to the sync controller, so that only music entries of the playlist are
	 * counted and fetched.
	 */
	private static final String GROUP_TYPE_MUSIC = "music";
	
	public PDLocalPlaylistBrowsableManager(Context context,	String userId) {
		init(context, userId);
	}

	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	protected String getOpsStoreName() {
		// Names the operation store for this manager, which differs from the name the repository
		// manager uses.
		return "OPS_STORE_PDLocalPlaylistBrowsableManager";
	}

	@Override
	public String retrieveContentList(IPDPlaylistKey playlistKey, String mediaType,
			int pageSize, String sortOrder,
			IPDBrowsableManager.IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> listener) {
		// A null key means the root playlist, and a first request always asks for page 1. The key
		// is cast to PDPlaylistKey, so any other IPDPlaylistKey implementation fails the cast
		// here.
		return retrieveContentList((PDPlaylistKey) (playlistKey != null ? playlistKey : PDPlaylistKey.getRoot()), mediaType, pageSize, 1, sortOrder, listener, null);
	}

	@Override
	public String retrieveNextContent(String operationId, int pageSize,
			IPage page, IPDPaginatedListCallback callback) {
		String result = null;
		// The operation id must belong to an operation that is still in mOperationList. If it is
		// not, no task starts and null is returned.
		BPDManager$BPDOperationThread thread = mOperationList.get(operationId);
		if (thread != null) {
			// The page after the given one is requested, so a page with index 1 leads to page 2.
			// Media type and sort order are not carried over, and only the paginated-list callback
			// is told of the result.
			result = retrieveContentList((PDPlaylistKey)thread.getPDKey(), null, pageSize, page.getIndex()+1, null, null, callback);
		}
		return result;
	}
	
	
	private String retrieveContentList(final PDPlaylistKey albumKey, final String mediaType,
			final int pageSize, final int pageIndex, final String sortOrder,
			final IPDBrowsableManager.IPDBrowsableCallback<IPDPlaylistKey, IPDPlaylistItem> browseCallback,
			final IPDPaginatedListCallback requestCallback) {
		
		return startNewTask(EPDOperationType.RETRIEVECONTENTLIST, albumKey, null, new BPDManager$OperationTask() {

			@Override
			public void run() {
				try {
					// An environment problem is wrapped in an exception, so the catch below
					// reports it like any other failure.
					CloudSDKException exception = checkEnvironment();
					if (exception != null) {
						throw new PDStorageManagerException(exception);
					}
					
					if (browseCallback != null) {
						browseCallback.onStart(getOperationId(), albumKey);
					}
					PDPlaylistItem playlist = new PDPlaylistItem(albumKey);					
					
					// The count that the sync controller returns is used as the total number of
					// tracks in the playlist.
					int total = PDStorageControllerFactory.getInstanceSyncController(mContext).getPlaylistMusic(playlist, pageSize, pageIndex, GROUP_TYPE_MUSIC);
					PaginatedListImpl<IPDPlaylistKey, IPDPlaylistItem> paginatedList = createPaginatedList(playlist, pageIndex);
					paginatedList.setTotalItems(total);
					if (total > 0) {
						// Page count is rounded up, so 45 tracks at 20 per page gives 2 + 1 = 3
						// pages. This division expects a positive pageSize whenever total is above
						// zero.
						paginatedList.setTotalPages(total/pageSize + ((total%pageSize)>0 ? 1 : 0));
					} else {
						paginatedList.setTotalPages(0);
					}
					paginatedList.setPagesSize(pageSize);
					// Hands the list this manager and the current operation id as its
					// page-scrolling source.
					paginatedList.setIPageScrolling(PDLocalPlaylistBrowsableManager.this, getOperationId());
					
					if (browseCallback != null) {
						browseCallback.onEnd(getOperationId(), albumKey, paginatedList);
					}
					
					// deliver the final onSuccess callback with the page
					if (requestCallback != null) {
						requestCallback.onSuccess(paginatedList);
					}
				} catch(CloudSDKException e) {
					if (browseCallback != null) {
						browseCallback.onError(getOperationId(), albumKey, new PDBrowsableManagerException(e.getCode()));
					}
					if (requestCallback != null) {
						requestCallback.onError(new PDBrowsableManagerException(e.getCode()));
					}
				} finally {
					// Runs on success and on failure, so a finished operation never stays
					// registered as a running task.
					removeTask(getOperationId());
				}
			}
		});
	}
}
