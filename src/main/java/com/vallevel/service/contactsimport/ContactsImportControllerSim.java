/*
 * Copies SIM contacts in two calls. startQuery reads the raw contacts of each non-null source into
 * mItems and reports their count. startImport then copies them one by one into the destination
 * account, reporting each contact's status and then STATE_FINISHED. startImport needs a successful
 * startQuery first; without one, it reports failure at once.
 */
package com.vallevel.service.contactsimport;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.sync.client.devices.ContactsDevice;
import com.vallevel.sync.client.devices.DeviceFactory;
import com.vallevel.sync.client.devices.DeviceItem;
import com.vallevel.tools.account.ContactAccount;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;

/**
 * Copies the contacts of SIM accounts into a destination account. A contact whose name the
 * destination account already holds is not copied; in MODE_MOVE the copied SIM contacts are
 * deleted.
 */
public class ContactsImportControllerSim extends BContactsImportController
{
	private static final String TAG = "ContactsImportControllerSim - ";

	private List<DeviceItem> mItems;

	public ContactsImportControllerSim(Context context, IImportEventListener listener, Handler handler, ContactAccount[] sources,
			ContactAccount destination, int mode)
	{
		super(context, listener, handler, sources, destination, mode);
		// Runs once per controller, before startQuery and startImport ask DeviceFactory for the
		// contacts device.
		DeviceFactory.init(context);
	}

	@Override
	public boolean startQuery()
	{
		if (mSources == null || mDestination == null)
		{
			return false;
		}
		List<DeviceItem> items = new ArrayList<DeviceItem>();
		try
		{
			for (ContactAccount source : mSources)
			{
				if (source != null)
				{
					items.addAll(DeviceFactory.getContactsDevice().listRawContacts(source, null));
				}
			}
		}
		catch (RuntimeException e)
		{
			Log.e(CoreConfig.LOG_TAG, TAG + "startQuery failed", e);
			return false;
		}
		// mItems is set only after every source has been read.
		mItems = items;
		notifyState(STATE_RECEIVING_ITEMS, null, 0, items.size(), STATUS_OK);
		return true;
	}

	@Override
	public void startImport() throws InterruptedException
	{
		if (mItems == null)
		{
			notifyState(STATE_FINISHED, null, 0, 0, STATUS_FAILED);
			return;
		}
		ContactsDevice device = DeviceFactory.getContactsDevice();
		int total = mItems.size();
		int done = 0;
		for (DeviceItem item : mItems)
		{
			// Checked once per contact, so contacts already copied stay copied, and no
			// STATE_FINISHED is sent. Thread.interrupted also clears the flag.
			if (Thread.interrupted())
			{
				throw new InterruptedException("SIM import interrupted after " + done + " contacts");
			}
			int status;
			VCard vcard = ContactsDevice.parse(item.data);
			// existsInAccount is false for an empty name, so a nameless contact is always copied.
			if (vcard == null || device.existsInAccount(item.displayName, mDestination.name, mDestination.type))
			{
				status = STATUS_NOT_TRANSFERRED;
			}
			else if (device.insertContact(vcard, mDestination.name, mDestination.type) < 0)
			{
				status = STATUS_NOT_TRANSFERRED;
			}
			else
			{
				status = ContactsDevice.getUnsupportedFields(vcard).isEmpty() ? STATUS_OK : STATUS_PARTIAL;
				// The SIM contact is deleted only after its copy was inserted.
				if (mMode == MODE_MOVE)
				{
					device.deleteContact(item.localId);
				}
			}
			done++;
			// done counts every contact, skipped ones too. When a handler is set, notifyState
			// always returns true, so only a listener called directly can stop the loop.
			if (!notifyState(STATE_SENDING_ITEMS, item.displayName, done, total, status))
			{
				notifyState(STATE_FINISHED, null, done, total, STATUS_FAILED);
				return;
			}
		}
		notifyState(STATE_FINISHED, null, done, total, STATUS_OK);
	}
}
