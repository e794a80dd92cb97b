/*
 * Adapts an Android Cursor to the item list interface: each access moves the cursor and has the
 * subclass's convertDataToPDItem build an item from the row that is now current. A null cursor
 * acts as an empty list, with a count of 0 and null items.
 */
package com.minonia.cloudsdk.impl.api;

import android.database.Cursor;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;

import java.util.List;

public abstract class BPDItemListCursor<K extends IPDKey, T extends IPDItem<K>> implements IPDItemList<K, T> 
{
	protected Cursor mCursor;
	
	/**
	 * Set data used by this object 
	 * @param c the cursor with data
	 */
	public void setCursor(Cursor c)
	{
		mCursor = c;
	}
	
	@Override
	public int getCount()
	{
		return mCursor != null ? mCursor.getCount() : 0;
	}

	@Override
	public T getItem(int position) 
	{
		// moveToPosition fails outside 0 to count-1, so such positions give null; getItem also
		// moves the shared position, so getItem(3) followed by next() yields row 4.
		if(mCursor != null && mCursor.moveToPosition(position))
		{	
			return convertDataToPDItem();
		}
		return null;
	}
	
	
	@Override
	public T next() 
	{
		if(mCursor != null && mCursor.moveToNext())
		{
			return convertDataToPDItem();
		}
		return null;
	}
	
	@Override
	public T prev() 
	{
		if (mCursor != null && mCursor.moveToPrevious()) 
		{
			return convertDataToPDItem();
		}
		return null;
	}
	
	
	/*
	 * Not supported 
	 */
	@Override
	public List<T> iterator() 
	{
		return null;
	}
	
	@Override
	public void close() 
	{
		if(mCursor != null)
		{
			mCursor.close();
		}
	}

	abstract public T convertDataToPDItem();
}
