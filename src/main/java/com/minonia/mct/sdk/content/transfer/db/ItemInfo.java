/*
 * Immutable pair of a transfer Item and a text label, both fixed at construction and returned
 * unchanged by the getters.
 */
package com.minonia.mct.sdk.content.transfer.db;

import com.minonia.p2p.containers.Item;

public class ItemInfo
{
    private final Item item;
    private final String label;

    public ItemInfo(Item item, String label)
    {
        this.item = item;
        this.label = label;
    }

    public final Item getItem()
    {
        return item;
    }

    public final String getLabel()
    {
        return label;
    }
}
