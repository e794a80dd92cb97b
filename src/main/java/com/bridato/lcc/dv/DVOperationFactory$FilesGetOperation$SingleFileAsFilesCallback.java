/*
 * Wraps a single File body for the files download operation in a new Files object under the "file"
 * property, keeping the status and headers. Other bodies are passed on as a plain LCCResponse.
 * Results reach the callback given at construction, which is the operation's callback9.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Files;
import com.bridato.rest.RESTResponse;

class DVOperationFactory$FilesGetOperation$SingleFileAsFilesCallback extends DVOperationFactory$DVRESTCallback {
	final DVOperationFactory$FilesGetOperation fileDownload;

	DVOperationFactory$FilesGetOperation$SingleFileAsFilesCallback(final DVOperationFactory$FilesGetOperation fileDownload, final LCCCallback callback) {
		super(fileDownload.factory6, callback);
		this.fileDownload = fileDownload;
	}

	@Override
	public void onSuccess(final RESTResponse response) {
		// A null body fails instanceof and is passed on unwrapped.
		if (response.getBody() instanceof com.bridato.lcc.dv.model.File) {
			final Files files = new Files();
			files.setProperty("file", response.getBody());
			this.callback.onSuccess(new LCCResponse(response.getStatusCode(), response.getHeaders(), files, null));
		}
		else {
			this.callback.onSuccess(new LCCResponse(response));
		}
	}
}
