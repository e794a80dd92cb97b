package com.vallevel.service.contactsimport;

import android.content.Context;
import android.os.Handler;

import com.vallevel.tools.account.ContactAccount;

/**
 * Base of the controllers that copy the contacts of source accounts into a destination account.
 * startQuery reads what is to be copied, startImport copies it; both report to the listener, on
 * the given handler's thread when one is given.
 */
public abstract class BContactsImportController
{
	/** The contacts to copy have been counted. */
	public static final int STATE_RECEIVING_ITEMS = 0;
	/** One contact has been handled. */
	public static final int STATE_SENDING_ITEMS = 1;
	/** The import is over. */
	public static final int STATE_FINISHED = 2;

	/** The contact was copied; at the end: the import succeeded. */
	public static final int STATUS_OK = -1;
	/** The import failed. */
	public static final int STATUS_FAILED = -2;
	/** The contact was copied without some fields. */
	public static final int STATUS_PARTIAL = -4;
	/** The contact was not copied. */
	public static final int STATUS_NOT_TRANSFERRED = -5;

	/** Copies the contacts and keeps the source ones. */
	public static final int MODE_COPY = 2;
	/** Copies the contacts and deletes the source ones. */
	public static final int MODE_MOVE = 1;

	/** Events of an import. */
	public interface IImportEventListener
	{
		/**
		 * @param state one of the STATE_ values
		 * @param firstName display name of the contact handled, or null
		 * @param contactsTransfered contacts handled so far
		 * @param contactsTotal contacts to handle
		 * @param contactStatus one of the STATUS_ values
		 * @return false to stop the import
		 */
		boolean onImportState(int state, String firstName, long contactsTransfered, long contactsTotal, int contactStatus);
	}

	protected final Context mContext;
	protected final ContactAccount[] mSources;
	protected final ContactAccount mDestination;
	protected final int mMode;
	private final IImportEventListener mListener;
	private final Handler mHandler;

	protected BContactsImportController(Context context, IImportEventListener listener, Handler handler, ContactAccount[] sources,
			ContactAccount destination, int mode)
	{
		mContext = context;
		mListener = listener;
		mHandler = handler;
		mSources = sources;
		mDestination = destination;
		mMode = mode;
	}

	/** Reads the contacts to copy; false when they could not be read. */
	public abstract boolean startQuery();

	/** Copies the contacts read by startQuery. */
	public abstract void startImport() throws InterruptedException;

	/** Reports an event; returns the listener's answer (true when it is posted to the handler). */
	protected final boolean notifyState(final int state, final String name, final long done, final long total, final int status)
	{
		if (mListener == null)
		{
			return true;
		}
		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mListener.onImportState(state, name, done, total, status);
				}
			});
			return true;
		}
		return mListener.onImportState(state, name, done, total, status);
	}
}
