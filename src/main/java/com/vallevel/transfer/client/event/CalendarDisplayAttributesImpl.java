package com.vallevel.transfer.client.event;

import android.graphics.Bitmap;

import com.vallevel.transfer.ICalendarDisplayAttributes;
import com.vallevel.transfer.impl.PIMContainerDisplayAttributes;

/**
 * Calendar display attributes built from a title, an icon and an icon resource id.
 */
public class CalendarDisplayAttributesImpl extends PIMContainerDisplayAttributes implements ICalendarDisplayAttributes
{

	public CalendarDisplayAttributesImpl(String title, Bitmap bitmap, int resId)
	{
		super(title, bitmap, resId);
	}

}
