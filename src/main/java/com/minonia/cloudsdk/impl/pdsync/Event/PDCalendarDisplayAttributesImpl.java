package com.minonia.cloudsdk.impl.pdsync.Event;

import android.graphics.Bitmap;

import com.minonia.cloudsdk.api.pdsync.event.IPDEventSyncManager.IPDCalendarDisplayAttributes;
import com.minonia.cloudsdk.impl.pdsync.PDContainerDisplayAttributes;

/**
 * Calendar-typed display attributes. All state is held by PDContainerDisplayAttributes.
 */
public class PDCalendarDisplayAttributesImpl extends PDContainerDisplayAttributes implements IPDCalendarDisplayAttributes {

    /**
     * construct a PDCalendarDisplayAttributesImpl
     *
     * @param color     the color of the container
     * @param iconBytes the icon of the container
     * @param iconType  the icon type/name
     */
    public PDCalendarDisplayAttributesImpl(final String iconType, final Bitmap iconBytes, final int color) {
        // Arguments pass through in the order icon type, bitmap, color.
        super(iconType, iconBytes, color);
    }

}
