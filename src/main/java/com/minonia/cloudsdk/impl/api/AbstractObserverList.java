/*
 * Keeps a duplicate-free list of observers and defers adds and removes made while _bLockRead is
 * set, so _observers does not change during a notification pass. A subclass sets _bLockRead before
 * walking _observers and calls finishNotify afterwards, which applies the deferred adds and then
 * the deferred removes.
 */
package com.minonia.cloudsdk.impl.api;

import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractObserverList<Z>
{
	private static final String TAG = "AbstractObserverList - ";
	private static final boolean LOCAL_DEBUG = false;

	protected final Log mLog;
	protected boolean _bLockRead = false;
	protected boolean _bLockModify = false;
	protected final List<Z> _observers = new ArrayList<Z>();

	private final List<Z> _bufferedAdd = new ArrayList<Z>();
	
	private final List<Z> _bufferedRemove = new ArrayList<Z>();
	
	public AbstractObserverList(Log log)
	{
		mLog = log;
	}
	
	/**
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty()
	{
		return this._observers.isEmpty();
	}
	
	/**
	 * @see java.util.List#clear()
	 */
	public void clear()
	{
		if (!this._observers.isEmpty()) {
			this._observers.clear();
		}
		if (this._bufferedAdd != null && ! this._bufferedAdd.isEmpty()) {
			this._bufferedAdd.clear();
		}
		if (this._bufferedRemove != null && ! this._bufferedRemove.isEmpty()) {
			this._bufferedRemove.clear();
		}
	}
	
	/**
	 * @see java.util.List#add(Object)
	 */
	public void add(Z listener)
	{
		// While locked, a listener is buffered even if it is already present; the duplicate check
		// happens when finishNotify replays it through this method.
		if (this._bLockRead) {
			this._bufferedAdd.add(listener);
		} else if (!this._observers.contains(listener)) {
			this._observers.add(listener);
		}
	}
	
	/**
	 * @see java.util.List#remove(Object)
	 */
	public void remove(Z listener)
	{
		if (this._bLockRead) {
			this._bufferedRemove.add(listener);
		} else if (this._observers.contains(listener)) {
			this._observers.remove(listener);
		}
	}

	/**
	 * Returns true when at least one buffered add was replayed without throwing, even if every
	 * such listener was already present; removals never set it.
	 */
	public boolean finishNotify()
	{
		boolean hasChange = false;
		Z listener;
		// The read lock is cleared first so the replayed add and remove calls change _observers
		// directly instead of buffering again. Adds run before removes, so a listener added and
		// then removed during one pass ends up absent.
		this._bLockRead = false;
		this._bLockModify = true;
		for (final Iterator<Z> iterator = this._bufferedAdd.iterator(); iterator.hasNext(); )
		{
			listener = iterator.next();
			try {
				this.add(listener);
				hasChange = true;
			} catch(final Exception e) {
			}
		}
		this._bufferedAdd.clear();

		for (final Iterator<Z> iterator = this._bufferedRemove.iterator(); iterator.hasNext(); )
		{
			listener = iterator.next();
			try {
				this.remove(listener);
			} catch(final Exception e) {
			}
		}
		this._bufferedRemove.clear();
		this._bLockModify = false;
		
		return hasChange;
	}
}
