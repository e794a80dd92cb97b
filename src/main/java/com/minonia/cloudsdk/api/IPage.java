package com.minonia.cloudsdk.api;

/**
 * One page of a paginated result: its index (pages start at 1) and the items it holds.
 */
public interface IPage {

    public int getIndex();

    public IPDItemList getItems();
}
