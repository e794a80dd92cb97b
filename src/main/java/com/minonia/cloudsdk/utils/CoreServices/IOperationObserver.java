/*
 * Callback that receives the OperationResult when an asynchronous operation such as connect ends.
 */
package com.minonia.cloudsdk.utils.CoreServices;

public interface IOperationObserver {
	public void onEnd(OperationResult result);
}
