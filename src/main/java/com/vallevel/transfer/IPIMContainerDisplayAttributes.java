/*
 * Display data for a container: a title, a bitmap icon and an icon resource id.
 */
package com.vallevel.transfer;

import android.graphics.Bitmap;

public interface IPIMContainerDisplayAttributes
{
	public String getTitle();

	public Bitmap getIcon();

	public int getIconResId();
}
