package com.minonia.cloudsdk.impl.pdstorage.media.cs.model;

import java.util.List;

/**
 * The JSON reply of auth/multi: {"shareAuths": [{shareUid, shareToken, permissions}, ...]}.
 */
public class ShareAuths {

    public List<ShareAuth> shareAuths;
}
