/*
 * Gets a file and reshapes the reply for the file get operation. When the body is a single File, a
 * new Files object is built holding it under the "file" property, and the status and headers are
 * kept. Any other body passes through as a plain LCCResponse.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.model.Files;
import com.bridato.rest.RESTResponse;

class DVOperationFactory$FileGetOperation$SingleFileAsFilesCallback extends DVOperationFactory$DVRESTCallback {
	final DVOperationFactory$FileGetOperation myFile;

	DVOperationFactory$FileGetOperation$SingleFileAsFilesCallback(final DVOperationFactory$FileGetOperation myFile, final LCCCallback callback) {
		super(myFile.factory7, callback);
		this.myFile = myFile;
	}

	@Override
	public void onSuccess(final RESTResponse response) {
		// A null body fails instanceof and takes the pass-through branch.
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
