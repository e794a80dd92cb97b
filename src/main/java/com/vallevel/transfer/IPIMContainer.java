/*
 * Read-only view of a PIM container: identity, name, type, display data, count and visibility.
 */
package com.vallevel.transfer;

public interface IPIMContainer
{
	public String getName();

	public IPIMContainerDisplayAttributes getDisplayAttributes();

	public String getType();

	public String getId();

	public long getItemCount();

	public boolean isVisible();
}
