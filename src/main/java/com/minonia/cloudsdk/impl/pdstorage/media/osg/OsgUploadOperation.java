/*
 * Uploads one local file through an LCC upload operation and then attaches the uploaded content to
 * DV, reporting progress, completion and errors to the caller's callbacks. execute() picks the
 * access info, then builds a simple, resumable or resumed upload and runs it, and the callback
 * built by createUploadLCCCallback records the returned token and checksum before finalizeUpload
 * performs the DV attach. pause() and cancel() change _state before stopping the LCC operation, so
 * execute() can tell an expected interruption from a real failure. Every notification goes to
 * _resumeCallback when it is set and otherwise to _storageCallback, and a callback is nulled after
 * its terminal onEnd or onError, so each one gets at most one terminal event.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.model.Content;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations.AttachDVFileOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResult;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.UploadOperation;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Operation uploading a file through OSG and attaching it to DV
 * 
 *
 */
public class OsgUploadOperation extends OsgOperation implements Serializable {
	
	private final String TAG = "OsgUploadOperation";
	protected final static boolean LOCAL_DEBUG = false;

    /**
     * Rebuilt on every execute() and not serialized; a paused upload is kept as the bytes in
     * _pausedOperation instead.
     */
    private transient UploadOperation _lccOperation; 
    
    public transient IPDStorageManager.IPDStorageCallback<IPDFileKey, IPDFileItem> _storageCallback;
    
    /**
     * Saved by writeObject together with _parentPath; this item is the file the upload callback
     * updates.
     */
    PDFileItem _pdItem;
    private String _parentPath;
    
    /**
     * Not serialized; execute() sets it from _accessInfo the first time it runs with it null,
     * before _accessInfo may be replaced for the upload.
     */
    private transient IAccessInfo _attachAccessInfo; 

    // operations with files larger than this value will be implemented as resumable
    private final static int FILE_SIZE_RESUMABLE = 1024*1024;
    
    private static final int DEFAULT_RANGE_SIZE = -1;
    /**
     * Stays false until the first progress event, and pause() cancels instead of pausing while it
     * is false.
     */
    boolean _canPause;

    private final static long serialVersionUID = 1L;
    
    public OsgUploadOperation(Log logger, OsgPDStorageController$OperationManager operationManager, String operationId, PDFileItem pdFile, String parentPath, IPDStorageCallback<IPDFileKey, IPDFileItem> storageCallback, IAccessInfo accessInfo) {
        super(logger, operationManager, operationId, pdFile.getLocalPath(), "OSG-Upload", accessInfo);
        _pdItem = pdFile;
        _parentPath = parentPath;
        _storageCallback=storageCallback;
    }

	/**
	 * Writes the superclass state, then the item, then the path; readObject must read them back in
	 * this same order.
	 */
	protected void writeObject(ObjectOutputStream s) throws IOException {
		super.writeObject(s);
		s.writeObject(_pdItem);
		s.writeObject(_parentPath);
	}

