/*
 * Builds one share-resource paging mechanism per query. Each gets the cloud-share controller its
 * provider returns at that moment, and keeps its own cursor and started flag, so a new mechanism
 * always begins at the share's first page.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the paging of a share's resources.
 */
public class ShareResourceListPagingMechanismFactory {

    private final Provider<CloudShareController> controllerProvider;

    @Inject
    public ShareResourceListPagingMechanismFactory(Provider<CloudShareController> controllerProvider) {
        this.controllerProvider = controllerProvider;
    }

    public ShareResourceListPagingMechanism create(ShareResourcesQueryDto query) {
        // The mechanism's constructor is package-private, so code outside this package can only
        // get one through this factory.
        return new ShareResourceListPagingMechanism(controllerProvider.get(), query);
    }
}
