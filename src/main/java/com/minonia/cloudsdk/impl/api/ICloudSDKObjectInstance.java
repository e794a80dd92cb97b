package com.minonia.cloudsdk.impl.api;

import android.content.Context;

/**
 * This interface identifies classes that can be initialize
 * with reference to ICloudSDKShareObject
 * 
 *
 */
public interface ICloudSDKObjectInstance {

	/**
	 * Initialize attributes on this object
	 * 
	 * @param context
	 * @param object
	 */
	void init(Context context, ICloudSDKShareObject object);
	
}
