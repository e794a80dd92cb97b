/*
 * Gets repository folders through the user-level Folder resource. It passes the factory's parent
 * id, ids, hidden, content, paging, sort and the content type, and its replies go through the
 * plain REST callback.
 */
package com.bridato.lcc.dv;

import com.bridato.rest.RESTOperation;

class DVOperationFactory$RepositoryFolderGetOperation extends DVOperationFactory$DVLCCOperation {
	
	protected DVOperationFactory$RepositoryFolderGetOperation() {
		super(null,null);
	}
	
	@Override
	public final RESTOperation buildOperation() {
		// Unlike the folder get operation, this one passes no folder id of its own; only the
		// factory's parent id identifies the target.
		return new com.bridato.lcc.dv.user.useruid.Folder(factory4.restDispatcher, factory4.httpUtils, factory4.getDefaultServer(), null, null, factory4.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTCallback(factory4, callback), factory4.getParentId(), ids, hidden != null ? hidden.toString() : null, content, offset != null ? offset.toString() : null, limit != null ? limit.toString() : null, sort, null, factory4.getContentType());
	}
	
	DVOperationFactory factory4;
	String[] ids;
	Boolean hidden;
	String content;
	Integer offset;
	Integer limit;
	String sort;
	Object targetObject;

}
