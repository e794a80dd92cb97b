package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.CloudShareController;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Makes the paging of a share listing (shared by or with the user, not yet viewed).
 */
public class ShareListPagingMechanismFactory {

    private final Provider<CloudShareController> controllerProvider;

    @Inject
    public ShareListPagingMechanismFactory(Provider<CloudShareController> controllerProvider) {
        this.controllerProvider = controllerProvider;
    }

    public ShareListPagingMechanism create(QueryDto query) {
        return new ShareListPagingMechanism(controllerProvider.get(), query);
    }
}
