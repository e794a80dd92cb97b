/*
 * Base for the OSG operations: run obtains the subclass's RESTOperation, runs it immediately, and
 * reports any Throwable from either step to callback.onFailure without mapping.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.rest.RESTOperation;

abstract class OSGLCCOperation implements LCCOperation {
	LCCCallback callback;

	RESTOperation operation;

	@Override
	public void run() {
		try {
			this.operation = this.createOperation();
			this.operation.run();
		} catch (Throwable e) {
			this.callback.onFailure(e);
		}
	}

	protected abstract RESTOperation createOperation();
}
