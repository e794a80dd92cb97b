package com.vallevel.sync.client.devices;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.account.ContactAccount;
import com.vallevel.transfer.EPIMFieldType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;
import ezvcard.property.VCardProperty;

/**
 * The device's contacts store (ContactsContract) seen as vCards: reads raw or aggregated contacts
 * as vCard 3.0 text, writes a vCard as a new raw contact of an account, replaces or deletes one,
 * and tells which vCard fields the store cannot hold.
 */
public class ContactsDevice {

	private static final String TAG = "ContactsDevice - ";

	private static final String[] DATA_PROJECTION = new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5,
			ContactsContract.Data.DATA6, ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9,
			ContactsContract.Data.DATA10, ContactsContract.Data.DATA15 };

	/** Told about a contact that could not be read; the listing goes on without it. */
	public interface ReadErrorListener {
		void onReadError(long id, String displayName, Exception e);
	}

	private final Context mContext;

	ContactsDevice(Context context) {
		mContext = context;
	}

	Context getContext() {
		return mContext;
	}

	private ContentResolver resolver() {
		return mContext.getContentResolver();
	}

	/** True for the account types of SIM cards. */
	public static boolean isSimAccountType(String accountType) {
		return accountType != null && accountType.toLowerCase().contains("sim");
	}

	/**
	 * The raw contacts not deleted, of the given account or of every account when it is null, each
	 * with its vCard.
	 */
	public List<DeviceItem> listRawContacts(ContactAccount account, ReadErrorListener errors) {
		List<DeviceItem> items = new ArrayList<DeviceItem>();
		String selection = ContactsContract.RawContacts.DELETED + "=0";
		String[] args = null;
		if (account != null) {
			selection += " AND " + accountSelection(account.name, account.type);
			args = accountArgs(account.name, account.type);
		}
		Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID,
						ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE },
				selection, args, ContactsContract.RawContacts._ID);
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				try {
					VCard vcard = readVCard(ContactsContract.Data.RAW_CONTACT_ID, id);
					items.add(new DeviceItem(id, displayName(vcard), c.getString(2), c.getString(3), c.getLong(1), write(vcard)));
				} catch (RuntimeException e) {
					Log.w(CoreConfig.LOG_TAG, TAG + "cannot read raw contact " + id + ": " + e);
					if (errors != null) {
						errors.onReadError(id, null, e);
					}
				}
			}
		} finally {
			c.close();
		}
		return items;
	}

	/** The aggregated contacts, each with one vCard merging the data of its raw contacts. */
	public List<DeviceItem> listContacts(ReadErrorListener errors) {
		List<DeviceItem> items = new ArrayList<DeviceItem>();
		Cursor c = resolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
				ContactsContract.Contacts._ID);
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				String name = c.getString(1);
				try {
					VCard vcard = readVCard(ContactsContract.Data.CONTACT_ID, id);
					if (vcard.getFormattedName() == null && !TextUtils.isEmpty(name)) {
						vcard.setFormattedName(name);
					}
					items.add(new DeviceItem(id, displayName(vcard), null, null, id, write(vcard)));
				} catch (RuntimeException e) {
					Log.w(CoreConfig.LOG_TAG, TAG + "cannot read contact " + id + ": " + e);
					if (errors != null) {
						errors.onReadError(id, name, e);
					}
				}
			}
		} finally {
			c.close();
		}
		return items;
	}

	/** Ids of the aggregated contacts that hold at least one SIM raw contact. */
	public Set<Long> getSimContactIds() {
		Set<Long> ids = new HashSet<Long>();
		Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_TYPE },
				ContactsContract.RawContacts.DELETED + "=0", null, null);
		if (c == null) {
			return ids;
		}
		try {
			while (c.moveToNext()) {
				if (isSimAccountType(c.getString(1))) {
					ids.add(c.getLong(0));
				}
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/** Number of raw contacts, not deleted, of an account (null name and type: no account). */
	public int countRawContacts(String accountName, String accountType) {
		Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
				ContactsContract.RawContacts.DELETED + "=0 AND " + accountSelection(accountName, accountType),
				accountArgs(accountName, accountType), null);
		if (c == null) {
			return 0;
		}
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The distinct accounts of the raw contacts stored on the device. */
	public List<String[]> listRawContactAccounts() {
		List<String[]> accounts = new ArrayList<String[]>();
		Set<String> seen = new HashSet<String>();
		Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE },
				ContactsContract.RawContacts.DELETED + "=0", null, null);
		if (c == null) {
			return accounts;
		}
		try {
			while (c.moveToNext()) {
				String name = c.getString(0);
				String type = c.getString(1);
				if (seen.add(name + "\u0000" + type)) {
					accounts.add(new String[] { name, type });
				}
			}
		} finally {
			c.close();
		}
		return accounts;
	}

	/** True when a contact with this display name exists. */
	public boolean existsWithDisplayName(String displayName) {
		if (TextUtils.isEmpty(displayName)) {
			return false;
		}
		Cursor c = resolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { displayName }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** True when a raw contact of the account (null name and type: no account) has this display name. */
	public boolean existsInAccount(String displayName, String accountName, String accountType) {
		if (TextUtils.isEmpty(displayName)) {
			return false;
		}
		String[] accountArgs = accountArgs(accountName, accountType);
		String[] args = new String[1 + (accountArgs != null ? accountArgs.length : 0)];
		args[0] = displayName;
		if (accountArgs != null) {
			System.arraycopy(accountArgs, 0, args, 1, accountArgs.length);
		}
		Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=? AND " + ContactsContract.RawContacts.DELETED + "=0 AND "
						+ accountSelection(accountName, accountType), args, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** Fields of the vCard the contacts store has no place for. */
	public static List<EPIMFieldType> getUnsupportedFields(VCard vcard) {
		List<EPIMFieldType> fields = new ArrayList<EPIMFieldType>();
		for (VCardProperty property : vcard.getProperties()) {
			EPIMFieldType type = null;
			String name = property.getClass().getSimpleName();
			if (property instanceof Photo) {
				if (((Photo) property).getData() == null) {
					type = EPIMFieldType.PHOTO;
				}
			} else if (property instanceof RawProperty) {
				type = EPIMFieldType.X_EXTENDED;
			} else if ("Geo".equals(name)) {
				type = EPIMFieldType.GEO;
			} else if ("Sound".equals(name)) {
				type = EPIMFieldType.SOUND;
			} else if ("Key".equals(name)) {
				type = EPIMFieldType.KEY;
			} else if ("Logo".equals(name)) {
				type = EPIMFieldType.LOGO;
			} else if ("Categories".equals(name)) {
				type = EPIMFieldType.CATEGORIES;
			} else if ("Related".equals(name) || "Agent".equals(name)) {
				type = EPIMFieldType.RELATED;
			} else if ("Timezone".equals(name)) {
				type = EPIMFieldType.TIMEZONE;
			} else if ("Gender".equals(name)) {
				type = EPIMFieldType.GENDER;
			} else if ("Mailer".equals(name)) {
				type = EPIMFieldType.MAILER;
			}
			if (type != null && !fields.contains(type)) {
				fields.add(type);
			}
		}
		return fields;
	}

	/** Parses vCard text; null when it holds no vCard. */
	public static VCard parse(String text) {
		return text == null ? null : Ezvcard.parse(text).first();
	}

	/** The vCard as 3.0 text, without product id, so that equal contacts give equal text. */
	public static String write(VCard vcard) {
		return Ezvcard.write(vcard).version(VCardVersion.V3_0).prodId(false).go();
	}

	/** The formatted name of the vCard, else its given and family names, else "". */
	public static String displayName(VCard vcard) {
		if (vcard.getFormattedName() != null && !TextUtils.isEmpty(vcard.getFormattedName().getValue())) {
			return vcard.getFormattedName().getValue();
		}
		StructuredName n = vcard.getStructuredName();
		if (n != null) {
			String given = n.getGiven() != null ? n.getGiven() : "";
			String family = n.getFamily() != null ? n.getFamily() : "";
			return (given + " " + family).trim();
		}
		return "";
	}

	/**
	 * Writes the vCard as a new raw contact of the account (null name and type: the device's own
	 * storage); returns its row id, or -1 when the store refused it.
	 */
	public long insertContact(VCard vcard, String accountName, String accountType) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType).build());
		addDataOperations(ops, vcard, -1, 0);
		try {
			ContentProviderResult[] results = resolver().applyBatch(ContactsContract.AUTHORITY, ops);
			if (results.length > 0 && results[0].uri != null) {
				return ContentUris.parseId(results[0].uri);
			}
		} catch (Exception e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "insertContact failed", e);
		}
		return -1;
	}

	/** Replaces the data of a raw contact by the vCard's; false when the store refused it. */
	public boolean updateContact(long rawContactId, VCard vcard) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
				.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawContactId) }).build());
		addDataOperations(ops, vcard, rawContactId, -1);
		try {
			resolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			Log.e(CoreConfig.LOG_TAG, TAG + "updateContact failed", e);
			return false;
		}
	}

	/** Deletes a raw contact; true when a row was deleted. */
	public boolean deleteContact(long rawContactId) {
		return resolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId), null, null) > 0;
	}

	/** True when the raw contact exists and is not deleted. */
	public boolean rawContactExists(long rawContactId) {
		Cursor c = resolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
				ContactsContract.RawContacts._ID + "=? AND " + ContactsContract.RawContacts.DELETED + "=0",
				new String[] { String.valueOf(rawContactId) }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	private static String accountSelection(String accountName, String accountType) {
		return ContactsContract.RawContacts.ACCOUNT_NAME + (accountName == null ? " IS NULL" : "=?") + " AND "
				+ ContactsContract.RawContacts.ACCOUNT_TYPE + (accountType == null ? " IS NULL" : "=?");
	}

	private static String[] accountArgs(String accountName, String accountType) {
		List<String> args = new ArrayList<String>(2);
		if (accountName != null) {
			args.add(accountName);
		}
		if (accountType != null) {
			args.add(accountType);
		}
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	/** Builds a vCard from the data rows whose column equals the id. */
	private VCard readVCard(String column, long id) {
		VCard vcard = new VCard();
		Cursor c = resolver().query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION, column + "=?",
				new String[] { String.valueOf(id) }, ContactsContract.Data._ID);
		if (c == null) {
			return vcard;
		}
		try {
			while (c.moveToNext()) {
				readDataRow(vcard, c);
			}
		} finally {
			c.close();
		}
		return vcard;
	}

	private static void readDataRow(VCard vcard, Cursor c) {
		String mime = c.getString(0);
		if (mime == null) {
			return;
		}
		if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
			if (vcard.getStructuredName() == null) {
				StructuredName n = new StructuredName();
				n.setGiven(c.getString(2));
				n.setFamily(c.getString(3));
				addIfPresent(n.getPrefixes(), c.getString(4));
				addIfPresent(n.getAdditionalNames(), c.getString(5));
				addIfPresent(n.getSuffixes(), c.getString(6));
				vcard.setStructuredName(n);
				if (!TextUtils.isEmpty(c.getString(1))) {
					vcard.setFormattedName(c.getString(1));
				}
			}
		} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
			if (!TextUtils.isEmpty(c.getString(1))) {
				Telephone tel = new Telephone(c.getString(1));
				for (TelephoneType t : phoneTypes(c.isNull(2) ? CommonDataKinds.Phone.TYPE_OTHER : c.getInt(2))) {
					tel.getTypes().add(t);
				}
				vcard.addTelephoneNumber(tel);
			}
		} else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
			if (!TextUtils.isEmpty(c.getString(1))) {
				Email email = new Email(c.getString(1));
				int type = c.isNull(2) ? CommonDataKinds.Email.TYPE_OTHER : c.getInt(2);
				if (type == CommonDataKinds.Email.TYPE_HOME) {
					email.getTypes().add(EmailType.HOME);
				} else if (type == CommonDataKinds.Email.TYPE_WORK) {
					email.getTypes().add(EmailType.WORK);
				}
				vcard.addEmail(email);
			}
		} else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
			Address adr = new Address();
			adr.setStreetAddress(c.getString(4));
			adr.setPoBox(c.getString(5));
			adr.setExtendedAddress(c.getString(6));
			adr.setLocality(c.getString(7));
			adr.setRegion(c.getString(8));
			adr.setPostalCode(c.getString(9));
			adr.setCountry(c.getString(10));
			if (adr.getStreetAddress() == null && adr.getLocality() == null && !TextUtils.isEmpty(c.getString(1))) {
				adr.setStreetAddress(c.getString(1));
			}
			int type = c.isNull(2) ? CommonDataKinds.StructuredPostal.TYPE_OTHER : c.getInt(2);
			if (type == CommonDataKinds.StructuredPostal.TYPE_HOME) {
				adr.getTypes().add(AddressType.HOME);
			} else if (type == CommonDataKinds.StructuredPostal.TYPE_WORK) {
				adr.getTypes().add(AddressType.WORK);
			}
			vcard.addAddress(adr);
		} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
			if (!TextUtils.isEmpty(c.getString(1)) && vcard.getOrganization() == null) {
				vcard.setOrganization(c.getString(1));
			}
			if (!TextUtils.isEmpty(c.getString(4))) {
				vcard.addTitle(c.getString(4));
			}
		} else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
			if (!TextUtils.isEmpty(c.getString(1))) {
				vcard.addNote(c.getString(1));
			}
		} else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
			if (!TextUtils.isEmpty(c.getString(1))) {
				vcard.addUrl(c.getString(1));
			}
		} else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
			if (!TextUtils.isEmpty(c.getString(1))) {
				Nickname nick = new Nickname();
				nick.getValues().add(c.getString(1));
				vcard.addNickname(nick);
			}
		} else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
			String date = c.getString(1);
			if (!TextUtils.isEmpty(date)) {
				int type = c.isNull(2) ? CommonDataKinds.Event.TYPE_OTHER : c.getInt(2);
				if (type == CommonDataKinds.Event.TYPE_BIRTHDAY && vcard.getBirthday() == null) {
					vcard.setBirthday(new Birthday(date));
				} else if (type == CommonDataKinds.Event.TYPE_ANNIVERSARY && vcard.getAnniversary() == null) {
					vcard.setAnniversary(new Anniversary(date));
				}
			}
		} else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
			String handle = c.getString(1);
			if (!TextUtils.isEmpty(handle)) {
				int protocol = c.isNull(5) ? CommonDataKinds.Im.PROTOCOL_CUSTOM : c.getInt(5);
				vcard.addImpp(new Impp(imScheme(protocol, c.getString(6)), handle));
			}
		} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
			byte[] photo = c.getBlob(11);
			if (photo != null && photo.length > 0) {
				vcard.addPhoto(new Photo(photo, ImageType.JPEG));
			}
		}
	}

	private static void addIfPresent(List<String> list, String value) {
		if (!TextUtils.isEmpty(value)) {
			list.add(value);
		}
	}

	private static List<TelephoneType> phoneTypes(int type) {
		List<TelephoneType> types = new ArrayList<TelephoneType>(2);
		switch (type) {
		case CommonDataKinds.Phone.TYPE_HOME:
			types.add(TelephoneType.HOME);
			break;
		case CommonDataKinds.Phone.TYPE_MOBILE:
			types.add(TelephoneType.CELL);
			break;
		case CommonDataKinds.Phone.TYPE_WORK:
			types.add(TelephoneType.WORK);
			break;
		case CommonDataKinds.Phone.TYPE_FAX_WORK:
			types.add(TelephoneType.WORK);
			types.add(TelephoneType.FAX);
			break;
		case CommonDataKinds.Phone.TYPE_FAX_HOME:
			types.add(TelephoneType.HOME);
			types.add(TelephoneType.FAX);
			break;
		case CommonDataKinds.Phone.TYPE_PAGER:
			types.add(TelephoneType.PAGER);
			break;
		case CommonDataKinds.Phone.TYPE_CAR:
			types.add(TelephoneType.CAR);
			break;
		default:
			types.add(TelephoneType.VOICE);
			break;
		}
		return types;
	}

	private static int phoneType(List<TelephoneType> types) {
		if (types.contains(TelephoneType.CELL)) {
			return CommonDataKinds.Phone.TYPE_MOBILE;
		}
		if (types.contains(TelephoneType.FAX)) {
			return types.contains(TelephoneType.WORK) ? CommonDataKinds.Phone.TYPE_FAX_WORK : CommonDataKinds.Phone.TYPE_FAX_HOME;
		}
		if (types.contains(TelephoneType.PAGER)) {
			return CommonDataKinds.Phone.TYPE_PAGER;
		}
		if (types.contains(TelephoneType.CAR)) {
			return CommonDataKinds.Phone.TYPE_CAR;
		}
		if (types.contains(TelephoneType.WORK)) {
			return CommonDataKinds.Phone.TYPE_WORK;
		}
		if (types.contains(TelephoneType.HOME)) {
			return CommonDataKinds.Phone.TYPE_HOME;
		}
		return CommonDataKinds.Phone.TYPE_OTHER;
	}

	private static String imScheme(int protocol, String customProtocol) {
		switch (protocol) {
		case CommonDataKinds.Im.PROTOCOL_AIM:
			return "aim";
		case CommonDataKinds.Im.PROTOCOL_MSN:
			return "msnim";
		case CommonDataKinds.Im.PROTOCOL_YAHOO:
			return "ymsgr";
		case CommonDataKinds.Im.PROTOCOL_SKYPE:
			return "skype";
		case CommonDataKinds.Im.PROTOCOL_ICQ:
			return "icq";
		case CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
		case CommonDataKinds.Im.PROTOCOL_JABBER:
			return "xmpp";
		default:
			return TextUtils.isEmpty(customProtocol) ? "xmpp" : customProtocol.toLowerCase().replaceAll("[^a-z0-9+.-]", "");
		}
	}

	private static int imProtocol(String scheme) {
		if ("aim".equals(scheme)) {
			return CommonDataKinds.Im.PROTOCOL_AIM;
		} else if ("msnim".equals(scheme)) {
			return CommonDataKinds.Im.PROTOCOL_MSN;
		} else if ("ymsgr".equals(scheme)) {
			return CommonDataKinds.Im.PROTOCOL_YAHOO;
		} else if ("skype".equals(scheme)) {
			return CommonDataKinds.Im.PROTOCOL_SKYPE;
		} else if ("icq".equals(scheme)) {
			return CommonDataKinds.Im.PROTOCOL_ICQ;
		} else if ("xmpp".equals(scheme)) {
			return CommonDataKinds.Im.PROTOCOL_JABBER;
		}
		return CommonDataKinds.Im.PROTOCOL_CUSTOM;
	}

	/**
	 * Adds one data insert per vCard field: to the raw contact inserted by the operation at
	 * backReference when it is 0 or more, else to the raw contact rawContactId.
	 */
	private static void addDataOperations(List<ContentProviderOperation> ops, VCard vcard, long rawContactId, int backReference) {
		String displayName = displayName(vcard);
		StructuredName n = vcard.getStructuredName();
		if (n != null || !TextUtils.isEmpty(displayName)) {
			ContentProviderOperation.Builder b = data(rawContactId, backReference, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
			if (n != null) {
				b.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, n.getGiven())
						.withValue(CommonDataKinds.StructuredName.FAMILY_NAME, n.getFamily())
						.withValue(CommonDataKinds.StructuredName.PREFIX, join(n.getPrefixes()))
						.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, join(n.getAdditionalNames()))
						.withValue(CommonDataKinds.StructuredName.SUFFIX, join(n.getSuffixes()));
			}
			ops.add(b.build());
		}
		for (Telephone tel : vcard.getTelephoneNumbers()) {
			String number = tel.getText() != null ? tel.getText() : (tel.getUri() != null ? tel.getUri().getNumber() : null);
			if (!TextUtils.isEmpty(number)) {
				ops.add(data(rawContactId, backReference, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Phone.NUMBER, number)
						.withValue(CommonDataKinds.Phone.TYPE, phoneType(tel.getTypes())).build());
			}
		}
		for (Email email : vcard.getEmails()) {
			if (!TextUtils.isEmpty(email.getValue())) {
				int type = email.getTypes().contains(EmailType.HOME) ? CommonDataKinds.Email.TYPE_HOME
						: email.getTypes().contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK : CommonDataKinds.Email.TYPE_OTHER;
				ops.add(data(rawContactId, backReference, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
						.withValue(CommonDataKinds.Email.TYPE, type).build());
			}
		}
		for (Address adr : vcard.getAddresses()) {
			int type = adr.getTypes().contains(AddressType.HOME) ? CommonDataKinds.StructuredPostal.TYPE_HOME
					: adr.getTypes().contains(AddressType.WORK) ? CommonDataKinds.StructuredPostal.TYPE_WORK
							: CommonDataKinds.StructuredPostal.TYPE_OTHER;
			ops.add(data(rawContactId, backReference, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.StructuredPostal.TYPE, type)
					.withValue(CommonDataKinds.StructuredPostal.STREET, adr.getStreetAddress())
					.withValue(CommonDataKinds.StructuredPostal.POBOX, adr.getPoBox())
					.withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, adr.getExtendedAddress())
					.withValue(CommonDataKinds.StructuredPostal.CITY, adr.getLocality())
					.withValue(CommonDataKinds.StructuredPostal.REGION, adr.getRegion())
					.withValue(CommonDataKinds.StructuredPostal.POSTCODE, adr.getPostalCode())
					.withValue(CommonDataKinds.StructuredPostal.COUNTRY, adr.getCountry()).build());
		}
		Organization org = vcard.getOrganization();
		List<Title> titles = vcard.getTitles();
		if ((org != null && !org.getValues().isEmpty()) || !titles.isEmpty()) {
			ops.add(data(rawContactId, backReference, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Organization.COMPANY, org != null && !org.getValues().isEmpty() ? org.getValues().get(0) : null)
					.withValue(CommonDataKinds.Organization.TITLE, titles.isEmpty() ? null : titles.get(0).getValue()).build());
		}
		for (Note note : vcard.getNotes()) {
			ops.add(data(rawContactId, backReference, CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Note.NOTE, note.getValue()).build());
		}
		for (Url url : vcard.getUrls()) {
			ops.add(data(rawContactId, backReference, CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Website.URL, url.getValue()).build());
		}
		for (Nickname nick : vcard.getNicknames()) {
			for (String value : nick.getValues()) {
				ops.add(data(rawContactId, backReference, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Nickname.NAME, value).build());
			}
		}
		Birthday bday = vcard.getBirthday();
		if (bday != null && dateText(bday.getText(), bday.getDate(), bday.getPartialDate()) != null) {
			ops.add(data(rawContactId, backReference, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Event.START_DATE, dateText(bday.getText(), bday.getDate(), bday.getPartialDate()))
					.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY).build());
		}
		Anniversary anniversary = vcard.getAnniversary();
		if (anniversary != null && dateText(anniversary.getText(), anniversary.getDate(), anniversary.getPartialDate()) != null) {
			ops.add(data(rawContactId, backReference, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					.withValue(CommonDataKinds.Event.START_DATE, dateText(anniversary.getText(), anniversary.getDate(), anniversary.getPartialDate()))
					.withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_ANNIVERSARY).build());
		}
		for (Impp impp : vcard.getImpps()) {
			if (impp.getHandle() != null) {
				int protocol = imProtocol(impp.getProtocol());
				ContentProviderOperation.Builder b = data(rawContactId, backReference, CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Im.DATA, impp.getHandle())
						.withValue(CommonDataKinds.Im.PROTOCOL, protocol);
				if (protocol == CommonDataKinds.Im.PROTOCOL_CUSTOM) {
					b.withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, impp.getProtocol());
				}
				ops.add(b.build());
			}
		}
		for (Photo photo : vcard.getPhotos()) {
			if (photo.getData() != null) {
				ops.add(data(rawContactId, backReference, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(CommonDataKinds.Photo.PHOTO, photo.getData()).build());
				break;
			}
		}
	}

	private static ContentProviderOperation.Builder data(long rawContactId, int backReference, String mimeType) {
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		if (backReference >= 0) {
			b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
		} else {
			b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		}
		return b.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	private static String join(List<String> values) {
		return values.isEmpty() ? null : TextUtils.join(" ", values);
	}

	/** The date of a birthday or anniversary as the contacts store keeps it (yyyy-MM-dd). */
	private static String dateText(String text, java.util.Date date, ezvcard.util.PartialDate partial) {
		if (!TextUtils.isEmpty(text)) {
			return text;
		}
		if (date != null) {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
			f.setTimeZone(java.util.TimeZone.getDefault());
			return f.format(date);
		}
		return partial != null ? partial.toISO8601(true) : null;
	}
}
