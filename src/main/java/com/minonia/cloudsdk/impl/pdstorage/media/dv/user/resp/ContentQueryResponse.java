/*
 * A content response that also carries a path, a location and a DescriptionItem, on top of the
 * token, checksum and size it inherits from ContentResponse.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import com.minonia.cloudsdk.utils.DescriptionItem;

public class ContentQueryResponse extends ContentResponse 
{
    private String mPath;
    /**
     * Starts as Location.NONE rather than null, so getLocation returns NONE until setLocation is
     * called.
     */
    private Location mLocation = Location.NONE;
    private DescriptionItem mItem;
    
    public Location getLocation()
    {
        return mLocation;
    }
    
    public void setLocation(Location location)
    {
        mLocation = location;
    }
    
    public void setPath(String path)
    {
        mPath = path;
    }
    
    public String getPath()
    {
        return mPath;
    }
    
    public void setDescriptionItem(DescriptionItem item)
    {
        mItem = item;
    }
    
    public DescriptionItem getDescriptionItem()
    {
        return mItem;
    }
}
