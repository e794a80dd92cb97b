package com.vallevel.service;

/**
 * An object a service component shares with the other components, published under a path.
 */
public class ShareObject {

	private final String mPath;
	private final Object mCallback;

	public ShareObject(final String a_Path, final Object a_Callback) {
		mPath = a_Path;
		mCallback = a_Callback;
	}

	/** Path the object is published under. */
	public final String getPath() {
		return mPath;
	}

	/** Object answering for the path. */
	public final Object getCallback() {
		return mCallback;
	}
}
