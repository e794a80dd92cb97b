package com.vallevel.transfer;

/**
 * Progress of a contacts import from the SIM into the default account.
 */
public interface IContactImportListener
{
	public void onProgress(int current, int total);

	public void onFinished();
}
