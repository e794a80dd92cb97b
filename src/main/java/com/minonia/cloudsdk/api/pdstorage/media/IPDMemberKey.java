package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

/**
 * Key of a groupspace member.
 */
public interface IPDMemberKey extends IPDKey {
}
