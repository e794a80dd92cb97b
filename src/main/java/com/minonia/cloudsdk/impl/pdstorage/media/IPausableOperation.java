/*
 * Declares the controls for an operation that can be paused with an error code, resumed, or
 * cancelled with an error code, and that reports its paused data and its current state.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.BPDManager$BPDOperationThread$IPausedData;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OsgPDStorageController$STATE;

import java.io.IOException;

public interface IPausableOperation
	{

	/**
	 * Pausing can fail with an IOException.
	 */
	public void pause (CloudSDKException.ErrorCode suspendErrorCode)
			throws IOException;

	/**
	 * Resuming can fail with a PDStorageManagerException.
	 */
	public void resume () throws PDStorageManagerException;

	public void cancel (CloudSDKException.ErrorCode cancelErrorCode);

	public BPDManager$BPDOperationThread$IPausedData getPausedData ();
	
	public OsgPDStorageController$STATE getState(); 
	}
