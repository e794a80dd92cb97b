package com.vallevel.transfer.impl;

import android.graphics.Bitmap;

import com.vallevel.transfer.IPIMContainerDisplayAttributes;

/**
 * Title and icon of a container, fixed at construction. For calendars the third value is the
 * calendar colour, for accounts -1.
 */
public class PIMContainerDisplayAttributes implements IPIMContainerDisplayAttributes
{
	private final String title;
	private final Bitmap icon;
	private final int iconResId;

	public PIMContainerDisplayAttributes(String title, Bitmap icon, int iconResId)
	{
		this.title = title;
		this.icon = icon;
		this.iconResId = iconResId;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public Bitmap getIcon()
	{
		return icon;
	}

	@Override
	public int getIconResId()
	{
		return iconResId;
	}
}
