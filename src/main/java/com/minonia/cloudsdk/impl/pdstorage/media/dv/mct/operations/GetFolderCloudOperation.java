/*
 * Loads one page of a folder listing, ordered and filtered as given at construction. It adds files
 * and then subfolders as children of the passed PDFolderItem, up to the configured cap.
 * executeOperation calls folderGet with the folder's path, records the total count, fills the
 * contents and returns the server's totalCount. The cap is signalled by MaxItemsInFolderException
 * thrown from checkSizeAndAddValue and caught in executeOperation. A null folder from the server
 * gives 0.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDMediaItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

import java.util.List;

public class GetFolderCloudOperation extends DvOperation<PDFolderItem, Integer, Integer>
{
    public static final String TAG = "GetFolderCloudOperation";

    /**
     * The paging, order and filter values are set only in the constructor, so each instance
     * fetches one fixed page.
     */
    int mPageIndex;
    int mPageSize;
    String mOrder;
    String mFilter;

    public GetFolderCloudOperation(final Log log,
                                   final DvConfiguration conf,
                                   final CloudAuthHelper authHelper,
                                   final DvApi restApi,
                                   final String order,
                                   final int pageSize,
                                   final int pageIndex,
                                   final String filter,
                                   final IAccessInfo ai)
    {
        super(log, conf, authHelper, restApi, ai);

        mOrder = order;
        mPageSize = pageSize;
        mPageIndex = pageIndex;
        mFilter = filter;
    }

    @Override
    protected Integer executeOperation(final PDFolderItem... params)
    {
        // Hitting the item limit is swallowed. Items added before the limit stay in the folder,
        // and the result is still the server's totalCount.
        Folder folder = null;
        try
        {
            mLog.d(TAG, "execute values for pageIndex=%d", mPageIndex);
            folder = mRestApi.folderGet( mAccessInfo.getOwner(),
                                                ((AccessInfoImpl)mAccessInfo).getRepositoryName(),
                                                params[0].getKey().getPath(),
                                                null,
                                                false,
                                                mOrder,
                                                mPageIndex,
                                                mPageSize,
                                                mFilter);

            if (null != folder)
            {
                // The total is set on the target before any child is added, so it is recorded even
                // when the cap is reached.
                params[0].setTotalCount((int) folder.totalCount);
                processDvFolder(folder, params[0]);
                mLog.d(TAG, "execute totalCount=%d", folder.totalCount);
                return (int)folder.totalCount;
            }

        }
        catch (MaxItemsInFolderException ignore)
        {
            // folder cannot be null here, because the exception only comes from processDvFolder,
            // which runs after the null check.
            return (int) folder.totalCount;
        }

        // A null folder from the server gives 0 and leaves the target untouched.
        return 0;
    }

    @Override
    protected Integer processOperationResult(final Integer operationResult, final PDFolderItem... params)
    {
        // Contents may be null when no child was added, and the check only guards the log line.
        if (params[0].getContents() != null)
        {
            mLog.d(TAG, "processResults contents.size=%d", params[0].getContents().size());
        }
        return operationResult;
    }

    private void processDvFolder(final Folder folder, PDFolderItem target)
            throws MaxItemsInFolderException
    {
        // Files are added before subfolders, so under a cap files take precedence. For example,
        // with a cap of 100, 90 files and 20 folders give 90 files and 10 folders.
        List<File> content = folder.file;

        if (content != null)
        {
            for (File f : content)
            {
                checkSizeAndAddValue(target, ModelToItemConverter.createCloudFile(f));
            }
        }

        List<Folder> folders = folder.folder;

        if (folders != null)
        {
            for (Folder f : folders)
            {
                checkSizeAndAddValue(target, ModelToItemConverter.convertFolder(f));
            }
        }
    }

    private void checkSizeAndAddValue(final PDFolderItem folder, final PDMediaItem childItem)
            throws MaxItemsInFolderException
    {
        // The check runs before each add, so the contents never grow past the cap. With a cap of
        // 3, the fourth add throws while 3 items remain.
        if (folder.getContents() != null && folder.getContents().size() >= mDvConfiguration.getMaxItemsInGetFolder())
        {
            throw new MaxItemsInFolderException (this,
                                                 String.format("The result exceed value for DvConfiguration.getMaxItemsInGetFolder(): %d",
                                                            mDvConfiguration.getMaxItemsInGetFolder()));
        }

        folder.addContent(childItem);
    }
}
