/*
 * Public search entry point that queues each query as a PDSearchManager$SearchTask under the
 * SEARCH operation type. The task later calls back into myCreatePaginatedList, which wraps the
 * result cursor in a PDSearchManager$BPDItemListCursorFileSearch so that rows become file items
 * one at a time. The constructor initializes the inherited manager state before it creates the
 * cloud-share controller.
 */
package com.minonia.cloudsdk.impl.pdsearch;

import android.content.Context;
import android.database.Cursor;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.pdsearch.IPDSearchManager$IPDSearchCallback;
import com.minonia.cloudsdk.api.pdsearch.PDSearchOption;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.BPDManager$OperationTask;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareControllerFactory;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.ICloudShareController;

public class PDSearchManager extends BPDSearchManager{
    private static final String TAG = "PDSearchManager";

    private static final String QUERY_NAME = "name:";
    private static final String DATATYPE = "dataType:";
    private static final String GROUPSPACE_DATATYPE = "GroupSpace";
    private static final String FILE_DATATYPE = "File";

    private ICloudShareController mCloudShareController;

	public PDSearchManager(Context context, 
                           String opsStoreName) {
		init(context, opsStoreName);

        mCloudShareController = CloudShareControllerFactory.newController( context,
                mLog,
                CloudSDKShareObjectImpl.getInstance() );
	}

	@Override
    public String getOpsStoreName() {
        // The name passed to the constructor is not used here; the result is the fixed string
        // "OPS_STORE_PDSearchManager".
        return "OPS_STORE_" + "PDSearchManager";
	}

    /**
     * A null cursor yields the inherited default page for pageIndex. Otherwise the list has
     * exactly one page at pageIndex, whose items are converted from the cursor's rows by the
     * nested cursor class, which reads the cursor when an item is requested.
     */
    protected PaginatedListImpl<IPDFileKey, IPDFileItem> myCreatePaginatedList(final Cursor cursor,
            int pageIndex) {
        PaginatedListImpl<IPDFileKey, IPDFileItem> list;
        if (cursor == null) {
            list = getDefaultPage(pageIndex);
        } else {
            list = new PaginatedListImpl<IPDFileKey, IPDFileItem>();
            final PageImpl<IPDFileKey, IPDFileItem> page = new PageImpl<IPDFileKey, IPDFileItem>();
            final PDSearchManager$BPDItemListCursorFileSearch items = new PDSearchManager$BPDItemListCursorFileSearch(this);
            items.setCursor(cursor);
            page.setIndex(pageIndex);
            page.setItems(items);
            list.setCurrentPageIndex(page);
        }
        return list;
    }

    
    @Override
    public void cancelOperations() {
        // search operations are not cancellable
    }


    @Override
    public void search(final String query,
                       final String propertyTerms,
                       final int currentPageIndex,
                       final PDSearchOption searchOption,
                       final IPDSearchManager$IPDSearchCallback cb) {
        // The public entry requests the page at currentPageIndex with no paginated-list callback.
        search(query, propertyTerms, currentPageIndex, currentPageIndex, searchOption, cb, null);
    }


    /**
     * propertyTerms becomes the task's order argument, and pageIndex selects the page built from
     * the result. Returns the String produced by startNewTask; the public overload discards it.
     */
    private String search(final String query,
                          final String propertyTerms,
                          final int currentPageIndex,
                          final int pageIndex,
                          final PDSearchOption searchOption,
                          final IPDSearchManager$IPDSearchCallback cb,
                          final IPDPaginatedListCallback paginatedListCallback) {
        
        mLog.d(TAG, "search () Query : " + query +
                                       " - pageIndex " + pageIndex);
        
        // Both callbacks go to the task, which reports to each one that is non-null. The search
        // callback is also handed to the operation thread.
        final BPDManager$OperationTask task = new PDSearchManager$SearchTask(this, query, propertyTerms, searchOption,
                pageIndex, cb, paginatedListCallback);

        return startNewTask(EPDOperationType.SEARCH, cb, task);
    }
}
