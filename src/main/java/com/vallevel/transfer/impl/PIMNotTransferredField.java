/*
 * Holds the one field type an imported contact lost, fixed at construction; the contacts import
 * wraps each dropped type of a written contact in one.
 */
package com.vallevel.transfer.impl;

import com.vallevel.transfer.EPIMFieldType;
import com.vallevel.transfer.IPIMNotTransferredField;

/**
 * A field left out of an imported item.
 */
public class PIMNotTransferredField implements IPIMNotTransferredField
{
	private final EPIMFieldType fieldType;

	public PIMNotTransferredField(EPIMFieldType fieldType)
	{
		this.fieldType = fieldType;
	}

	@Override
	public EPIMFieldType getFieldType()
	{
		return fieldType;
	}
}
