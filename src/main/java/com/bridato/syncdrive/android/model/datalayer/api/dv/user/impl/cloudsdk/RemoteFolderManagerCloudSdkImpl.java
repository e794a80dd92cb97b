/*
 * Creates, lists and deletes remote folders through CloudSDK's FOLDER storage manager. Each call
 * picks the manager for the query's repository, starts an asynchronous operation and blocks on a
 * CountDownLatch until the callback's onEnd or onError counts it down. The callbacks store their
 * result in fields that the calling thread reads after the wait. PDItemToNodeMapper turns the SDK
 * items into FolderNode and FileNode trees.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.FolderItem;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.DeleteQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.EPDItemType;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Folder operations go through the CloudSDK FOLDER storage manager; each call waits for its
 * callback, whose result is turned into FolderNode objects.
 */
public class RemoteFolderManagerCloudSdkImpl implements RemoteFolderManager {

	private final Log log;

	@Inject
	public RemoteFolderManagerCloudSdkImpl(Log log) {
		this.log = log;
	}

	private static IPDFolderStorageManager getFolderStorageManager(String repo) throws CloudSDKException {
		return (IPDFolderStorageManager) CloudSDK.getInstance().getPDStorageManager(repo, EDataClassKey.FOLDER);
	}

	/**
	 * A null query or an empty repository name selects the manager for a null repository.
	 */
	private IPDFolderStorageManager getFolderStorageManagerFor(ItemRepositoryQuery repositoryQuery) throws CloudSDKException {
		String repository = null;
		if (repositoryQuery != null && !TextUtils.isEmpty(repositoryQuery.getRepository())) {
			repository = repositoryQuery.getRepository();
			return getFolderStorageManager(repository);
		} else {
			return getFolderStorageManager(null);
		}
	}

	/**
	 * Waits for the callback. A CloudSDKException from the call gives null, while an error
	 * reported to the callback is thrown as ModelException.
	 */
	@Override
	public final FolderNode createFolder(ItemRepositoryQuery context, FolderItem folder) throws ModelException {
		FolderNode result = null;
		try {
			SimpleFolderStorageCallback simpleCallback = new SimpleFolderStorageCallback();
			// the new folder (with its client attributes) goes under its parent, the root by default
			IPDFolderStorageManager manager = getFolderStorageManagerFor(context);
			String parent = TextUtils.isEmpty(folder.getParentPath()) ? "/" : folder.getParentPath();
			// The item is built from the folder's own path, while the key passed to create uses
			// the parent path for both its arguments; an empty parent becomes "/".
			PDFolderItem item = (PDFolderItem) manager.createItem(folder.getPath());
			item.setClientAttributes(folder.getProperties());
			manager.create(item, new PDFolderKey(parent, parent), simpleCallback);
			// Waits without a timeout until onEnd or onError has run.
			simpleCallback.await();
			// On success it gives the mapped node. If the callback got an error, getFolderNode
			// throws ModelException.
			result = simpleCallback.getFolderNode();
		} catch (CloudSDKException e) {
			e.getMessage();
		} catch (InterruptedException e) {
			throw new ModelException("err_generic", "createFolder interrupted", e);
		}
		return result;
	}

	@Override
	public final FolderNode listFolder(ItemRepositoryQuery context, FolderDetailQueryParameters query) throws ModelException {
		FolderNode result = null;
		if (query.getListOfBranches() != null && query.getListOfBranches().size() != 0) {
			String folderPath = query.getListOfBranches().get(0).getPath();
			String sort = null;
			if (query.getSort() != null) {
				sort = query.getSort().getField();
				// A sort field with several comma-separated names is paired with the matching sort
				// types. For example, field "name,size" with types "asc,desc" becomes
				// "name+asc,size+desc". A single field is passed as is, without its sort type.
				if (sort.indexOf(",") > 0) {
					String[] sortFields = sort.split(",");
					String[] sortTypes = query.getSort().getSortType().split(",");
					StringBuilder sb = new StringBuilder();
					int count = 0;
					for (String fieldName : sortFields) {
						sb.append(fieldName).append("+").append(sortTypes[count]).append(",");
						count++;
					}
					sort = sb.toString();
					sort = sort.substring(0, sort.lastIndexOf(","));
				}
			}
			String filter = query.getFilter();
			query.getPage();
			Integer count = query.getCount();
			try {
				SimpleFolderBrowsableCallback simpleCallback = new SimpleFolderBrowsableCallback();
				// The folder key uses the folder path for both its arguments; a null count or
				// filter is passed through as is.
				getFolderStorageManagerFor(context).retrieveContentList(new PDFolderKey(folderPath, folderPath), sort, count, filter, simpleCallback);
				simpleCallback.answered.await();
				// Throws ModelException when onError answered instead of onEnd.
				result = simpleCallback.buildFolderNode();
			} catch (CloudSDKException e) {
				throw new ModelException("err_generic", "listFolder failed", e);
			} catch (InterruptedException e) {
				throw new ModelException("err_generic", "listFolder interrupted", e);
			}
		}
		return result;
	}

