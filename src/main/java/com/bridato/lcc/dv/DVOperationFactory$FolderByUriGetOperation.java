/*
 * Gets a folder through the Folder resource class of this package, addressed by the factory's user
 * uid. It passes parentId, id, hidden as text and the content type, and results go through the
 * plain REST callback.
 */
package com.bridato.lcc.dv;

import com.bridato.rest.RESTOperation;

class DVOperationFactory$FolderByUriGetOperation extends DVOperationFactory$DVLCCOperation {
	
	protected DVOperationFactory$FolderByUriGetOperation() {
		super(null,null);
	}
	
	@Override
	public final RESTOperation buildOperation() {
		// A null hidden is sent as null rather than "false", and factory2 and callback must be set
		// before run.
		return new Folder(factory2.restDispatcher, factory2.httpUtils, factory2.getDefaultServer(), null, null, factory2.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTCallback(factory2, callback), parentId, id, hidden != null ? hidden.toString() : null, null, factory2.getContentType());
	}
	
	DVOperationFactory factory2;
	String parentId;
	String id;
	Boolean hidden;
	Object targetObject;

}
