package com.minonia.cloudsdk.impl.pdstorage.media;

import java.io.Serializable;

/**
 * Key of a groupspace reached through an invitation: its path is the invitation key, or the full
 * URL of the invitation link. The groupspace id is not known until the link is bound.
 */
public class PDGroupspaceLinkKey extends PDGroupspaceKey implements Serializable {

    private static final long serialVersionUID = 0L;

    public PDGroupspaceLinkKey(String token) {
        super(null, token);
    }
}
