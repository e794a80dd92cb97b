/*
 * Pairs the display name of a written contact with the field types that could not be stored. The
 * contacts import creates one only when that list is not empty.
 */
package com.vallevel.transfer.impl;

import com.vallevel.transfer.IPIMNotTransferredField;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;

import java.util.List;

/**
 * An imported item written without some of its fields.
 */
public class PIMPartiallyTransferredItem implements IPIMPartiallyTransferredItem
{
	private final String displayName;
	private final List<IPIMNotTransferredField> notTransferredFields;

	public PIMPartiallyTransferredItem(String displayName, List<IPIMNotTransferredField> notTransferredFields)
	{
		this.displayName = displayName;
		// The list is kept as given, not copied, so later changes the caller makes to it show
		// through getNotTransferredFields.
		this.notTransferredFields = notTransferredFields;
	}

	@Override
	public String getDisplayName()
	{
		return displayName;
	}

	@Override
	public List<IPIMNotTransferredField> getNotTransferredFields()
	{
		return notTransferredFields;
	}
}
