/*
 * Deletes a folder through the repository Folder resource, addressed by folderId and the user uid.
 * It passes the factory's parent id, ids, hidden as text and the content type.
 */
package com.bridato.lcc.dv;

import com.bridato.rest.RESTOperation;

class DVOperationFactory$FolderDeleteOperation extends DVOperationFactory$DVLCCOperation {
	
	protected DVOperationFactory$FolderDeleteOperation() {
		super(null,null);
	}
	
	@Override
	public final RESTOperation buildOperation() {
		// Uses the delete callback, so a RESTException with a 2xx status is reported as success
		// instead of failure.
		return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(factory3.restDispatcher, factory3.httpUtils, factory3.getDefaultServer(), null, null, folderId, factory3.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTDeleteCallback(factory3, callback), factory3.getParentId(), ids, hidden != null ? hidden.toString() : null, factory3.getContentType());
	}
	
	DVOperationFactory factory3;
	String folderId;
	String[] ids;
	Boolean hidden;
	Object targetObject;

}
