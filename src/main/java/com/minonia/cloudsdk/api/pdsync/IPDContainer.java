package com.minonia.cloudsdk.api.pdsync;

import java.util.List;

/**
 * A container of synchronised items on the device, such as an account or a calendar.
 */
public interface IPDContainer {

    public String getId();

    public String getName();

    public String getType();

    public boolean isReadWrite();

    /**
     * Number of items in the container, when it was counted.
     */
    public long getItemCount();

    public IPDContainerDisplayAttributes getDisplayAttributes();

    /**
     * The containers held by this one; null when it holds none.
     */
    public List<IPDContainer> getContainers();
}
