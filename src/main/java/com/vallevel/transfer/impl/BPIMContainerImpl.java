/*
 * Holds the fields shared by PIM containers and exposes them through final getters. Subclasses
 * cannot change how these fields are read, but they can reach the protected fields directly. The
 * constructor sets every field except itemCount, which stays 0 until setItemCount is called.
 */
package com.vallevel.transfer.impl;

import com.vallevel.transfer.IPIMContainer;
import com.vallevel.transfer.IPIMContainerDisplayAttributes;

public abstract class BPIMContainerImpl implements IPIMContainer
{
	protected String name;
	protected String type;
	protected String id;
	protected long itemCount;
	protected boolean visible;
	protected IPIMContainerDisplayAttributes displayAttributes;

	@Override
	public final String getId()
	{
		return this.id;
	}

	@Override
	public final IPIMContainerDisplayAttributes getDisplayAttributes()
	{
		return this.displayAttributes;
	}

	@Override
	public final String getName()
	{
		return this.name;
	}

	@Override
	public final String getType()
	{
		return this.type;
	}

	public BPIMContainerImpl(String id, String name, String type, boolean visible, IPIMContainerDisplayAttributes displayAttributes)
	{
		this.name = name;
		this.type = type;
		this.id = id;
		this.visible = visible;
		this.displayAttributes = displayAttributes;
	}

	@Override
	public final boolean isVisible()
	{
		return this.visible;
	}

	@Override
	public final long getItemCount()
	{
		return this.itemCount;
	}

	public final void setItemCount(long count)
	{
		this.itemCount = count;
	}

}
