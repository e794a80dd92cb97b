/*
 * Runs one search request as a task and reports the result to up to two callbacks. It checks the
 * SDK environment, pulls the dataType token out of the query, and accepts only the File type
 * before asking the sync controller for a cursor over matching rows.
 * PDSearchManager.myCreatePaginatedList wraps the cursor as a single page holding every row.
 * Failures raised as PDSearchManagerException go to each non-null callback's onError, and the task
 * removes itself from the manager when it ends.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.database.Cursor;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchManagerException;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.PDStorageControllerFactory;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class PDSearchManager$SearchTask extends BPDManager$OperationTask {
    final PDSearchManager manager;
    final String query;
    final String order;
    final PDSearchOption searchOption;
    final int pageIndex;
    final IPDSearchManager$IPDSearchCallback searchCallback;
    final IPDPaginatedListCallback paginatedListCallback;

    PDSearchManager$SearchTask(final PDSearchManager manager, final String query, final String order, final PDSearchOption searchOption, final int pageIndex, final IPDSearchManager$IPDSearchCallback searchCallback, final IPDPaginatedListCallback paginatedListCallback) {
      this.manager = manager;
      this.query = query;
      this.order = order;
      this.searchOption = searchOption;
      this.pageIndex = pageIndex;
      this.searchCallback = searchCallback;
      this.paginatedListCallback = paginatedListCallback;
    }
    
    @Override
    public void run() {
      try {
        CloudSDKException environmentException = this.manager.checkEnvironment();
        if (environmentException != null) {
          throw new PDSearchManagerException(environmentException);
        }
        // Splits on single spaces and keeps the text after the first token containing "dataType:".
        // For "name:report dataType:File" the parts are "name:report" and "dataType:File", giving
        // "File".
        List<String> queryParts = new ArrayList<String>(Arrays.asList(this.query.split(" ")));
        
        Iterator<String> iterator = queryParts.iterator();
        String dataType = "";
        while (iterator.hasNext()) {
          String part = iterator.next();
          if (part.contains("dataType:")) {
            dataType = part.substring("dataType:".length());
            break;
          }
        }
        if (dataType.isEmpty()) {
          this.manager.mLog.e("PDSearchManager", "The dataType parameter is missed. Nothing to do. " + this.query);
          throw new PDSearchManagerException(ErrorCode.INVALID_PARAMETER);
        }
        // Case is ignored in both checks, so "file" is accepted and "groupspace" is reported as
        // not implemented.
        if (dataType.equalsIgnoreCase("GroupSpace")) {
          throw new PDSearchManagerException(ErrorCode.ERR_NOT_IMPLEMENTED);
        }
        if (!dataType.equalsIgnoreCase("File"))
        {
          this.manager.mLog.e("PDSearchManager", "The dataType parameter is not valid. Nothing to do." + this.query);
          throw new PDSearchManagerException(ErrorCode.INVALID_PARAMETER);
        }
        new PDFolderItem("");
        // The full query, dataType token included, is passed to the sync controller together with
        // the order and the search option.
        Cursor cursor = PDStorageControllerFactory.getInstanceSyncController(this.manager.mContext)
            .search(this.query, this.order, this.searchOption);
        if (cursor == null)
        {
          this.manager.mLog.e("PDSearchManager", "search () cursor is null...");
          throw new PDSearchManagerException("");
        }
            
        int count = cursor.getCount();
            
        // All rows form one page: 42 matching rows give 42 total items, 1 page and a page size of
        // 42.
        PaginatedListImpl<IPDFileKey, IPDFileItem> list = this.manager.myCreatePaginatedList(cursor, this.pageIndex);
            
        list.setTotalItems(count);
        list.setTotalPages(1);
        list.setPagesSize(count);
        list.setIPageScrolling(null, getOperationId());
        if (this.searchCallback != null) {
        	this.searchCallback.onSuccess(list);
        }
        if (this.paginatedListCallback != null) {
        	this.paginatedListCallback.onSuccess(list);
        }
      } catch (PDSearchManagerException e) {
        if (this.searchCallback != null) {
          this.searchCallback.onError(new PDSearchManagerException(e));
        }
        if (this.paginatedListCallback != null) {
          this.paginatedListCallback.onError(new PDBrowsableManagerException(e));
        }
      } finally {
        // Runs on success and on failure, so the operation id is released even when a callback
        // throws.
        this.manager.removeTask(getOperationId());
      }
    }
}
