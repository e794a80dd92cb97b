package com.vallevel.transfer;

import java.util.List;

/**
 * An item transferred without some of its fields.
 */
public interface IPIMPartiallyTransferredItem
{
	public String getDisplayName();

	public List<IPIMNotTransferredField> getNotTransferredFields();
}
