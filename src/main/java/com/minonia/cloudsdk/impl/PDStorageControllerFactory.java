/*
 * Lazily builds one storage controller of each of three kinds and caches it in a static field, so
 * repeated requests return the same object until close drops all three and the next request builds
 * a new one. getInstanceController picks between the standard and the OSG controller.
 */
package com.minonia.cloudsdk.impl;

import android.content.Context;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.pdstorage.IPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.DvSyncPDStorageController;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController;

public class PDStorageControllerFactory
{
	/** One instance of each controller only */
	private static IPDStorageController _instanceSync = null;
	private static IPDStorageController _instance = null;
	private static IPDStorageController _instanceOSG = null;
	
	public static IPDStorageController getInstanceController(Context context) {
		// The preference is read on every call, so flipping it switches which cached controller
		// comes back, while the other one stays cached.
		if (CloudSDK.getInstance().getPreference().getOSGOptimisation())
		{
			return getOSGInstanceController(context);
		}
		return getDVInstanceController(context);
	}
	
	public static IPDStorageController getInstanceSyncController(Context context) {
		if (_instanceSync == null) {
			_instanceSync = new DvSyncPDStorageController(context);
		}
		return _instanceSync;
	}
	
	public static IPDStorageController getDVInstanceController(Context context) {
		if (_instance == null) {
			_instance = new DvPDStorageController(context);
		}
		return _instance;
	}
	
	public static IPDStorageController getOSGInstanceController(Context context) {
		if (_instanceOSG == null) {
			_instanceOSG = new OsgPDStorageController(context);
		}
		return _instanceOSG;
	}
	
	public static void close() {
		_instance = null;
		_instanceOSG = null;
		_instanceSync = null;
	}
}
