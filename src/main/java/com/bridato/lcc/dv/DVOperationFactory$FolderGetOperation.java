/*
 * Gets folder contents through the repository Folder resource. It passes the factory's parent id,
 * name, body, hidden, comment, paging, sort and content type. Boolean and Integer values become
 * strings, and null values stay null.
 */
package com.bridato.lcc.dv;

import com.bridato.rest.RESTOperation;

class DVOperationFactory$FolderGetOperation extends DVOperationFactory$DVLCCOperation {
	
	protected DVOperationFactory$FolderGetOperation() {
		super(null,null);
	}
	
		DVOperationFactory factory12;
		String parentId;
		String name;
		String body;
		Boolean hidden;
		String comment;
		Integer offset;
		Integer limit;
		String sort;

	@Override
	public final RESTOperation buildOperation() {
		// The resource is addressed by this operation's parentId, while the factory's parent id
		// goes as a separate argument. For example, an offset of 20 and a limit of 10 are sent as
		// "20" and "10".
		return new com.bridato.lcc.dv.user.useruid.repository.repository.Folder(factory12.restDispatcher, factory12.httpUtils, factory12.getDefaultServer(), null, null, parentId, factory12.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTCallback(factory12, callback), factory12.getParentId(), name, body, (hidden != null ? String.valueOf(hidden) : null), comment, (offset != null) ? offset.toString() : null, (limit != null) ? limit.toString() : null, sort, null, factory12.getContentType());
	}


	Object targetObject;

}
