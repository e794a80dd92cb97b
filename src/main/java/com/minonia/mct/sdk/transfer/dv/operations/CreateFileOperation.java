/*
 * Base for upload operations: it holds the local file, configuration, auth helper, API and a
 * shared ProgressInfo that subclasses fill in while they upload. Subclasses supply execute,
 * parseResult and cancel. reportProgress writes the transferred count into that one ProgressInfo
 * and hands it to the transfer callback, if the callback can still be reached. The callback is
 * held only weakly, so the operation does not keep it alive.
 */
package com.minonia.mct.sdk.transfer.dv.operations;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.mct.sdk.transfer.File;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.mct.sdk.transfer.dv.DvApi;
import com.minonia.mct.sdk.transfer.dv.DvConfiguration;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;

public abstract class CreateFileOperation {
	protected final File file;
	protected final Log log;
	protected final DvConfiguration configuration;
    protected final CloudAuthHelper authHelper;
    protected final DvApi api;
    protected volatile boolean cancelled = false;
    protected ProgressInfo progress = new ProgressInfo();
    /**
     * Null once a subclass clears it, and get() may also return null after the callback is
     * collected; reportProgress checks both cases.
     */
    protected WeakReference<RemoteStorageManager.TransferCallback> callbackRef = null;

    public CreateFileOperation(File file, RemoteStorageManager.TransferCallback callback, Log logger, DvConfiguration configuration, CloudAuthHelper authHelper, DvApi api) {
		this.file = file;
		this.log = logger;
		this.configuration = configuration;
        this.authHelper = authHelper;
        this.api = api;
        this.callbackRef = new WeakReference<RemoteStorageManager.TransferCallback>(callback);
	}
	
	public abstract Object execute();

    public abstract File parseResult(Object responseFile);

	public abstract void cancel();

    /**
     * The count is recorded even when no callback is left, so progress always holds the latest
     * value.
     */
    protected final void reportProgress(long uploadedBytes) {
        RemoteStorageManager.TransferCallback callback = callbackRef == null ? null : callbackRef.get();

        progress.setTransferredBytes(uploadedBytes);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}