	protected void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.readObject(in);
		_pdItem = (PDFileItem)in.readObject();
		_parentPath = (String)in.readObject();
	}
	
	/**
	 * Detaching the storage callback leaves only _resumeCallback, if set, to hear about this
	 * operation.
	 */
	public void resetCallback() {
		_storageCallback = null;
	}
         
    private OsgPDStorageController$MessageLCCCallback createUploadLCCCallback(final PDFileItem file, final String parentPath) {
    	
        return new OsgPDStorageController$MessageLCCCallback() {
            @Override
            public void onFailure(Throwable t) {
                // SocketException and SocketTimeoutException are both IOExceptions, so any I/O
                // failure takes this branch.
                if (t instanceof SocketException || t instanceof SocketTimeoutException || t instanceof IOException) {
                    // I/O problems pause the upload instead of failing it
                    pause(ErrorCode.ERR_IO);
                    // If the upload has not reported progress yet, pause() cancels it, and
                    // cancel() has already sent ERR_IO to the callback and nulled it.
                    super.onFailure(new PDStorageManagerException(ErrorCode.ERR_IO));
                } else {
                    super.onFailure(t);

                    // Non-I/O failures end the operation; nulling the callback keeps later error
                    // paths from reporting to it a second time.
                    if (_resumeCallback != null) {
                        _resumeCallback.onError(_operationId, _pdPreviousOperation, file.getKey(), createStorageException(t));
                        _resumeCallback = null;
                    }
                    else if (_storageCallback != null) {
                        _storageCallback.onError(_operationId, file.getKey(),createStorageException(t));
                        _storageCallback = null;
                    }
                }
            }

            @Override
            public void onSuccess(final LCCResponse response) {
                super.onSuccess(response);
                // The id is removed before the DV attach, so it is gone even when finalizeUpload
                // throws.
                _operationManager.removeOperationId(_operationId);

                try {
                    // A Content body describes freshly uploaded data; a ContentChallengeResult
                    // carries the token and key of content the server already has, and its key is
                    // stored as the checksum.
                    if (response.getBody() instanceof Content) {
                        Content content = (Content) response.getBody();
                        file.setContentToken(content.getContentToken());
                        file.setChecksum(content.getChecksum());
                        file.setSize(content.getSize());
                    } else if (response.getBody() instanceof ContentChallengeResult) {
                        // the file already exists on the server
                        ContentChallengeResult result = (ContentChallengeResult) response.getBody();
                        file.setContentToken(result.getToken());
                        file.setChecksum(result.getKey());
                    }
                    // Fills in a missing creation date from the operation's item; in execute() the
                    // callback's file is that same item.
                    if (file.getCreationDate() == 0L && _pdItem.getCreationDate() > 0L) {
                        file.setCreationDate(_pdItem.getCreationDate());
                    }

                	// finalizeUpload nulls any callback it notifies, so the catch below only
                	// reports errors that it left unreported.
                	finalizeUpload(file, parentPath, response);
                } catch (PDStorageManagerException ex) {
                    super.onFailure(ex);
                    if (_resumeCallback != null) {
                        _resumeCallback.onError(_operationId, _pdPreviousOperation, file.getKey(), ex);
                        _resumeCallback = null;
                    }
                    else if (_storageCallback != null) {
                        _storageCallback.onError(_operationId, file.getKey(), ex);
                        _storageCallback = null;
                    }
                }
            }

            @Override
            public void onProgress(long progress, long total) {
            	// The first progress event makes the upload pausable from then on.
            	_canPause = true;
            	super.onProgress(progress, total);
                if (_resumeCallback != null) {
                    _resumeCallback.onProgress(_operationId, _pdPreviousOperation, file.getKey(), new StorageProgressInfo(progress, total));
                }
                else {
                	if (_storageCallback != null) {
                		_storageCallback.onProgress(_operationId, file.getKey(), new StorageProgressInfo(progress, total));
                	}
                }
            }
        };
    }
    
	/**
	 * Hidden files skip DV and end at once; other files get up to two attach attempts, where only
	 * a general exception on the first attempt leads to a second try.
	 */
	final void finalizeUpload(final PDFileItem file, final String recycleBinFolderKey, final LCCResponse response) throws PDStorageManagerException {
        if (!file.isHidden()) {
            // make 2 attempts to attach the uploaded file to DV
            for (int retry = 0; retry < 2; retry++) {
                // The folder key (the parent path when called from the upload callback) is passed
                // only on the first attempt, and the retry passes null.
                AttachDVFileOperation dvOperation = new AttachDVFileOperation(
                        file, this.mLog, _operationManager.getDvConfiguration(), _operationManager.getCloudAuthHelper(),
                        _operationManager.getDvApi(_attachAccessInfo), _operationId, 
                        retry == 0 ? recycleBinFolderKey : null, _attachAccessInfo); // we set recycleBinFolderKey only on the first attempt
                try {
                	_perfMeter.onSubtaskStart();
                    // The token returned by the DV attach is turned into the item that is reported
                    // through onEnd.
                    Object token = dvOperation.execute();
                	_perfMeter.onSubtaskEnd("attach OSG/DV", 0L);
                	_perfMeter.onTaskEnd();

                	if (_resumeCallback != null) {
                		_resumeCallback.onEnd(_operationId, _pdPreviousOperation, dvOperation.toFile(token), new File(file.getLocalPath()));
                		_resumeCallback = null;
                	}
                	else {
                		if (_storageCallback != null) {
                			_storageCallback.onEnd(_operationId, dvOperation.toFile(token));
                			_storageCallback = null;
                		}
                	}
                    // A successful attach ends the loop, so no second attempt runs.
                    break;
                } catch (PDStorageManagerException ex1) {
                    // A PDStorageManagerException is never retried; an ERR_IO one also pauses the
                    // operation, or cancels it if it cannot pause yet.
                    if (ex1.getCode() == ErrorCode.ERR_IO) {
    					pause(ErrorCode.ERR_IO);
                    }

                    throw ex1;
                } catch (final Exception ex) {
                	mLog.w(TAG, "Failed attach file to DV session: {0}", ex.getMessage());
                	// The first general failure goes on to the second attempt without telling any
                	// callback.
                	if (retry == 0) {
                		continue;
                	}

                    final PDStorageManagerException pex = ex instanceof PDStorageManagerException 
                    		? (PDStorageManagerException) ex
                            : new PDStorageManagerException(ex);

                	if (_resumeCallback != null) {
                		_resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), pex);
                		_resumeCallback = null;
                	}
                	else {
                		if (_storageCallback != null) {
                			_storageCallback.onError(_operationId, _pdItem.getKey(), pex);
                			_storageCallback = null;
                		}
                	}
                    throw pex;
                }
            }
        }
        else {
        	// A hidden file is not attached to DV, so the item itself is the result.
        	if (_resumeCallback != null) {
        		_resumeCallback.onEnd(_operationId, _pdPreviousOperation, file, new File(file.getLocalPath()));
        		_resumeCallback = null;
        	}
        	else{
            if (_storageCallback != null) {
                _storageCallback.onEnd(_operationId, file);
                _storageCallback = null;
            	}
        	}
        	_perfMeter.onTaskEnd();
        }
	}

    @Override
    public LCCResponse execute() throws PDStorageManagerException {
        // keep the original access info for attaching the file to DV
        if (_attachAccessInfo == null) {
            // Keeping the original access info here lets the DV attach use it even after the line
            // below swaps _accessInfo for the upload.
            _attachAccessInfo = _accessInfo;
        }

        // the upload itself uses the access info of repository "1"
        if (_accessInfo != null) {
	        // Access info not owned by the user is replaced by the one returned for repository
	        // "1".
	        if (!_accessInfo.isMine()) {
            	IAuthenticationManagerEx authManager = ((IAuthenticationManagerEx) _operationManager.getAuthenticationManager());
	            _accessInfo = authManager.getRepositoryAccessInfo("1");
	        }
        }

    	_perfMeter.onTaskStart();
        LCCResponse response;
        boolean retry;
        
        OsgPDStorageController$MessageLCCCallback uploadLCCCallback = createUploadLCCCallback(_pdItem, _parentPath);
        
        File pdFile = new File(_pdItem.getLocalPath());
        
        // A paused upload resumes from the bytes that pause() stored instead of starting over.
        if (_state == OsgPDStorageController$STATE.PAUSED) {
        	try {
            	_lccOperation = _operationManager.getOsgOperationFactory().newUploadOperation(_pausedOperation, createAdditionalHttpParams(_transactionId), uploadLCCCallback);
        	} catch (IOException e) {
        		throw new PDStorageManagerException(e);
        	}
        } else {
        	// isFileUnique returns false for every file, so both factories receive false here.
        	retry = isFileUnique(pdFile);
	        // files larger than FILE_SIZE_RESUMABLE are uploaded as resumable
	        if (pdFile.length() > FILE_SIZE_RESUMABLE) {
	            // The threshold is 1048576 bytes: a file of exactly 1048576 bytes goes as a single
	            // request, and one of 1048577 bytes goes resumable.
	            _lccOperation = _operationManager.getOsgOperationFactory().newUploadOperationResumable(
	            	_pdItem.getLocalPath(), _pdItem.getMimeType(), true, DEFAULT_RANGE_SIZE, createAdditionalHttpParams(_transactionId), uploadLCCCallback, retry);
	        } 
	        // smaller files are uploaded in a single request
	        else {
	            _lccOperation = _operationManager.getOsgOperationFactory().newUploadOperationSimple(
	            	_pdItem.getLocalPath(), _pdItem.getMimeType(), true, createAdditionalHttpParams(_transactionId), uploadLCCCallback, retry);
	        }
        }
        _lccOperation.setPerfMeter(_perfMeter);
        // RUNNING is set just before the run, so the catch below can tell whether pause() or
        // cancel() changed the state during it.
        _state = OsgPDStorageController$STATE.RUNNING;
        try {
            response = runLccOperation(uploadLCCCallback, _lccOperation, _pauseListener, 
            		null,
            		true,
            		false);
        } catch (Exception ex) {
        // some exception happened. In case of pause this exception is OK
        	if (_state == OsgPDStorageController$STATE.RUNNING) {
	            // The state is still RUNNING, so nothing interrupted the upload on purpose and the
	            // exception is reported and rethrown as a failure.
	            mLog.w(TAG, "Upload failed: {0}", ex.getMessage());
	        	
	            final PDStorageManagerException pex = new PDStorageManagerException(ex);
	
	            if (_resumeCallback != null) {
	            	_resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), pex);
	            	_resumeCallback = null;
	            }
	            else {
	            	if (_storageCallback != null) {
	            		_storageCallback.onError(_operationId, _pdItem.getKey(), pex);
	            		_storageCallback = null;
	            	}
	            }
	            
	            throw pex;
        	} else {
        		// pause() or cancel() moved the state away from RUNNING, so the exception is
        		// expected and there is no response.
        		response = null;
        	}
        }
        // A paused run reports OPERATION_PAUSED as an error and keeps the PAUSED state, so the
        // next execute() resumes.
        if (_state == OsgPDStorageController$STATE.PAUSED) {
        	final PDStorageManagerException pex = new PDStorageManagerException(ErrorCode.OPERATION_PAUSED);
	        if (_resumeCallback != null) {
	        	_resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), pex);
	        	_resumeCallback = null;
	        }
	        else {
	        	if (_storageCallback != null) {
	        		_storageCallback.onError(_operationId, _pdItem.getKey(), pex);
	        		_storageCallback = null;
	        	}
	        }
        } else {
        	// Any other state, canceled included, becomes TERMINATED.
        	_state = OsgPDStorageController$STATE.TERMINATED;
        }
        
        return response;
    }

	private boolean isFileUnique(File pdFile) {
		return false;
	}

	@Override
	public void cancel(ErrorCode errorCode) {
		// The state changes before the LCC operation is stopped, so a running execute() treats the
		// resulting exception as expected.
		_state = OsgPDStorageController$STATE.CANCELED;
        final PDStorageManagerException pex = new PDStorageManagerException(errorCode);
    	try {
        	// If cancel() runs before any execute(), _lccOperation is null, and the resulting
        	// exception is only logged.
        	_lccOperation.cancel();
        	_lccOperation.deleteUpload();
    	} catch (Exception e) {
    		mLog.w(TAG, "Failed to cancel upload: {0}", e.toString());
    	} finally {
            // Runs even when canceling or deleting fails, so the callback always gets the error
            // code.
            if (_resumeCallback != null) {
            	_resumeCallback.onError(_operationId, _pdPreviousOperation, _pdItem.getKey(), pex);
            	_resumeCallback = null;
            }
            else {
            	if (_storageCallback != null) {
            		_storageCallback.onError(_operationId, _pdItem.getKey(), pex);
        			_storageCallback = null;
            	}
            }
    	}
	}
	
	@Override
	public void pause(ErrorCode errorCode) {
		// an upload that cannot be paused yet is canceled instead
		if (!_canPause) {
			// Before any progress, a user pause becomes a cancel with OPERATION_CANCELED, and
			// other codes such as ERR_IO are kept as they are.
			if (errorCode == ErrorCode.OPERATION_PAUSED)
				errorCode = ErrorCode.OPERATION_CANCELED;
			cancel(errorCode);
		} else {
			// PAUSED is set before the cancel so execute() treats the exception from the stopped
			// operation as a pause.
			_state = OsgPDStorageController$STATE.PAUSED;
	       	_lccOperation.cancel();
	       	// These bytes are what the next execute() passes to newUploadOperation to resume.
	       	_pausedOperation = _lccOperation.toByteArray();
		}
	}
}
