/*
 * Turns a PIM XML stream into new device contacts in two passes. read() collects each item's name
 * and vCard text, then importStream parses every vCard and either records why it was skipped or
 * inserts it into the account the controller returns at the start of the import. Results add up
 * across importStream calls until finish() starts fresh lists and zeroes the count. close() only
 * closes the last stream given. DeviceFactory.init runs in the constructor so the contacts device
 * is ready when importStream asks for it.
 */
package com.vallevel.transfer.server.handler.pim;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.sync.AccountController;
import com.vallevel.sync.client.devices.ContactsDevice;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.transfer.EPIMFieldType;
import com.vallevel.transfer.EPIMNotTransferredReason;
import com.vallevel.transfer.IPIMNotTransferredField;
import com.vallevel.transfer.IPIMNotTransferredItem;
import com.vallevel.transfer.IPIMPartiallyTransferredItem;
import com.vallevel.transfer.ITransferListener;
import com.vallevel.transfer.impl.PIMNotTransferredField;
import com.vallevel.transfer.impl.PIMNotTransferredItem;
import com.vallevel.transfer.impl.PIMPartiallyTransferredItem;
import com.vallevel.transfer.parser.xml.XmlParserException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;

/**
 * Imports a PIM XML document (as StreamProcessor writes it) into the device: each contact whose
 * display name is not already on the device is written to the account the AccountController
 * chose. Keeps the number written, the contacts written without some fields and those not written.
 */
public class PimProcessor
{
	private static final String TAG = "PimProcessor - ";

	/** Items are contacts (vCards). */
	public static final int TYPE_CONTACT = 2;

	private final AccountController accountController;
	private int insertedCount;
	private List<IPIMPartiallyTransferredItem> partiallyTransferredItems = new ArrayList<IPIMPartiallyTransferredItem>();
	private List<IPIMNotTransferredItem> notTransferredItems = new ArrayList<IPIMNotTransferredItem>();
	/**
	 * Last stream handed to importStream, kept only so close() can close it; importStream itself
	 * never closes it.
	 */
	private InputStream current;

	public PimProcessor(Context context, AccountController accountController, int type)
	{
		// Only contacts are supported, so any other type stops construction with
		// IllegalArgumentException before the device is set up.
		if (type != TYPE_CONTACT)
		{
			throw new IllegalArgumentException("Unsupported PIM item type " + type);
		}
		DeviceFactory.init(context);
		this.accountController = accountController;
	}

	/**
	 * Reads the whole document, then writes its contacts one by one, telling the listener how many
	 * were written out of the total, and the end.
	 */
	public void importStream(InputStream stream, ITransferListener listener) throws XmlParserException
	{
		current = stream;
		// The whole document is read before any contact is written, so a malformed or unsupported
		// stream throws XmlParserException with nothing inserted.
		List<String[]> items = read(stream);
		ContactsDevice device = DeviceFactory.getContactsDevice();
		// The target account is read once, so every contact of this import goes to the same name
		// and type.
		ContactAccount target = accountController.getAccount();
		int total = items.size();
		for (String[] item : items)
		{
			String name = item[0];
			VCard vcard = null;
			try
			{
				vcard = ContactsDevice.parse(item[1]);
			}
			catch (RuntimeException e)
			{
				Log.w(CoreConfig.LOG_TAG, TAG + "unreadable vCard of " + name + ": " + e);
			}
			// A vCard that parse rejects with a RuntimeException, or that comes back null, counts
			// as NOT_SUPPORTED under the document's name attribute.
			if (vcard == null)
			{
				notTransferredItems.add(new PIMNotTransferredItem(name, EPIMNotTransferredReason.NOT_SUPPORTED));
			}
			else
			{
				String displayName = ContactsDevice.displayName(vcard);
				// The vCard's own display name wins and the name attribute is the fallback: an
				// empty vCard name with name="Ann Smith" is matched and reported as Ann Smith.
				if (displayName.length() == 0)
				{
					displayName = name;
				}
				// Duplicates are found by display name alone, so a second contact with the same
				// name as an existing one is reported ALREADY_PRESENT.
				if (device.existsWithDisplayName(displayName))
				{
					notTransferredItems.add(new PIMNotTransferredItem(displayName, EPIMNotTransferredReason.ALREADY_PRESENT));
				}
				else if (device.insertContact(vcard, target.name, target.type) < 0)
				{
					// A negative id from insertContact means the write failed; nothing is counted
					// as inserted.
					notTransferredItems.add(new PIMNotTransferredItem(displayName, EPIMNotTransferredReason.FAILED));
				}
				else
				{
					insertedCount++;
					// The contact is already written here; fields the device cannot hold only add
					// a partially transferred entry and do not undo the insert.
					List<EPIMFieldType> dropped = ContactsDevice.getUnsupportedFields(vcard);
					if (!dropped.isEmpty())
					{
						List<IPIMNotTransferredField> fields = new ArrayList<IPIMNotTransferredField>(dropped.size());
						for (EPIMFieldType type : dropped)
						{
							fields.add(new PIMNotTransferredField(type));
						}
						partiallyTransferredItems.add(new PIMPartiallyTransferredItem(displayName, fields));
					}
				}
			}
			if (listener != null)
			{
				// Progress carries the written count, not the position: three items with the
				// second already present report 1/3, 1/3, then 2/3.
				listener.onProgress(insertedCount, total);
			}
		}
		if (listener != null)
		{
			listener.onComplete();
		}
	}

