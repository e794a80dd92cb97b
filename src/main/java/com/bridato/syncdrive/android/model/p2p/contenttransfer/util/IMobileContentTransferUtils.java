package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import com.minonia.p2p.containers.ItemCategory;

import java.io.File;
import java.util.List;

/**
 * Helpers of the content transfer screens: addresses, free space, durations and the message
 * categories as the screens show them.
 */
public interface IMobileContentTransferUtils {

    String getLocalIpAddress();

    long getAvailableBytes(File folder);

    String formatDuration(long duration);

    List<ItemCategory> mergeMessageCategories(List<ItemCategory> categories, boolean includeSimContacts);

    String getConnectedSsid();
}
