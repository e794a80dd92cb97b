/*
 * Downloads one stored file's content through a lower-level download operation built by a factory,
 * and reports progress, completion, errors and pauses to one of three callbacks, checked in the
 * order resume, transfer, stream. execute() picks a temp path, builds either a fresh download or
 * one rebuilt from the snapshot taken by pause(), runs it, and then turns the resulting state into
 * a callback. The key and temp path are serialized so a paused download can be restored, while the
 * callbacks and the lower operation are transient. When the key has an id, the finished temp file
 * is copied to a path under external storage.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import android.os.Environment;

import com.bridato.lcc.LCCResponse;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.StorageProgressInfo;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileKey;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.operations.DownloadOperation;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.UUID;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

public class OsgDownloadOperation extends OsgOperation {
    private static final long serialVersionUID = 0;

    private final String TAG = "OsgDownloadOperation";


    /**
     * Transient fields are not written by writeObject, so after a restore they are null until set
     * again; _lccOperation is rebuilt on each execute().
     */
    transient IPDFileStorageManager.IPDStorageContentCallback _transferCallback;
    protected transient IPDStorageManager.IPDStreamCallback<IPDFileKey> _streamCallback;
    transient DownloadOperation _lccOperation;

    private PDFileKey _key;
    /**
     * Assigned once in execute() and then reused, so a resumed run works with the same temp file
     * as the paused one.
     */
    private String _localFilePath;

    public OsgDownloadOperation(Log log, OsgPDStorageController$OperationManager operationManager, String operationId,
                                PDFileKey key, IPDFileStorageManager.IPDStorageContentCallback transferCallback,
                                IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback, IAccessInfo accessInfo) {
        super(log, operationManager, operationId, key.getPath(), "OSG-Download", accessInfo);
        this._key = key;
        this._transferCallback = transferCallback;
        this._streamCallback = streamCallback;
    }

    @Override
    protected void writeObject(java.io.ObjectOutputStream out) throws IOException {
        super.writeObject(out);
        out.writeObject(_key);
        out.writeObject(_localFilePath);

    }

    @Override
    protected void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.readObject(in);
        _key = (PDFileKey) in.readObject();
        _localFilePath = (String) in.readObject();
    }

    @Override
    public void resetCallback() {
        _transferCallback = null;
        _streamCallback = null;
    }

    private OsgPDStorageController$MessageLCCCallback createDownloadLCCCallback(final PDFileKey key, final String localFilePath) {
        return new OsgPDStorageController$MessageLCCCallback() {
            @Override
            public void onFailure(Throwable e) {
                // SocketException and SocketTimeoutException are IOExceptions themselves, so any
                // IOException pauses instead of failing. It uses ERR_IO if the lower operation was
                // cancelled, or ERR_IO_RETRY otherwise, which makes pause() set _mustRetry. The
                // error passed on is then replaced by a generic ERR_IO exception.
                if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof IOException) {
                    try {
                        CloudSDKException.ErrorCode code;
                        if(_lccOperation.isCancelled()){
                            code = CloudSDKException.ErrorCode.ERR_IO;
                        }else{
                            code = CloudSDKException.ErrorCode.ERR_IO_RETRY;
                        }
                        OsgDownloadOperation.this.pause(code);
                    } catch (IOException ex) {
                    }
                    e = new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO);
                }
                super.onFailure(e);

            }

            @Override
            public void onProgress(long progress, long total) {
                super.onProgress(progress, total);

                // Any progress report counts as proof that the connection works.
                OsgDownloadOperation.this.onConnected();

                // Only one callback gets progress, resume first; a stream callback gets none here.
                if (_resumeCallback != null) {
                    _resumeCallback.onProgress(_operationId, _pdPreviousOperation, key, new StorageProgressInfo(progress, total));
                } else if (_transferCallback != null) {
                    _transferCallback.onProgress(_operationId, key, new StorageProgressInfo(progress, total));
                }
            }

            @Override
            public void onProgress(long progress, long total, LCCResponse response) {
                // Only a response below 300 counts as connected, so 200 or 206 does but 404 does
                // not.
                if(response != null && response.getStatusCode() < 300){
                    OsgDownloadOperation.this.onConnected();
                }


                if (_resumeCallback != null) {
                    super.onProgress(progress, total);
                    _resumeCallback.onProgress(_operationId, _pdPreviousOperation, key, new StorageProgressInfo(progress, total));

                } else if (_transferCallback != null) {
                    // Calls the two-argument overload, which runs super.onProgress, onConnected
                    // and the transfer callback itself, so super.onProgress is not repeated here.
                    onProgress(progress, total);
                } else if (_streamCallback != null) {
                    super.onProgress(progress, total);
                    // A stream callback is handed the response body to read directly instead of
                    // getting a file.
                    _streamCallback.onStart(_operationId, key, response.getInputStream());
                }
            }

            @Override
            public void onSuccess(final LCCResponse response) {
                super.onSuccess(response);

                // A stream download leaves no file, so there is nothing to copy or report on
                // success.
                if (_streamCallback != null) {
                    return;
                }

                final File tempFile = new File(localFilePath);

                // Without an id the temp file itself is the result, and the transfer callback gets
                // a key with a null id pointing at the temp path.
                if (key.getId() == null) {
                    if (_resumeCallback != null) {
                        _resumeCallback.onEnd(_operationId, _pdPreviousOperation, null, tempFile);
                        _resumeCallback = null;
                    } else if (_transferCallback != null) {
                        _transferCallback.onEnd(_operationId, new PDFileKey(key.getId(), localFilePath), tempFile);
                        _transferCallback = null;
                    }
                } else {
                    // With an id, the result is placed at the path built from that id, for example
                    // id "a/b.jpg" ends up under the destination folder as ".../a/b.jpg".
                    String destinationLocalFilePath = generateLocalFilePath(key.getId());
                    File destinationFile = new File(destinationLocalFilePath);

                    try {
                        // We must copy the file to the destination path.
                        if (destinationFile.exists()) {
                            // An old file at the destination is removed, and mkdirs creates any
                            // missing folders before the copy.
                            destinationFile.delete();
                        }
                        destinationFile.getParentFile().mkdirs();

                        FileUtils.copyFile(tempFile, destinationFile);

                        if (_resumeCallback != null) {
                            _resumeCallback.onEnd(_operationId, _pdPreviousOperation, null, destinationFile);
                            _resumeCallback = null;
                        } else if (_transferCallback != null) {
                            _transferCallback.onEnd(_operationId, new PDFileKey(key.getId(), destinationLocalFilePath), destinationFile);
                            _transferCallback = null;
                        }

                    }catch(IOException e) {
                        // A failed copy goes through onFailure, which pauses with ERR_IO_RETRY
                        // unless the lower operation was cancelled, leaving the state PAUSED for
                        // the finally block.
                        onFailure(e);

                    }finally {
                            // Skipped when a failed copy paused the operation, so a resume still
                            // has the downloaded data; otherwise no temp file is left behind.
                            if (OsgDownloadOperation.this._state != OsgPDStorageController$STATE.PAUSED) {
                                tempFile.delete();
                            }

                    }
                }
            }

        };
    }

    /**
     * Joins the external storage root, the configured destination folder and the given path with
     * exactly one slash between folder and path. For example, root "/storage/emulated/0", folder
     * "/Downloads" and path "/x/y.png" give "/storage/emulated/0/Downloads/x/y.png". Any exception
     * makes it return null.
     */
    protected String generateLocalFilePath(String path) {
        String filePath = null;
        try {
            String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + _operationManager.getDvConfiguration().getDestinationFolder().getAbsolutePath();
            if (folderPath.endsWith("/")) {
                folderPath = folderPath.substring(0, folderPath.length() - 1);
            }
            filePath = folderPath + "/" + (path.startsWith("/") ? path.substring(1) : path);
        } catch (Exception e) {
            // returns null on failure
        }
        return filePath;
    }


    @Override
    @SneakyThrows
    public LCCResponse execute() {

        // A new random name is made only on the first run, so after a pause or restore the same
        // temp path is kept.
        if (_localFilePath == null) {
            _localFilePath = _operationManager.createPath(UUID.randomUUID().toString());
        }

        _perfMeter.onTaskStart();

        // The callback captures the key and temp path as they are now.
        final OsgPDStorageController$MessageLCCCallback lccCallback = createDownloadLCCCallback(this._key, _localFilePath);

        LCCResponse operationResponse = null;
        // Resuming rebuilds the transfer from the saved snapshot. A fresh start and a resume both
        // send the operation's _transactionId, so the server can relate them.
        if (_state == OsgPDStorageController$STATE.PAUSED) {
            // Resuming rebuilds the lower operation from the bytes that pause() stored in
            // _pausedOperation; an IOException while decoding is rethrown as a
            // PDStorageManagerException.
            try {
                _lccOperation = _operationManager.getOsgOperationFactory().newDownloadOperation(
                        _pausedOperation, createAdditionalHttpParams(_transactionId), lccCallback);
            } catch (IOException e) {
                throw new PDStorageManagerException(e);
            }
        } else {
            // A fresh start deletes any leftover temp file first, and the final flag is true only
            // when a stream callback is set.
            if (_localFilePath != null) {
                File file = new File(_localFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (_streamCallback != null) {
                _lccOperation = _operationManager.getOsgOperationFactory().newDownloadOperation(
                        _key.getContentToken(), _localFilePath, createAdditionalHttpParams(_transactionId), lccCallback, true);
            } else {
                _lccOperation = _operationManager.getOsgOperationFactory().newDownloadOperation(
                        _key.getContentToken(), _localFilePath, createAdditionalHttpParams(_transactionId), lccCallback, false);
            }
        }

        _lccOperation.setPerfMeter(_perfMeter);
        // RUNNING is set before the run; pause() or cancel() during the run change it, and the
        // checks below read it afterwards.
        this._state = OsgPDStorageController$STATE.RUNNING;
        LCCResponse response = null;
        try {
            response = runLccOperation(
                    lccCallback, _lccOperation, _pauseListener, _localFilePath, true, false);
            // A null response is turned into an error so it takes the same reporting path.
            if (response == null) {
                throw new PDStorageManagerException("Error downloading a file content.");
            }
        } catch (Exception e) {
            PDStorageManagerException transferException = PDStorageManagerException.createFrom(e);
            // Errors are reported only while still RUNNING: after a cancel, cancel() has already
            // notified, and a pause is reported below. Only the first callback that is set is told
            // and then cleared so it fires once; with none set the exception is rethrown.
            if (_state == OsgPDStorageController$STATE.RUNNING) {
                if (_resumeCallback != null) {
                    _resumeCallback.onError(_operationId, _pdPreviousOperation, _key, transferException);
                    _resumeCallback = null;
                } else if (_transferCallback != null) {
                    _transferCallback.onError(_operationId, _key, transferException);
                    _transferCallback = null;
                } else if (_streamCallback != null) {
                    _streamCallback.onError(_operationId, _key, transferException);
                    _streamCallback = null;
                } else {
                    throw transferException;
                }

            }

        }

        // A pause during the run, including one from onFailure's I/O handling, is reported as
        // OPERATION_PAUSED. Every other end state, CANCELED included, becomes TERMINATED.
        if (_state == OsgPDStorageController$STATE.PAUSED) {
            if (_resumeCallback != null) {
                _resumeCallback.onError(_operationId, _pdPreviousOperation, _key, new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED));
                _resumeCallback = null;

            } else if (_transferCallback != null) {
                _transferCallback.onError(_operationId, _key, new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED));
                _transferCallback = null;

            } else if (_streamCallback != null) {
                _streamCallback.onError(_operationId, _key, new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_PAUSED));
                _streamCallback = null;
            }

        } else {
            _state = OsgPDStorageController$STATE.TERMINATED;
        }

        operationResponse = response;

        return operationResponse;

    }

    @Override
    public void cancel(CloudSDKException.ErrorCode code) {
        _state = OsgPDStorageController$STATE.CANCELED;
        try {
            _lccOperation.cancel();
            File file = new File(_localFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            // failures while cancelling are ignored; callbacks are notified below
        } finally {
            if (_resumeCallback != null) {
                _resumeCallback.onError(_operationId, _pdPreviousOperation, _key, new PDStorageManagerException(code));
                _resumeCallback = null;

            } else if (_transferCallback != null) {
                _transferCallback.onError(_operationId, _key, new PDStorageManagerException(code));
                _transferCallback = null;

            } else if (_streamCallback != null) {
                _streamCallback.onError(_operationId, _key, new PDStorageManagerException(code));
                _streamCallback = null;
            }
        }
    }

    @Override
    public void pause(CloudSDKException.ErrorCode code) throws IOException {
        _state = OsgPDStorageController$STATE.PAUSED;

        if (code == CloudSDKException.ErrorCode.ERR_IO_RETRY) {
            _mustRetry = true;
        }
        _lccOperation.cancel();
        _pausedOperation = _lccOperation.toByteArray();

    }

}
