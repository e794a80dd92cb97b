/*
 * Receives the outcome of getInfo: onEnd with the SyncInfo, or onError.
 */
package com.minonia.cloudsdk.api.pdsync;

public interface IPDSyncManager$IPDSyncInfoCallback {
	
	public void onEnd(SyncInfo info);
	
	public void onError(PDSyncManagerException e);
	

}
