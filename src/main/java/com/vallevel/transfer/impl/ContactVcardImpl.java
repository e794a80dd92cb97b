/*
 * Transfers contacts as vCards and copies SIM contacts into the default contact account. A
 * StreamProcessor produces the export stream and the extracted counts. A PimProcessor bound to an
 * AccountController for the given account imports streams and records inserted, partial and not
 * transferred items. Both are created in the constructor and closed by release. importContacts
 * instead runs a SIM import controller whose progress goes through an inner listener that tallies
 * each contact's status. The aggregated flag decides how finish runs and whether ignored SIM
 * contacts are counted.
 */
package com.vallevel.transfer.impl;

import android.content.Context;
import android.util.Log;

import com.vallevel.api.contactsimport.Account;
import com.vallevel.api.contactsimport.ContactsImport;
import com.vallevel.api.contactsimport.ContactsImportException;
import com.vallevel.api.contactsimport.ContactsImportFactory;
import com.vallevel.api.contactsimport.impl.ContactsImportApiTools;
import com.vallevel.app.CoreConfig;
import com.vallevel.service.contactsimport.BContactsImportController;
import com.vallevel.service.contactsimport.ContactsImportControllerSim;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.transfer.IContactImportListener;
import com.vallevel.transfer.IContactVcard;
import com.vallevel.transfer.IPIMNotTransferredItem;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.client.StreamProcessor;
import com.vallevel.transfer.parser.xml.XmlParserException;
import com.vallevel.transfer.server.handler.pim.PimProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactVcardImpl implements IContactVcard
{
	static final String logTag = ContactVcardImpl.class.getSimpleName() + " - ";

	private Context context;
	/**
	 * Passed to the AccountController, to StreamProcessor.finish and to ContactsImportFactory in
	 * importContacts. The short constructor sets it to -1.
	 */
	private int accountId;
	/**
	 * Used only to create the ContactsImport instance in getIgnoredCount.
	 */
	private int importMode;
	private StreamProcessor streamProcessor;
	private PimProcessor pimProcessor;
	/**
	 * When true, getIgnoredCount reports 0 without querying SIM accounts. The flag is also
	 * forwarded to StreamProcessor.finish.
	 */
	private boolean aggregated = true;

	/**
	 * An IOException during processor setup propagates to the caller, and no instance is produced.
	 */
	public ContactVcardImpl(Context iContext, boolean iAggregated, int iAccountId, int iImportMode) throws IOException
	{
		context = iContext;

		DeviceFactory.init(context);

		accountId = iAccountId;
		importMode = iImportMode;
		aggregated = iAggregated;

		streamProcessor = new StreamProcessor(context);
		AccountController accountController = new AccountController(context, accountId, true, false, null);
		// 2: contacts
		pimProcessor = new PimProcessor(context, accountController, 2);
	}

	/**
	 * Shortcut with aggregation on and no specific account.
	 */
	public ContactVcardImpl(Context iContext, int iImportMode) throws IOException
	{
		this(iContext, true, -1, iImportMode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void finish() throws IOException
	{
		// The stream side finishes before the PIM side, and an exception from the first skips the
		// second.
		streamProcessor.finish(aggregated, accountId);
		pimProcessor.finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getExtractedCount()
	{
		int counter = streamProcessor.getExtractedCount();
		Log.d(CoreConfig.LOG_TAG, logTag + "getExtractedCount=" + counter);
		return counter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getIgnoredCount()
	{
		int ignoredCount = 0;

		// An aggregated transfer reports nothing ignored and skips the contacts-import query
		// entirely.
		if (aggregated)
		{
			Log.d(CoreConfig.LOG_TAG, logTag + "getIgnoredCount=0 (aggregated)");
		}
		else
		{
			try
			{
				ContactsImport ci = ContactsImportFactory.createInstance(context, importMode);
				if (ci != null)
				{
					// 2: SIM accounts
					List<Account> accounts = ci.getAccounts(2, true);
					if (accounts != null)
					{
						// Ignored is the total of contacts on SIM accounts minus those the stream
						// extracted, floored at 0. For example, SIM accounts with 120 and 30
						// contacts and 140 extracted give 10. With 160 extracted the result would
						// be -10, which is clamped to 0.
						for (Account account : accounts)
						{
							if (account.getContactCount() > 0)
								ignoredCount += account.getContactCount();
						}

						ignoredCount -= streamProcessor.getExtractedSimCount();
					}

					if (ignoredCount < 0)
						ignoredCount = 0;
				}
			}
			catch (ContactsImportException e)
			{
				// A failed account query is logged, and the count reached so far is returned; it
				// is 0 if the failure came before summing.
				Log.e(CoreConfig.LOG_TAG, logTag, e);
			}

			Log.d(CoreConfig.LOG_TAG, logTag + "getIgnoredCount=" + ignoredCount);
		}

		return ignoredCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getInsertedCount()
	{
		int inserteCount = 0;
		if (pimProcessor != null)
		{
			inserteCount = pimProcessor.getInsertedCount();
		}
		Log.d(CoreConfig.LOG_TAG, logTag + "getInsertedCount=" + inserteCount);
		return inserteCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final InputStream getStream(ITransferListener iListener, String iProductModel)
	{
		return streamProcessor.getStream(iListener, iProductModel);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void importStream(InputStream iStream, ITransferListener iListener) throws IOException
	{
		if (pimProcessor == null)
		{
			throw new IOException("Invalid parameter");
		}

		// Parser errors still close the processor; those other than type 4 then propagate as an
		// IOException. Any other exception skips the close.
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
				pimProcessor.close();
				throw new IOException("Import failed", e);
			}
		}
		pimProcessor.close();
	}

	/**
	 * {@inheritDoc}
	 */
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems()
	{
		// Returns the processor's list as it is, possibly null; the log shows -1 for null.
		List<IPIMPartiallyTransferredItem> partiallyTransferredContacts = pimProcessor.getPartiallyTransferredItems();
		if (partiallyTransferredContacts != null)
		{
			Log.d(CoreConfig.LOG_TAG, logTag + "getPartiallyTransferredContacts size=" + partiallyTransferredContacts.size());
		}
		else
		{
			Log.d(CoreConfig.LOG_TAG, logTag + "getPartiallyTransferredContacts size=" + -1);
		}
		return partiallyTransferredContacts;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<IPIMNotTransferredItem> getNotTransferredItems()
	{
		// Same null handling as the partial list.
		List<IPIMNotTransferredItem> notTransferredContacts = pimProcessor.getNotTransferredItems();
		if (notTransferredContacts != null)
		{
			Log.d(CoreConfig.LOG_TAG, logTag + "getNotTransferredContacts size=" + notTransferredContacts.size());
		}
		else
		{
			Log.d(CoreConfig.LOG_TAG, logTag + "getNotTransferredContacts size=" + -1);
		}
		return notTransferredContacts;

	}

	/**
	 * Turns controller state callbacks into IContactImportListener calls. It records the total on
	 * RECEIVING_ITEMS. On SENDING_ITEMS it forwards progress and tallies each contact's status. On
	 * FINISHED it calls onFinished only when the status is OK. The counters belong to each
	 * instance, so every importContacts run starts from zero.
	 */
	private class ContactImportListener implements BContactsImportController.IImportEventListener
	{

		IContactImportListener contactsImportlistener;
		long totalToTransfer;
		long transferred;
		long partiallyTransferred;
		long notTransferred;

		public ContactImportListener(IContactImportListener importListener)
		{
			totalToTransfer = 0;
			transferred = 0;
			partiallyTransferred = 0;
			notTransferred = 0;

			contactsImportlistener = importListener;
		}

		@Override
		public final boolean onImportState(int state, String firstName, long contactsTransfered, long contactsTotal, int contactStatus)
		{
			Log.d(logTag, "onImportState, state = " + state);

			// Without a listener nothing is counted or forwarded; the error is logged and true is
			// still returned.
			if (contactsImportlistener != null)
			{

				switch (state)
				{
				// RECEIVING_ITEMS
				case BContactsImportController.STATE_RECEIVING_ITEMS:
					totalToTransfer = contactsTotal;
					break;
				// SENDING_ITEMS
				case BContactsImportController.STATE_SENDING_ITEMS:
					// The long counts are narrowed to int for the listener, so values above
					// Integer.MAX_VALUE would wrap.
					contactsImportlistener.onProgress((int) contactsTransfered, (int) contactsTotal);
					if(CoreConfig.DEBUG)
						Log.d(logTag, "onImportState SENDING_ITEMS : Total: " + contactsTotal + " position: " + contactsTransfered + " display name: " + firstName);

					// Unknown statuses fall to default and are not counted, so the three counters
					// need not add up to the total.
					switch (contactStatus)
					{
					// contact not transferred
					case BContactsImportController.STATUS_NOT_TRANSFERRED : {
						notTransferred++;
						break;
					}
					// contact partially transferred
					case BContactsImportController.STATUS_PARTIAL : {
						partiallyTransferred++;
						break;
					}
					// contact transferred
					case BContactsImportController.STATUS_OK : {
						transferred++;
						break;
					}
					default:
						break;
					}
					break;

				// FINISHED
				case BContactsImportController.STATE_FINISHED:
					// -1: no error
					if (contactStatus == BContactsImportController.STATUS_OK)
					{
						Map<String, Long> vars = new HashMap<String, Long>();
						vars.put("items_total_to_transfer", Long.valueOf(totalToTransfer));
						vars.put("items_transferred", Long.valueOf(transferred));
						vars.put("items_partially_transferred", Long.valueOf(partiallyTransferred));
						vars.put("items_not_transferred", Long.valueOf(notTransferred));
						if(CoreConfig.DEBUG)
							Log.d(logTag, "onImportState SENDING_ITEMS : CONTACTS_TOTAL_TO_TRANSFER: " + totalToTransfer + " CONTACTS_TRANSFERRED: " + transferred +
									" CONTACTS_PARTIALLY_TRANSFERRED " + partiallyTransferred + " CONTACTS_NOT_TRANSFERRED: " + notTransferred);
						
						// Any other FINISHED status ends without onFinished, so the listener hears
						// nothing further.
						contactsImportlistener.onFinished();
					}
					break;

				default:
					break;
				}
			}
			else
			{
				Log.e(logTag, "onImportState invalid mContactsImportListener");
			}

			// Always returns true to the controller.
			return true;
		}
	}// ContactImportListener

	/**
	 * Imports the SIM contacts into the default account
	 */
	@Override
	public final void importContacts(IContactImportListener contactImportListener)
	{
		// Every failure path here only logs, and the caller's listener gets no error call. This
		// covers a null factory result, no default account, no SIM account, a failed query,
		// interruption and ContactsImportException.
		try
		{
			boolean defaultAccount = false;
			boolean simAccount = false;

			ContactsImport ci = ContactsImportFactory.createInstance(context, accountId);
			if (ci != null)
			{
				ContactImportListener contactImportListenerInt = new ContactImportListener(contactImportListener);
				int accountType = 0;
				List<Account> accountList = ci.getAccounts(accountType, false);

				for (Account account : accountList)
				{
					// The first default account becomes the destination. The outer loop stops
					// after it whether or not a SIM account was found.
					if (account.isDefault())
					{
						defaultAccount = true;

						try
						{
							for (Account account2 : accountList)
							{
								// Only the first SIM account in the same list is copied, as the
								// single source. The inner break ends the search after it.
								if (account2.isSim())
								{
									simAccount = true;
									ContactAccount sources[] = new ContactAccount[1];
									sources[0] = ContactsImportApiTools.toContactAccount(account2);
									ContactAccount destination = ContactsImportApiTools.toContactAccount(account);

									// 2: import mode of the SIM controller
									ContactsImportControllerSim contactsControllerSim = new ContactsImportControllerSim(context,
											contactImportListenerInt, null, sources, destination, BContactsImportController.MODE_COPY);

									// The import runs only after a successful query; a false
									// result is logged and skips the import.
									boolean isOk = contactsControllerSim.startQuery();
									if (isOk)
									{
										contactsControllerSim.startImport();
									}
									else
									{
										Log.e(logTag, " importContacts - startQuery failed no import invoked ");
									}
									break;
								}
							}
						}
						catch (InterruptedException e)
						{
							Log.e(logTag, " importContacts - InterruptedException: " + e);
						}

						break;
					}
				}

				// Reports which precondition was missing; no default account takes precedence over
				// no SIM account.
				if (!defaultAccount)
				{
					Log.e(logTag, "No default account");
				}
				else if (!simAccount)
				{
					Log.e(logTag, "No Sim account");
				}
			}
			else
			{
				Log.e(logTag, "Instance of contactsImport is null ");
			}
		}
		catch (ContactsImportException cie)
		{
			Log.e(logTag, "ContactsImportException: " + cie);
		}
	}

}
