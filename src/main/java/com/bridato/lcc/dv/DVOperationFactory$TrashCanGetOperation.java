/*
 * Gets the trash can's contents through the Trash resource, addressed by the factory's user uid.
 * It passes the factory's parent id, fields, filter, paging, sort, hidden and the content type.
 */
package com.bridato.lcc.dv;

import com.bridato.lcc.dv.user.useruid.Trash;
import com.bridato.rest.RESTOperation;

class DVOperationFactory$TrashCanGetOperation extends DVOperationFactory$DVLCCOperation {
	

	protected DVOperationFactory$TrashCanGetOperation() {
		super(null,null);
	}
	

		DVOperationFactory factory11;
		String filter;
		Integer offset;
		Integer limit;
		String sort;
		Boolean hidden;
		String[] fields;
		Object targetObject;

		@Override
		protected final RESTOperation buildOperation() {
			// Unlike its siblings, this buildOperation stays protected. hidden is passed after
			// sort here, and any unset Boolean or Integer value is sent as null.
			return new Trash(factory11.restDispatcher, factory11.httpUtils, factory11.getDefaultServer(), null, null, factory11.getUserUid()).createOperation(false, targetObject, new DVOperationFactory$DVRESTCallback(factory11, callback), factory11.getParentId(), fields, filter, (offset != null) ? offset.toString() : null, (limit != null) ? limit.toString() : null, sort, (hidden != null) ? hidden.toString() : null, null, factory11.getContentType());
		}	
	


}
