/*
 * Gets one file by id and version through the File resource class of this package, addressed by
 * the factory's user uid. Its results go through SingleFileAsFilesCallback, so a single File body
 * arrives wrapped in Files.
 */
package com.bridato.lcc.dv;

import com.bridato.rest.RESTOperation;

class DVOperationFactory$FileGetOperation extends DVOperationFactory$DVLCCOperation {
	protected DVOperationFactory$FileGetOperation() {
		super(null, null);
	}

	DVOperationFactory factory7;
	String fileId;
	String versionId;
	Boolean renameDuplicate;

	@Override
	public final RESTOperation buildOperation() {
		// Reads factory7 and the inherited callback, so both must be assigned before run.
		return new File(
				factory7.restDispatcher, factory7.httpUtils, factory7.getDefaultServer(), null, null,
				factory7.getUserUid()).createOperation(false, targetObject,
				new DVOperationFactory$FileGetOperation$SingleFileAsFilesCallback(this, callback), fileId, versionId,
				renameDuplicate != null ? String.valueOf(renameDuplicate) : null,
				null, factory7.getContentType());
	}

	Object targetObject;
}
