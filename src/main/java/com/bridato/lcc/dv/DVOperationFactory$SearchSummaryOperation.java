/*
 * Builds a summary request from fields that are set before buildOperation runs. A null folderId
 * selects the user-wide Summary resource, and any other value selects the repository Summary for
 * that folder.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.dv.user.useruid.Summary;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$SearchSummaryOperation extends DVOperationFactory$DVLCCOperation {
	

	/**
	 * Passes nulls to the base. The fields below are assigned afterward and must be set before
	 * buildOperation, because factory10 is dereferenced there.
	 */
	protected DVOperationFactory$SearchSummaryOperation() {
		super(null,null);
	}
	
		/**
		 * Boxed values may be null, and a null leaves that parameter out. For example, an offset
		 * of 20 is sent as "20".
		 */
		DVOperationFactory factory10;
		String folderId;
		Object targetObject;
		String content;
		String sort;
		Boolean hidden;
		String sortOrder;
		String after;
		String groupBy;
		String filter;
		Integer offset;
		Integer limit;
		String[] fields;
	
	/**
	 * The repository branch passes no fields argument, so fields only reaches the user-wide
	 * summary. With folderId "abc", the request targets that repository and fields is not sent.
	 */
	@Override
	public final RESTOperation buildOperation() {
		// Both branches share this one callback instance.
		DVOperationFactory$DVRESTCallback restCallback = new DVOperationFactory$DVRESTCallback(factory10, callback);
		
		// without a folder the summary covers all repositories of the user
		return (folderId == null) 
				? new Summary(factory10.restDispatcher, factory10.httpUtils, factory10.getDefaultServer(), null, null, factory10.getUserUid()).createOperation(false, targetObject, restCallback, factory10.getParentId(), content, sort, (hidden != null) ? hidden.toString() : null, sortOrder, after, groupBy, filter, (offset != null) ? offset.toString() : null, (limit != null) ? limit.toString() : null, fields, null, factory10.getContentType())
				: new com.bridato.lcc.dv.user.useruid.repository.repository.Summary(factory10.restDispatcher, factory10.httpUtils, factory10.getDefaultServer(), null, null, folderId, factory10.getUserUid()).createOperation(false, targetObject, restCallback, factory10.getParentId(), content, sort, (hidden != null) ? hidden.toString() : null, sortOrder, after, groupBy, filter, (offset != null) ? offset.toString() : null, (limit != null) ? limit.toString() : null, null, factory10.getContentType());
	}


}
