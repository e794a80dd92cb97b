/*
 * Implements the PIM transfer contract for calendar events and lists calendar accounts, with
 * optional event counts. Transfer methods hand off to a stream processor for export and a PIM
 * processor for import, and each call is guarded against null. When the matching processor is
 * absent, export gives null and the counts give 0, while importStream throws. getAccounts asks
 * CalendarAccountTools for the accounts, attaches each account's calendars, optionally counts
 * their events, and reports through the callback.
 */
package com.vallevel.transfer.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.tools.calendar.CalendarAccountTools;
import com.vallevel.transfer.EPIMAccountFilter;
import com.vallevel.transfer.ICalendar;
import com.vallevel.transfer.IPIMAccountsCallback;
import com.vallevel.transfer.IPIMContainer;
import com.vallevel.transfer.IPIMEvents;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.client.StreamProcessor;
import com.vallevel.transfer.client.event.CalendarAccountImpl;
import com.vallevel.transfer.client.event.CalendarImpl;
import com.vallevel.transfer.parser.xml.XmlParserException;
import com.vallevel.transfer.server.handler.pim.PimProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CalendarEventsImpl implements IPIMEvents
{

	private final static String logTag = CalendarEventsImpl.class.getSimpleName() + " - ";
	protected final static boolean debug = false;
	private Context context;
	private StreamProcessor streamProcessor;
	private PimProcessor pimProcessor;
	private int batchSize;

	/**
	 * DeviceFactory is initialized with this context during construction.
	 */
	public CalendarEventsImpl(Context iContext)
	{
		context = iContext;

		DeviceFactory.init(context);
	}

	@Override
	public final InputStream getStream(ITransferListener iListener, String iProductModel)
	{
		InputStream stream = null;

		if (streamProcessor != null)
			stream = streamProcessor.getStream(iListener, iProductModel);

		return stream;
	}

	/**
	 * Parser errors other than empty input are logged, and all parser errors are swallowed before
	 * the processor is closed. Any other exception propagates before the close.
	 */
	@Override
	public final void importStream(InputStream iStream, ITransferListener iListener) throws IOException
	{
		if (pimProcessor == null)
		{
			throw new IOException("Invalid parameter");
		}

		try
		{
			pimProcessor.importStream(iStream, iListener);
		}
		catch (XmlParserException e)
		{
			// type 4 is not reported as an error
			if (e.getExceptionType() != XmlParserException.TYPE_EMPTY)
			{
				Log.e(CoreConfig.LOG_TAG, logTag, e);
			}
		}
		pimProcessor.close();
	}

	/**
	 * The stream processor finishes before the PIM processor, receiving true and the batchSize
	 * field.
	 */
	@Override
	public final void finish() throws IOException
	{
		if (streamProcessor != null)
		{
			streamProcessor.finish(true, batchSize);
		}
		if (pimProcessor != null)
		{
			pimProcessor.finish();
		}
	}

	@Override
	public final void release()
	{
		if (pimProcessor != null)
		{
			pimProcessor.close();
		}
		if (streamProcessor != null)
		{
			streamProcessor.release();
		}
	}

	@Override
	public final int getExtractedCount()
	{
		int count = 0;
		if (streamProcessor != null)
		{
			count = streamProcessor.getExtractedCount();
		}
		return count;
	}

	/**
	 * Ignored items are not tracked for events, so this is always 0.
	 */
	@Override
	public final int getIgnoredCount()
	{
		return 0;
	}

	@Override
	public final int getInsertedCount()
	{
		int count = 0;
		if (pimProcessor != null)
		{
			count = pimProcessor.getInsertedCount();
		}
		return count;
	}

	/**
	 * A SIM filter gets only onError. Every other filter ends with onEnd, even when the list is
	 * empty.
	 */
	public final void getAccounts(EPIMAccountFilter pimAccountFilter, boolean countEvents, IPIMAccountsCallback callback)
	{
		if(pimAccountFilter == EPIMAccountFilter.TYPE_SIM)
		{
			Log.i(logTag, "getAccounts TYPE_SIM not supported");
			callback.onError(new Exception("Invalid parameter"));
		}
		else
		{
			List<IPIMContainer> accounts = CalendarAccountTools.getCalendarAccounts(context, pimAccountFilter);
			if (accounts.size() > 0)
			{
				// Relies on CalendarAccountTools returning CalendarAccountImpl instances. The cast
				// is unchecked, so any other element type fails only at the loop variable.
				for (CalendarAccountImpl calAccount : (List<CalendarAccountImpl>)(Object) accounts)
				{
					if (calAccount != null)
					{
						Log.d(logTag, "getAccounts calAccount name " + calAccount.getName() + " calAccount type " + calAccount.getType());
						List<ICalendar> calendars = CalendarAccountTools.getCalendars(context, calAccount.getName(), calAccount.getType(), pimAccountFilter);
						calAccount.setCalendars(calendars);
					}
				} // calAccounts
			}

			if (countEvents)
			{
				int iAllEventItems = 0;
				for (CalendarAccountImpl calAccount : (List<CalendarAccountImpl>)(Object) accounts)
				{
					if (calAccount != null)
					{
						// Reset for each account, so an account sums only its own calendars;
						// calendars with 12 and 5 events give the account 17.
						iAllEventItems = 0;
						long iEventItems = 0;
						for (CalendarImpl cal : (List<CalendarImpl>)(Object) calAccount.getCalendars())
						{
							if (cal != null)
							{
								// Each count is also stored on its calendar, so the callback sees
								// item counts at both levels.
								iEventItems = CalendarAccountTools.getEventCount(context, cal.getId());
								Log.d(logTag, "getAccounts calendar name " + calAccount.getName() + " calendar iEventItems " + iEventItems);
								cal.setItemCount(iEventItems);
								iAllEventItems += iEventItems;
							}
						}
						Log.d(logTag, "getAccounts calAccount name " + calAccount.getName() + " calAccount iAllEventItems " + iAllEventItems);
						calAccount.setItemCount(iAllEventItems);
					}
				} // calAccounts
			}

			if (debug)
			{
				for (CalendarAccountImpl calAccount : (List<CalendarAccountImpl>)(Object) accounts)
				{
					if (calAccount != null)
					{
						Log.d(logTag, "getAccounts calAccount name " + calAccount.getName() + " calAccount type " + calAccount.getType()
								+ "calAccount item count " + calAccount.getItemCount());
						if (calAccount.getCalendars() != null)
						{
							for (CalendarImpl cal : (List<CalendarImpl>)(Object) calAccount.getCalendars())
							{
								if (cal != null)
								{
									Log.d(logTag, "getAccounts cal name " + cal.getName() + "cal type " + cal.getType() + "cal item count " + cal.getItemCount());
								}
							}
						}
					}
				}
			}

			callback.onEnd(accounts);
		}
	}

}
