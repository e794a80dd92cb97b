package com.vallevel.transfer;

/**
 * A field dropped from an item during transfer, identified by its type.
 */
public interface IPIMNotTransferredField
{
	/**
	 * Get the not transferred field type
	 */
	public EPIMFieldType getFieldType();
}
