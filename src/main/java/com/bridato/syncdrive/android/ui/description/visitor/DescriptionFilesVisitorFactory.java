/*
 * The factory is built by injection with the collaborators common to every listing. Each create
 * call pairs them with one listing's host, mode, position, adapter and instrumentation into a new
 * DescriptionFilesVisitor.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.adapters.AbstractDescriptionItemAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.fragments.DownloadHelper;
import com.minonia.android.instrumentation.InstrumentationManager;

import javax.inject.Inject;

/**
 * Makes the visitor that opens the items of a listing.
 */
public class DescriptionFilesVisitorFactory {

    private final BaseActivityUtils baseActivityUtils;
    private final ApiConfigManager apiConfigManager;
    private final DownloadHelper downloadHelper;

    @Inject
    public DescriptionFilesVisitorFactory(BaseActivityUtils baseActivityUtils, ApiConfigManager apiConfigManager,
            DownloadHelper downloadHelper) {
        this.baseActivityUtils = baseActivityUtils;
        this.apiConfigManager = apiConfigManager;
        this.downloadHelper = downloadHelper;
    }

    /**
     * @param mode     the MODE of the listing
     * @param position the position the items are opened from, -1 for none
     */
    public DescriptionFilesVisitor create(Fragment host, int mode, int position, AbstractDescriptionItemAdapter<?> adapter,
            InstrumentationManager instrumentationManager) {
        // Returns a new visitor on every call. A null instrumentationManager is allowed, and the
        // visitor then tracks no actions.
        return new DescriptionFilesVisitor(host, mode, position, adapter, instrumentationManager, baseActivityUtils,
                apiConfigManager, downloadHelper);
    }
}
