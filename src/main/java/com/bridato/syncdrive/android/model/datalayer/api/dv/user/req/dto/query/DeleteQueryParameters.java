package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.QueryParameters;

/**
 * Parameters of a delete: the paths (branches, from QueryParameters) and whether the items are
 * purged rather than moved to the trash.
 */
public class DeleteQueryParameters extends QueryParameters {

    private static final long serialVersionUID = 1L;

    private boolean purge = false;

    public final boolean isPurge() {
        return purge;
    }

    public final void setPurge(boolean purge) {
        this.purge = purge;
    }
}
