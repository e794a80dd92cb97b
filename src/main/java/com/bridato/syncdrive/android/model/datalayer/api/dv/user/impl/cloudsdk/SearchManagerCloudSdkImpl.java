/*
 * Runs a file search through the CloudSDK search manager and turns the answer into a SearchResult
 * of FileNodes. search rewrites the filter and sort from the query parameters into the SDK's
 * string forms, starts the search with a SearchCallback, blocks on that callback's latch, then has
 * the callback map the items. Exceptions are rethrown unchanged without being declared, by way of
 * rethrow.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ItemRepositoryQuery;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.SearchQueryParameters;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SearchResult;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.SummaryResultHolder;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import org.apache.commons.lang.NotImplementedException;

public class SearchManagerCloudSdkImpl implements SearchManager {

	private final Log log;

	@Inject
	public SearchManagerCloudSdkImpl(Log log) {
        this.log = log;
	}

	@Override
	public final SearchResult search(ItemRepositoryQuery row, FolderDetailQueryParameters params) {
		try {
			// A null filter stays null and is passed on as it is.
			String query = params.getFilter();
			// The CloudSDK searches the files of the vault, and wants that said in the query.
			if (query != null && !query.contains("dataType:")) {
				query = query + " dataType:File";
			}
			String sort = null;
			if (params.getSort() != null && params.getSort().getField() != null) {
				sort = params.getSort().getField();
				// A comma after the first character marks several fields; a single field is sent
				// as its bare name with no sort type.
				if (sort.indexOf(",") > 0) {
					// support multiple sort criteria
					String[] fields = sort.split(",");
					// Types pair with fields by position, so sortType needs at least as many
					// comma-separated entries as field; fewer would throw
					// ArrayIndexOutOfBoundsException.
					String[] sortTypes = params.getSort().getSortType().split(
							",");
					StringBuilder newSort = new StringBuilder();
					int orderTypeIndex = 0;
					for (String field : fields) {
						// field followed by "+" and its sort type
						newSort.append(field);
						newSort.append("+").append(sortTypes[orderTypeIndex++])
								.append(",");
					}
					sort = newSort.toString();
					// Example: fields "name,size" with types "asc,desc" build
					// "name+asc,size+desc," and this cut drops the trailing comma.
					sort = sort.substring(0, sort.lastIndexOf(","));
				}
			}
			// A missing page falls back to index 0.
			int pageNum = params.getPage() != null ? params.getPage() : 0;
			Integer pageSize = params.getCount();
			//TODO what format is the mimeTypes parameter to be in?
			String mimeTypes = null;
			final CloudSDK cloudsdk = CloudSDK.getInstance();
			final IPDSearchManager searchManager = cloudsdk.getPDSearchManager();
			
			SearchCallback callback = new SearchCallback();
			// The page index goes to the search, the page size limits the result.
			searchManager.search(query, sort, pageNum, new PDSearchOption(null, pageSize != null && pageSize > 0 ? pageSize : null), callback);
			// The search runs on its own thread; the result is built once the callback answered.
			callback.answered.await();
			// countDown in the callback happens-before await returns, so the results or error
			// written on the SDK's thread are visible here.
			return callback.buildResult();
			
		} catch (CloudSDKException e) {
			// ModelException is passed on unchecked, as the interface does not declare it
			throw SearchManagerCloudSdkImpl.<RuntimeException>rethrow(new ModelException(e));
		} catch (ModelException e) {
			// A ModelException from buildResult goes on unchanged.
			throw SearchManagerCloudSdkImpl.<RuntimeException>rethrow(e);
		} catch (InterruptedException e) {
			throw SearchManagerCloudSdkImpl.<RuntimeException>rethrow(new ModelException("err_generic", "search interrupted", e));
		}
	}

	/**
	 * The cast to T is erased at run time, so the throwable leaves unchanged; with T inferred as
	 * RuntimeException the compiler asks for no throws clause, and the RuntimeException return
	 * type lets callers write throw rethrow(...) so the branch ends there.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Holds one search's outcome: onSuccess or onError stores its value and releases the latch,
	 * and buildResult reads it afterwards, using collectItems and toFileNode inherited from
	 * PDItemToNodeMapper.
	 */
	private class SearchCallback extends PDItemToNodeMapper implements IPDSearchManager$IPDSearchCallback{
		IPaginatedList results;
		PDSearchManagerException error;	
		final CountDownLatch answered = new CountDownLatch(1);
		
		@Override
		public void onError(PDSearchManagerException error) {
			this.error = error;	
			answered.countDown();
		}

		@Override
		public void onSuccess(IPaginatedList results) {
			this.results = results;
			answered.countDown();
		}
		
		final SearchResult buildResult() throws ModelException, CloudSDKException {
			// A stored error is thrown before any results are looked at.
			if(error != null){
				throw new ModelException(error);
			}
			final List<FileNode> list = new ArrayList<FileNode>();
			for (final IPDItem item : collectItems(results)) {
				// Every item is cast to IPDFileItem; any other item type would throw
				// ClassCastException.
				list.add(toFileNode((IPDFileItem) item));
			}
			final SearchResult result = new SearchResult();
			result.setFileNodes(list);
			// The total is the number of nodes built from this answer, not a count across all
			// pages.
			result.setTotalCount(list.size());
			return result;
		}
	}
	
	@Override
	public final SearchResult searchFolder(FolderDetailQueryParameters params) {
		// search never reads its row argument, so passing null loses nothing.
		return search(null, params);
	}
	
	@Override
	public final SearchResult searchAll(ItemRepositoryQuery row,
			FolderDetailQueryParameters params) {
		throw new NotImplementedException();
	}

	@Override
	public final SummaryResultHolder summarize(ItemRepositoryQuery row,
			SearchQueryParameters params) {
		throw new NotImplementedException();
	}

}