	/** The items of the document: display name and vCard text of each. */
	private static List<String[]> read(InputStream stream) throws XmlParserException
	{
		List<String[]> items = new ArrayList<String[]>();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			// Anything before the first start tag, such as the XML declaration or whitespace, is
			// skipped.
			int event = parser.next();
			while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT)
			{
				event = parser.next();
			}
			// A stream with no element at all is reported as TYPE_EMPTY rather than malformed.
			if (event == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlParserException(XmlParserException.TYPE_EMPTY, "No PIM document", null);
			}
			// The root must be pim with type="contact". Its version and count attributes are not
			// checked; the number of items comes from the items found.
			if (!"pim".equals(parser.getName()) || !"contact".equals(parser.getAttributeValue(null, "type")))
			{
				throw new XmlParserException(XmlParserException.TYPE_UNSUPPORTED, "Not a PIM contact document: " + parser.getName(), null);
			}
			// item tags are taken wherever they appear after the root start; other tags and text
			// are passed over.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
			{
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName()))
				{
					String name = parser.getAttributeValue(null, "name");
					// nextText needs the item to hold only text, so a nested element inside an
					// item raises XmlPullParserException and ends up as TYPE_MALFORMED.
					String text = parser.nextText();
					items.add(new String[] { name != null ? name : "", text });
				}
			}
		}
		catch (XmlPullParserException e)
		{
			// The XmlParserException thrown above passes through these handlers unchanged, as it
			// is neither of the caught types.
			throw new XmlParserException(XmlParserException.TYPE_MALFORMED, e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new XmlParserException(XmlParserException.TYPE_IO, e.getMessage(), e);
		}
		return items;
	}

	/** Clears the results, ready for the next import. */
	public void finish()
	{
		insertedCount = 0;
		// New lists are made rather than calling clear(), so lists a caller got earlier keep the
		// previous import's results.
		partiallyTransferredItems = new ArrayList<IPIMPartiallyTransferredItem>();
		notTransferredItems = new ArrayList<IPIMNotTransferredItem>();
	}

	/** Closes the stream of the last import; the results stay readable. */
	public void close()
	{
		if (current != null)
		{
			try
			{
				current.close();
			}
			catch (IOException e)
			{
				Log.w(CoreConfig.LOG_TAG, TAG + "close: " + e);
			}
			// Cleared so a second close() does nothing.
			current = null;
		}
	}

	public int getInsertedCount()
	{
		return insertedCount;
	}

	public List<IPIMPartiallyTransferredItem> getPartiallyTransferredItems()
	{
		return partiallyTransferredItems;
	}

	public List<IPIMNotTransferredItem> getNotTransferredItems()
	{
		return notTransferredItems;
	}
}
