/*
 * Joins a groupspace from a link key and converts the Groupspace reply to an item with
 * ModelToItemConverter. The caller picks the form: either the client's endpoint is itself the link
 * URL, or the key's path is sent to the CS address.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.cs.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceLinkKey;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.CsApi;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.ModelToItemConverter;
import com.minonia.cloudsdk.impl.pdstorage.media.rest.CloudAuthHelper;
import com.minonia.util.Log;

/**
 * <p/>
 * GroupSpace linking.
 * <p/>
 */

public class LinkGroupSpaceOperation
        extends GroupSpaceXmlOperation<PDGroupspaceLinkKey, Groupspace, IPDGroupspaceItem> {
    /**
     * True when the endpoint already is the link, so link() is called with no path.
     */
    private final boolean mByLink;

    public LinkGroupSpaceOperation(Log log, CloudAuthHelper authHelper, CsApi csApi, boolean byLink,
            IAccessInfo accessInfo) {
        super(log, authHelper, csApi, accessInfo);
        mByLink = byLink;
    }

    @Override
    protected IPDGroupspaceItem processOperationResult(final Groupspace groupspace, PDGroupspaceLinkKey... params) {
        return ModelToItemConverter.convertGroupspace(mLog, groupspace);
    }

    @Override
    protected Groupspace executeOperation(PDGroupspaceLinkKey... params) {
        // When mByLink is false, params[0] must be present so its path can be sent.
        return mByLink ? mRestApi.link() : mRestApi.link(params[0].getPath());
    }
}
