/*
 * Searches through the Search resource, addressed by the factory's user uid. It passes the
 * factory's parent id, query, folderId, paging, fields and the content type, and results go to the
 * plain REST callback.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.dv.user.useruid.Search;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$SearchOperation extends DVOperationFactory$DVLCCOperation {
	
	protected DVOperationFactory$SearchOperation() {
		super(null,null);
	}
	
		DVOperationFactory factory9;
		String query;
		String folderId;
		Integer offset;
		Integer limit;
		String[] fields;

	@Override
	public final RESTOperation buildOperation() {
		// Offset and limit are turned into strings only when set, so a limit of 25 is sent as "25"
		// and an unset offset as null.
		return new Search(factory9.restDispatcher, factory9.httpUtils, factory9.getDefaultServer(), null, null, factory9.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTCallback(factory9, callback), factory9.getParentId(), query, folderId, (offset != null) ? offset.toString() : null, (limit != null) ? limit.toString() : null, fields, null, factory9.getContentType());

	}


	Object targetObject;

}
