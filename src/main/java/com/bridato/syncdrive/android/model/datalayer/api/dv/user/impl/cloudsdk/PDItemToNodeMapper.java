package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EPDStatus;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDPaginatedListCallback;
import com.minonia.cloudsdk.api.IPage;
import com.minonia.cloudsdk.api.IPaginatedList;
import com.minonia.cloudsdk.api.pdbrowsable.PDBrowsableManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFolderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Helper class that maps CloudSDK items into common file and folder node representation.
 */
class PDItemToNodeMapper {

    /**
     * The item must be non-null. Null alternate contents leave links unset, and null entries are
     * skipped.
     */
    protected static FileNode toFileNode (IPDFileItem item) {
        FileNode node = new FileNode();
        node.setRepository(item.getRepository());

        node.setContentToken(item.getContentToken());
        node.setChecksum(item.getChecksum());
        node.setSize(item.getSize());
        node.setName(item.getName());
        node.setParentPath(new Path(item.getParentPath()));
        if (item.getAlternateContents() != null) {
            List<IPDAlternateContent> alternateContents = item.getAlternateContents();
            List<Link> links = new ArrayList<Link>(alternateContents.size());
            for (IPDAlternateContent altContent : alternateContents) {
                if (altContent != null) {
                    // The same URL fills both of the first two Link arguments. Width and height
                    // become strings, e.g. 640 becomes "640".
                    links.add(new Link(altContent.getUrl(), altContent.getUrl(), altContent.getMimeType(), String.valueOf(altContent.getWidth()), String.valueOf(altContent.getHeight())));
                }
            }
            node.setLinks(links);
        }

        // client attributes are not mapped to any node property
        if (item.getClientAttributes() != null) {
            for (Map.Entry<String, String> attr : item.getClientAttributes().entrySet()) {
                // With only a default case, every key is skipped. A mapping added here must match
                // on the key's hashCode.
                switch (attr.getKey().hashCode()) {
                    default:
                        break;
                }
            }
        }

        // system attributes are not mapped to any node property
        if (item.getSystemAttributes() != null) {
            for (Map.Entry<String, String> attr : item.getSystemAttributes().entrySet()) {
                switch (attr.getKey().hashCode()) {
                    default:
                        break;
                }
            }
        }
        return node;
    }

    /**
     * Copies repository, size, name and parent path.
     */
    protected static FolderNode toFolderNode (IPDFolderItem item) {
        FolderNode node = new FolderNode();
        node.setRepository(item.getRepository());

        node.setSize(item.getSize());
        node.setName(item.getName());
        node.setParentPath(new Path(item.getParentPath()));
        // client attributes are not mapped to any node property
        if (item.getClientAttributes() != null) {
            for (Map.Entry<String, String> attr : item.getClientAttributes().entrySet()) {
                switch (attr.getKey().hashCode()) {
                    default:
                        break;
                }
            }
        }
        // system attributes are not mapped to any node property
        if (item.getSystemAttributes() != null) {
            for (Map.Entry<String, String> attr : item.getSystemAttributes().entrySet()) {
                switch (attr.getKey().hashCode()) {
                    default:
                        break;
                }
            }
        }
        return node;
    }

    /**
     * Returns the current page's items and, when the current index is below pageCount - 1, those
     * of the single next page, which is waited for. A failure of that page is thrown.
     */
    protected final List<IPDItem> collectItems (IPaginatedList pages) throws CloudSDKException {
        int pageCount = pages.getNumberOfPages();
        IPage firstPage = pages.getCurrentPage();
        final List<IPDItem> allItems = new ArrayList<IPDItem>();
        addItems(allItems, firstPage.getItems());
        if (firstPage.getIndex() < pageCount -1) {
            final CountDownLatch delivered = new CountDownLatch(1);
            final PDBrowsableManagerException[] error = new PDBrowsableManagerException[1];
            // the items of the next page are added once it is delivered
            pages.nextPage(new IPDPaginatedListCallback() {

                @Override
                public void onSuccess(IPaginatedList list) {
                    addItems(allItems, list.getCurrentPage().getItems());
                    delivered.countDown();
                }

                @Override
                public void onError(PDBrowsableManagerException e) {
                    error[0] = e;
                    delivered.countDown();
                }

                @Override
                public void onProgress(int totalNumberOfItems, int numberOfPages, IPage page) {
                }

                @Override
                public void onProgressItem(IPDItem item, int index, EPDStatus status) {
                }
            });
            try {
                delivered.await();
            } catch (InterruptedException e) {
                throw new CloudSDKException(e);
            }
            if (error[0] != null) {
                throw error[0];
            }
        }
        return allItems;
    }

    /**
     * Adds a page's items by position: a list read from a cursor (search results) has no backing
     * list to hand out.
     */
    private static void addItems(List<IPDItem> items, IPDItemList page) {
        for (int i = 0; i < page.getCount(); i++) {
            items.add((IPDItem) page.getItem(i));
        }
    }
}
