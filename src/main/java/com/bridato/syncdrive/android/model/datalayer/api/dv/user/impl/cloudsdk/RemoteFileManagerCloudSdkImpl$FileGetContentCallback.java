/*
 * Receives the CloudSDK callbacks of one content download and turns them into the FileContentInfo
 * and the error that getContent reads. The downloading thread waits on the shared lock until done
 * is true. onError and onEnd write errorModel or contentInfo before they set done and notify under
 * that lock, so the waiter sees those writes once it wakes. Progress goes to the FileTask callback
 * through the shared Status, and a pause reported by the SDK is passed on to pauseOperations.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.FileContentInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.transport.FileTask$Callback;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager$IPDFileContentCallback;
import com.minonia.storage.file.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

class RemoteFileManagerCloudSdkImpl$FileGetContentCallback implements IPDFileStorageManager$IPDFileContentCallback
{
	public ModelException errorModel;
	final RemoteFileManagerCloudSdkImpl impl;
	private FileTask$Callback<Path> callback;
	private Status status;
	private Object lock;
	public FileContentInfo contentInfo;
	private File outFile;
	/**
	 * Set, under lock, when onError or onEnd has answered.
	 */
	boolean done;
		
	public RemoteFileManagerCloudSdkImpl$FileGetContentCallback(RemoteFileManagerCloudSdkImpl impl, FileTask$Callback callback, Status status, Object lock, FileContentInfo contentInfo, File outFile) {
		this.impl = impl;
		this.callback = callback;
		this.status = status;
		this.lock = lock;
		this.contentInfo = contentInfo;
		this.outFile = outFile;
	}
	    
	@Override
    public void onStart(String operationId,  IPDFileKey key) {
	}

	@Override
    public void onProgress(String operationId, IPDFileKey key, StorageProgressInfo info) {
		// Progress stops once onEnd has set the input stream, and nothing is reported after an
		// error has cleared contentInfo.
		if (callback != null && contentInfo != null && contentInfo.getInputStream() == null) {
          	if (info.getTransferred() <= info.getTotal()) {
          		status.setBytesTransferred(info.getTransferred());
          		status.setTotalBytes(info.getTotal());
	            callback.onProgress(status);
			}
	    }
	}
	    
	@Override
	public void onError(String operationId, IPDFileKey key, PDStorageManagerException error) {
		try {
			// pauseOperations sets the manager's paused flag before done is signalled, so
			// getContent waits for a resume instead of returning this error.
			if (error.getCode() == CloudSDKException.ErrorCode.OPERATION_PAUSED) {
				impl.pauseOperations();
				this.errorModel = new ModelException("ERROR_LCL_FM_001", error.getMessage(), error);
			}
			else if(error.getCode() == CloudSDKException.ErrorCode.ERR_FORBIDDEN  || error.getCode() == CloudSDKException.ErrorCode.ERR_PERMISSIONS_VIRUS)
				this.errorModel = new ModelException("err_permissions_virus", error.getMessage(), error);
			else
				this.errorModel = new ModelException(error);
			
			if (null != callback) {
			 	callback.onError(errorModel);
			}
			contentInfo = null;
		} finally {
				// The finally block still wakes the waiter in getContent when the FileTask
				// callback or an exception constructor throws.
				synchronized(lock){
					done = true;
					lock.notify();
				}
		}
            
		contentInfo = null;
	}
		
	@Override
    public void onEnd(String operationId, IPDFileKey key, File file) {
		if (file != null) {
	        try {
	            // move the downloaded file from the temporary folder to the output file
	            if (outFile != null && !outFile.getAbsolutePath().equals(file.getAbsolutePath())) {
	               	// Only the direct parent folder is created; after the copy the temporary file
	               	// is deleted, so the stream below opens the copy at outFile.
	               	if (!outFile.getParentFile().exists()) outFile.getParentFile().mkdir();
	            	FileUtils.copyFile(file, outFile); 
	            	file.delete();
	            	file = outFile;
	            }
	            // The stream is left open and handed out through contentInfo.
	            contentInfo.setInputStream(new FileInputStream(file));
	        } catch (FileNotFoundException e) {
				this.contentInfo = null;
				errorModel = new ModelException("err_io", e.getMessage(), e);
				synchronized(lock){
					done = true;
					lock.notify();
				}
	             return;
	        } catch (IOException e) {
				this.contentInfo = null;
				errorModel = new ModelException("err_io", e.getMessage(), e);
				synchronized(lock){
					done = true;
					lock.notify();
				}
	             return;
	        }
	        //try to build mime type from file name
	        String path = file.getName();
	        // Extension example: "song.mp3" gives "mp3"; ".hidden" (dot at index 0) and "README"
	        // (no dot) both keep "Unknown".
	        int positionExt = path.lastIndexOf(".");
	        String fileExt = "Unknown";
	        if (positionExt > 0) {
	        	fileExt = path.substring(positionExt + 1);
	        }
	        String mimeType = impl.apiConfig.getMimeType(fileExt, file);
	        contentInfo.getContentType().setType(mimeType);
	        //get file size
	        contentInfo.getContentType().setSize(file.length());
	    }

		// Also reached when file is null, which ends the wait with no stream and no error.
		synchronized(lock){
			done = true;
			lock.notify();
		}
	}
}