	@Override
	public final void deleteFolder(ItemRepositoryQuery context, DeleteQueryParameters parameters) {
		if (parameters.getListOfBranches() != null && parameters.getListOfBranches().size() > 0) {
			// Every branch is deleted. The file path is preferred, and getPath is used when it is
			// empty.
			for (Path pathObject : parameters.getListOfBranches()) {
				String path = pathObject.getFilePath();
				if (TextUtils.isEmpty(path)) {
					path = pathObject.getPath();
				}
				PDFolderKey pdFolderKey = new PDFolderKey(path, path);
				// Failures are printed, not rethrown; each delete is waited for.
				try {
					SimpleFolderStorageCallback simpleCallback = new SimpleFolderStorageCallback();
					getFolderStorageManagerFor(context).expunge(pdFolderKey, simpleCallback);
					simpleCallback.await();
					if (simpleCallback.error != null) {
						simpleCallback.error.printStackTrace();
					}
				} catch (CloudSDKException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt status and stops, so later branches are not deleted.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Collects a listing's items for listFolder. If onError runs, or collectItems fails inside
	 * onEnd, items stays null and buildFolderNode throws ModelException.
	 */
	private class SimpleFolderBrowsableCallback extends PDItemToNodeMapper implements IPDFolderStorageManager.IPDFolderBrowsableCallback {

		List<IPDItem> items;
		IPDFolderKey folderKey;
		final CountDownLatch answered = new CountDownLatch(1);

		@Override
		public void onStart (String operationId, IPDKey pdKey) {
			IPDFolderKey key = (IPDFolderKey) pdKey;
			new StringBuilder("listFolder - started, operationId = ").append(operationId).append(" for folder = ").append(key.getPath());
		}

		@Override
		public void onProgress (String operationId, IPDKey pdKey, int totalNumberOfItems, int numberOfPages, IPage page) {
			/*ignore*/
		}

		@Override
		public void onProgressItem(String operationId, IPDItem item, int index, EPDStatus status) {
			/*ignore*/
		}

		@Override
		public void onEnd(String operationId, IPDKey pdKey, IPaginatedList pages) {
			folderKey = (IPDFolderKey) pdKey;
			try {
				// collectItems takes the current page and at most one following page, so a listing
				// holds no more than two pages.
				items = collectItems(pages);
			} catch (CloudSDKException e) {
			}
			// Counted down only after the fields are assigned, so the thread waiting on the latch
			// sees them.
			answered.countDown();
		}

		@Override
		public void onError(String operationId, IPDKey pdKey, PDBrowsableManagerException exception) {
			IPDFolderKey key = (IPDFolderKey) pdKey;
			new StringBuilder("listFolder - error, operationId = ").append(operationId).append(" for folder = ").append(key.getPath()).append(" = ").append(exception);
			answered.countDown();
		}

		public final FolderNode buildFolderNode() throws ModelException {
			if (items == null) {
				throw new ModelException("");
			}
			// The returned node is built from only the listed folder's path. Its children are
			// split by key type, and items that are neither FILE nor FOLDER are skipped.
			FolderNode node = PDItemToNodeMapper.toFolderNode(new PDFolderItem(folderKey.getPath()));

			/**
			 * We associate the requested items to nodes
			 */
			for (IPDItem item : items) {
				if (item.getKey().getType() == EPDItemType.FILE) {
					IPDFileItem fileItem = (IPDFileItem) item;
					node.getFiles().add(PDItemToNodeMapper.toFileNode(fileItem));
				} else if (item.getKey().getType() == EPDItemType.FOLDER) {
					IPDFolderItem folderItem = (IPDFolderItem) item;
					node.getFolders().add(PDItemToNodeMapper.toFolderNode(folderItem));
				}
			}

			return node;
		}
	}

	/**
	 * Shared by createFolder and deleteFolder. onEnd stores the resulting item as a folder item,
	 * and onError stores the exception.
	 */
	private class SimpleFolderStorageCallback extends PDItemToNodeMapper implements IPDFolderStorageManager.IPDFolderStorageCallback {

		IPDFolderItem folderItem;
		PDStorageManagerException error;
		private final CountDownLatch answered = new CountDownLatch(1);

		final void await() throws InterruptedException {
			answered.await();
		}

		@Override
		public void onStart (String operationId, IPDKey pdKey) {
			IPDFolderKey key = (IPDFolderKey) pdKey;
			new StringBuilder("started, operationId = ").append(operationId).append(" for file = ").append(key.getPath());
		}

		@Override
		public void onProgress (String operationId, IPDKey pdKey, StorageProgressInfo storageProgressInfo) {
			IPDFolderKey key = (IPDFolderKey) pdKey;
			new StringBuilder("progress, operationId = ").append(operationId).append(" for file = ").append(key.getPath()).append(", bytes transferred = ").append(storageProgressInfo.getTransferred()).append(" / ").append(storageProgressInfo.getTotal());
		}

		@Override
		public void onEnd(String operationId, IPDItem item) {
			IPDFolderItem folderItem = (IPDFolderItem) item;
			this.folderItem = folderItem;
			answered.countDown();
		}

		@Override
		public void onError(String operationId, IPDKey pdKey, PDStorageManagerException exception) {
			IPDFolderKey key = (IPDFolderKey) pdKey;
			new StringBuilder("error, operationId = ").append(operationId).append(" for file = ").append(key.getPath()).append(" = ").append(exception);
			this.error = exception;
			answered.countDown();
		}

		/**
		 * Returns the mapped folder when onEnd delivered one and throws when an error was stored.
		 * It gives null if neither is set, for example when onEnd was called with a null item.
		 */
		public final FolderNode getFolderNode() throws ModelException {
			FolderNode folderNode = null;
			if (folderItem != null) {
				folderNode = PDItemToNodeMapper.toFolderNode(folderItem);
			} else if (error != null) {
				throw new ModelException(error);
			}
			return folderNode;
		}
	}
}
