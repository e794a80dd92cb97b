package com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects;

/**
 * Listener for transfer progress: receives counts while data is read, and a notice when the
 * operation is cancelled.
 */
public interface IProgress {
	
	/**
	 * Notifies the current progress status
	 * @param remaining - is the remaining data that needs to be read
	 * @param total - is the total so far read
	 * @param isContentLength - if true, it's estimated, if false - accurate
	 */
	void onProgress(long remaining, long total, boolean isContentLength);
	
	/**
	 * Notifies that the operation has been canceled
	 */
	void onStop();
}
