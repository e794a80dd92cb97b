/*
 * Lists folders through the folder List resource, addressed by the factory's user uid. It passes
 * folderId, parentId, hidden, filter, paging, sort and the content type, and results go through
 * the plain REST callback.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.dv.folder.List;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$FolderListOperation extends DVOperationFactory$DVLCCOperation {
	
	protected DVOperationFactory$FolderListOperation() {
		super(null,null);
	}
	
	@Override
	public final RESTOperation buildOperation() {
		// Every optional Boolean or Integer becomes its string form or null. For example, hidden
		// true and limit 50 become "true" and "50".
		return new List(factory5.restDispatcher, factory5.httpUtils, factory5.getDefaultServer(), null, null, factory5.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTCallback(factory5, callback), folderId, parentId, hidden != null ? hidden.toString() : null, filter, offset != null ? offset.toString() : null, limit != null ? limit.toString() : null, sort, null, factory5.getContentType());
	}
	
	DVOperationFactory factory5;
	String folderId;
	String parentId;
	Boolean hidden;
	String filter;
	Integer offset;
	Integer limit;
	String sort;
	Object targetObject;

}
