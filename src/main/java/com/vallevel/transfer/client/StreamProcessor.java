package com.vallevel.transfer.client;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.ContactsDevice;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.devices.DeviceItem;
import com.vallevel.tools.account.AccountTools;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.tools.account.ContactAccountParserConfig.AccountMode;
import com.vallevel.transfer.IContactVcard;
import com.vallevel.transfer.ITransferListener;

import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Exports the device's contacts as a PIM XML document, one vCard per item:
 * <pre>
 * &lt;?xml version='1.0' encoding='UTF-8' standalone='yes' ?&gt;
 * &lt;pim type="contact" version="1.0" count="2"&gt;
 *   &lt;item id="12" name="Ann Smith"&gt;BEGIN:VCARD...END:VCARD&lt;/item&gt;
 * &lt;/pim&gt;
 * </pre>
 * finish() sets how the next export reads the contacts (aggregated contacts, or the raw contacts of
 * one account or of all) and clears the counters of the previous one.
 */
public class StreamProcessor
{
	private static final String TAG = "StreamProcessor - ";

	private final Context context;
	private boolean aggregated = true;
	private int accountId = -1;
	private int extractedCount;
	private int extractedSimCount;
	private final List<InputStream> openStreams = new ArrayList<InputStream>();

	public StreamProcessor(Context context)
	{
		this.context = context;
		DeviceFactory.init(context);
	}

	/**
	 * Ends the previous export and sets the next one: aggregated contacts, or raw contacts of the
	 * account with this local id (any other value: every account).
	 */
	public void finish(boolean aggregated, int accountId)
	{
		this.aggregated = aggregated;
		this.accountId = accountId;
		extractedCount = 0;
		extractedSimCount = 0;
		release();
	}

	/**
	 * Writes the export to the file at path (a cache file when null) and returns a stream over
	 * it, or null when it could not be written. Progress goes to the listener; a contact that could
	 * not be read goes to its onAggregationError when it is an IContactVcard.Callback.
	 */
	public InputStream getStream(final ITransferListener listener, String path)
	{
		ContactsDevice device = DeviceFactory.getContactsDevice();
		ContactsDevice.ReadErrorListener errors = new ContactsDevice.ReadErrorListener()
		{
			@Override
			public void onReadError(long id, String displayName, Exception e)
			{
				if (listener instanceof IContactVcard.Callback)
				{
					((IContactVcard.Callback) listener).onAggregationError(id, displayName, e);
				}
			}
		};
		List<DeviceItem> items;
		Set<Long> simContacts = null;
		if (aggregated)
		{
			items = device.listContacts(errors);
			simContacts = device.getSimContactIds();
		}
		else
		{
			ContactAccount account = AccountTools.getClientIdAccount(AccountTools.getContactsAccounts(context, false, null, AccountMode.RW_ACCOUNT),
					Long.valueOf(accountId));
			items = device.listRawContacts(account, errors);
		}

		File file = path != null ? new File(path) : new File(context.getCacheDir(), "contacts_export.xml");
		OutputStream out = null;
		try
		{
			if (file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			out = new BufferedOutputStream(new FileOutputStream(file));
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", Boolean.TRUE);
			xml.startTag(null, "pim");
			xml.attribute(null, "type", "contact");
			xml.attribute(null, "version", "1.0");
			xml.attribute(null, "count", String.valueOf(items.size()));
			int total = items.size();
			int position = 0;
			for (DeviceItem item : items)
			{
				xml.startTag(null, "item");
				xml.attribute(null, "id", String.valueOf(item.localId));
				xml.attribute(null, "name", item.displayName != null ? item.displayName : "");
				xml.text(item.data);
				xml.endTag(null, "item");
				position++;
				extractedCount++;
				boolean sim = aggregated ? simContacts.contains(item.localId) : ContactsDevice.isSimAccountType(item.accountType);
				if (sim)
				{
					extractedSimCount++;
				}
				if (listener != null)
				{
					listener.onProgress(position, total);
				}
			}
			xml.endTag(null, "pim");
			xml.endDocument();
			out.flush();
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.LOG_TAG, TAG + "getStream, cannot write " + file, e);
			return null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					Log.w(CoreConfig.LOG_TAG, TAG + "close: " + e);
				}
			}
		}
		if (listener != null)
		{
			listener.onComplete();
		}
		try
		{
			InputStream in = new FileInputStream(file);
			synchronized (openStreams)
			{
				openStreams.add(in);
			}
			return in;
		}
		catch (IOException e)
		{
			Log.e(CoreConfig.LOG_TAG, TAG + "getStream, cannot read " + file, e);
			return null;
		}
	}

	/** Contacts written by the last export. */
	public int getExtractedCount()
	{
		return extractedCount;
	}

	/** Contacts of the last export that come from a SIM account. */
	public int getExtractedSimCount()
	{
		return extractedSimCount;
	}

	/** Closes the streams this processor returned. */
	public void release()
	{
		synchronized (openStreams)
		{
			for (InputStream in : openStreams)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Log.w(CoreConfig.LOG_TAG, TAG + "release: " + e);
				}
			}
			openStreams.clear();
		}
	}
}
