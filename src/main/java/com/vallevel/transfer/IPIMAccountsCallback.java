package com.vallevel.transfer;

import java.util.List;

/**
 * Result of an account listing.
 */
public interface IPIMAccountsCallback
{
	public void onEnd(List<IPIMContainer> accounts);

	public void onError(Exception exception);
}
