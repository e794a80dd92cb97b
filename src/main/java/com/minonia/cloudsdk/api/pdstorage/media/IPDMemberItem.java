package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDItem;

/**
 * A member of a groupspace and what the member may do there.
 */
public interface IPDMemberItem extends IPDItem<IPDMemberKey> {

    public String getUid();

    public String getFirstName();

    public String getLastName();

    public String getEmail();

    public String getMSISDN();

    public EPDPermission getPermission();

    public void setPermission(EPDPermission permission);
}
