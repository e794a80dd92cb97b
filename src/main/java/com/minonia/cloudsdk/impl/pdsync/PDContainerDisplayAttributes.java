package com.minonia.cloudsdk.impl.pdsync;

import android.graphics.Bitmap;

import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;

/**
 * Provided Display information of a Container to the user (icon of container).
 *
 */
public class PDContainerDisplayAttributes
		implements
			IPDContainerDisplayAttributes {

	/**
	 * name contain to the customer.
	 */
	private String mDisplayName;
	/**
	 * icon container to the customer.
	 */
	private Bitmap mImage;
	/**
	 * color  container to the customer.
	 */
	private int miColor;
	
	/**
	 * Constructor.
	 * @param aDisplayName container name to the customer
	 * @param aImage icon container to the customer
	 * @param aiColor Color  container to the customer
	 */
	public PDContainerDisplayAttributes(String aDisplayName, Bitmap aImage,
			int aiColor) {
		// The references are kept as passed, not copied, and nothing is checked. The name or
		// bitmap may therefore be null, and later changes to the bitmap show through getImage.
		mDisplayName = aDisplayName;
		mImage = aImage;
		miColor = aiColor;

	}

	@Override
	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public Bitmap getImage() {
		return mImage;
	}

	@Override
	public int getColor() {
		// The color is returned exactly as given; no format or range is enforced.
		return miColor;
	}

}
