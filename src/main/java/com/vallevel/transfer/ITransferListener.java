package com.vallevel.transfer;

/**
 * Progress of an export or import: items done out of the total, then the end.
 */
public interface ITransferListener
{
	public void onProgress(int current, int total);

	public void onComplete();
}
