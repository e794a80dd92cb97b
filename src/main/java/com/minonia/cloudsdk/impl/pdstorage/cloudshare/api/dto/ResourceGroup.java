package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;

/**
 * Resources of one type and subtype of a share: a summary group, or a single resource standing
 * for itself. CsDtoBuilder's predicates tell the kinds apart from type and subtype.
 */
public interface ResourceGroup {

    /** The resource type, one of the CsDtoBuilder.TYPE_* values. */
    String getType();

    /** The subtype, one of the CsDtoBuilder.SUBTYPE_* values, or null. */
    String getSubType();

    /** How many resources the group holds. */
    int getCount();

    /** One resource of the group. */
    ShareResourceDescriptionItem getSample();
}
