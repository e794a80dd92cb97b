package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.pdsync.IPDContainer;
import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;

import java.util.List;

/**
 * Base proxy for manipulating container objects.
 * 
 */
public abstract class BPDContainerImpl implements IPDContainer {

    /** Unique container Id **/
    protected String mId;
    /** Container name **/
    protected String mName;
    /** Container type **/
    protected String mType;
    /** is container read write or read only ? **/
    protected boolean mIsReadWrite;
    /** count of item in the container **/
    protected long mItemCount;
    /** Container display attributes **/
    protected IPDContainerDisplayAttributes mContainerDisplayAttributes;

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public IPDContainerDisplayAttributes getDisplayAttributes() {
        return mContainerDisplayAttributes;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getType() {
        return mType;
    }

    /**
     * Constructor
     * 
     * @param containerId
     *            unique container id
     * @param name
     *            container name
     * @param type
     *            container type
     * @param isReadWrite
     *            true if the container is read write
     * @param containerDisplayAttributes
     *            container display attributes
     */
    public BPDContainerImpl(String containerId, String name, String type,
            boolean isReadWrite,
            IPDContainerDisplayAttributes containerDisplayAttributes) {
        // The item count is not a constructor argument, so getItemCount returns 0 until
        // setItemCount is called.
        mName = name;
        mType = type;
        mId = containerId;
        mIsReadWrite = isReadWrite;
        mContainerDisplayAttributes = containerDisplayAttributes;
    }

    @Override
    public boolean isReadWrite() {
        return mIsReadWrite;
    }

    @Override
    public long getItemCount() {
        return mItemCount;
    }

    /**
     * Set the count of item in the current container.
     * 
     * @param count
     *            is the count of the current container
     */
    public void setItemCount(long count) {
        // The count is stored as given with no range check, so a negative value is accepted and
        // returned.
        mItemCount = count;
    }

    @Override
    public List<IPDContainer> getContainers() {
        // This base class holds no child containers, so callers get null rather than an empty list
        // unless a subclass overrides this.
        return null;
    }
}
