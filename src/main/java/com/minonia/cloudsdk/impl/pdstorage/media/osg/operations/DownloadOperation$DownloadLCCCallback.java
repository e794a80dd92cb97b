/*
 * Adds to the LCC callback a progress call that also carries the response.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

public interface DownloadOperation$DownloadLCCCallback extends LCCCallback
{

	/**
	 * In input-stream mode the download passes the response and its open stream here instead of
	 * writing a file.
	 */
	public void onProgress(long bytesWritten, long totalSize, LCCResponse response);

}
