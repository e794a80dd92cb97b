/*
 * Declares the calls the application makes on the SDK. getUsageInfo is the only method that
 * declares a checked exception, RemoteStorageManagerException. The two loads, loadInventory and
 * loadDataCollection, report through a ContentProgress while also returning their result.
 */
package com.minonia.mct.sdk.interfaces;

import android.content.Context;
import android.content.ServiceConnection;

import com.minonia.mct.sdk.content.transfer.utilities.TransferServiceRemoteInterface;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager.RemoteStorageManagerException;
import com.minonia.mct.sdk.net.wifi.RoutersList;
import com.minonia.mct.sdk.transfer.UsageInfo;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.ItemCollection;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.storage.factory.FileOutputStreamFactory;
import com.minonia.util.Log;

import java.util.List;
import java.util.Map;

/**
 * The content transfer SDK as the application sees it (implemented by Mct): configuration, the
 * inventory of local or cloud content, category selection, and the bound transfer service.
 */
public interface MobileContentTransfer {

    void configure(Context context, Log log, Map<String, RemoteStorageManager> remoteStorageManagers,
            FileOutputStreamFactory fileOutputStreamFactory, String syncTypes,
            RoutersList routersList, boolean extractionFlag, boolean extractionOption, List<String> extractionTypes);

    /**
     * The interface is delivered asynchronously through the listener rather than returned.
     */
    void bindTransferService(Context context, ServiceConnectionListener listener);

    ItemCollection loadInventory(String tag, ContentProgress progress);

    /**
     * Selection is keyed by category name, with a days value that getTransferableCategories also
     * takes.
     */
    void setCategorySelected(String category, boolean selected, int days);

    /**
     * days and the smart-categories flag together shape which categories come back.
     */
    List<TransferableCategory> getTransferableCategories(int days, boolean smartCategoriesVisible);

    Map<String, Item> getPendingItems();

    List<ItemCategory> getItemCategories();

    Map<String, List<Item>> getPendingItemsByType();

    int countPending();

    UsageInfo getUsageInfo(String key) throws RemoteStorageManagerException;

    DataCollection loadDataCollection(ContentProgress progress);

    void removeRouterNetworks();

    void cancel();

    /**
     * Receives the transfer service once it is bound.
     */
    interface ServiceConnectionListener {
        /**
         * Passing the ServiceConnection back gives the caller what Context.unbindService needs,
         * alongside the interface to call.
         */
        void onServiceConnected(ServiceConnection serviceConnection, TransferServiceRemoteInterface transferService);
    }
}
