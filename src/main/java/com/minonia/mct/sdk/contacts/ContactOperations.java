/*
 * Each vCard becomes one ContentResolver batch: a raw contact insert followed by data rows that
 * point back to it, applied together through applyBatch. restoreContact decides whether to insert
 * by checking the full name from getFullName against a set seeded by setExistingContactNames and
 * grown after each successful insert, then reports to the optional callback. That set is the only
 * state kept between calls, so duplicates are caught only when the names are set first and one
 * instance serves the whole run. Write failures are logged and reported as not inserted rather
 * than thrown.
 */
package com.minonia.mct.sdk.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.minonia.mct.sdk.Base;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

/**
 * Writes contacts read from vCards into the phone's contacts (ContactsContract), one raw contact
 * per vCard with its name, phone numbers, e-mails, postal addresses, organization, nickname and
 * note. A contact whose full name is already present is skipped.
 */
public class ContactOperations extends Base {

    private static final String TAG = "ContactOperations";

    /**
     * Full names known to be on the phone: those passed in plus those inserted by this instance.
     * Matching is exact and case-sensitive, so "X Y" and "x y" count as different contacts.
     */
    private final Set<String> existingNames = new HashSet<String>();

    public ContactOperations(Context context, Log log) {
        super(context, log);
    }

    /**
     * The display names already on the phone; contacts with these names are not inserted again.
     */
    public final void setExistingContactNames(List<String> names) {
        // Replaces rather than adds to the earlier set, dropping names inserted since the previous
        // call as well.
        existingNames.clear();
        if (names != null) {
            for (String name : names) {
                // Null entries are skipped; with a null or empty list only duplicates inserted
                // during this run are caught.
                if (name != null) {
                    existingNames.add(name);
                }
            }
        }
    }

    /**
     * Inserts the vCard's contact unless its full name is already present, and reports the outcome.
     */
    public final void restoreContact(VCard vcard, Callback callback) {
        String fullName = getFullName(vcard);
        boolean inserted = false;
        // A contact with no name cannot be matched, so its insert is always attempted, and an
        // empty name is never added to the set below.
        if (TextUtils.isEmpty(fullName) || !existingNames.contains(fullName)) {
            inserted = insert(vcard, fullName);
            // Added only after a successful batch, so a later vCard with the same name in this run
            // is skipped, while a name whose insert failed can still be tried by another vCard.
            if (inserted && !TextUtils.isEmpty(fullName)) {
                existingNames.add(fullName);
            }
        }
        if (callback != null) {
            // inserted is false both for a skipped duplicate and for a failed write; fullName may
            // be null.
            callback.onContactProcessed(fullName, inserted);
        }
    }

    private static String getFullName(VCard vcard) {
        // The formatted name (FN) wins; otherwise the parts of the structured name (N) are joined
        // as prefixes, given, additional, family, suffixes. Example: prefix "Dr.", given "X", no
        // additional names, family "Y", suffix "Jr." gives "Dr. X Y Jr.".
        if (vcard.getFormattedName() != null && !TextUtils.isEmpty(vcard.getFormattedName().getValue())) {
            return vcard.getFormattedName().getValue();
        }
        StructuredName n = vcard.getStructuredName();
        if (n == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Joining an empty list gives an empty string, which append skips, so missing parts leave
        // no double spaces.
        append(sb, TextUtils.join(" ", n.getPrefixes()));
        append(sb, n.getGiven());
        append(sb, TextUtils.join(" ", n.getAdditionalNames()));
        append(sb, n.getFamily());
        append(sb, TextUtils.join(" ", n.getSuffixes()));
        // Null when neither FN nor any part of N holds text; restoreContact then inserts without a
        // duplicate check.
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
    }

    private boolean insert(VCard vcard, String fullName) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Row 0 of the batch: a raw contact whose account type and name are both null, so it is
        // not tied to any account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        StructuredName n = vcard.getStructuredName();
        ContentProviderOperation.Builder name = data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, fullName);
        if (n != null) {
            name.withValue(CommonDataKinds.StructuredName.GIVEN_NAME, n.getGiven())
                    .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, n.getFamily())
                    .withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, emptyToNull(TextUtils.join(" ", n.getAdditionalNames())))
                    .withValue(CommonDataKinds.StructuredName.PREFIX, emptyToNull(TextUtils.join(" ", n.getPrefixes())))
                    .withValue(CommonDataKinds.StructuredName.SUFFIX, emptyToNull(TextUtils.join(" ", n.getSuffixes())));
        }
        ops.add(name.build());

        for (Telephone phone : vcard.getTelephoneNumbers()) {
            // Plain text is preferred; a number given as a tel: URI is used otherwise, and a phone
            // with neither is skipped.
            String number = phone.getText() != null ? phone.getText() : (phone.getUri() != null ? phone.getUri().getNumber() : null);
            if (!TextUtils.isEmpty(number)) {
                ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, number)
                        .withValue(CommonDataKinds.Phone.TYPE, phoneType(phone.getTypes()))
                        .build());
            }
        }
        for (Email email : vcard.getEmails()) {
            if (!TextUtils.isEmpty(email.getValue())) {
                List<EmailType> types = email.getTypes();
                // WORK wins when an e-mail is tagged both WORK and HOME; any other tag set maps to
                // TYPE_OTHER.
                int type = types.contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK
                        : types.contains(EmailType.HOME) ? CommonDataKinds.Email.TYPE_HOME : CommonDataKinds.Email.TYPE_OTHER;
                ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.ADDRESS, email.getValue())
                        .withValue(CommonDataKinds.Email.TYPE, type)
                        .build());
            }
        }
        for (Address address : vcard.getAddresses()) {
            List<AddressType> types = address.getTypes();
            // Same WORK-before-HOME rule as for e-mails.
            int type = types.contains(AddressType.WORK) ? CommonDataKinds.StructuredPostal.TYPE_WORK
                    : types.contains(AddressType.HOME) ? CommonDataKinds.StructuredPostal.TYPE_HOME : CommonDataKinds.StructuredPostal.TYPE_OTHER;
            ops.add(data(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress())
                    .withValue(CommonDataKinds.StructuredPostal.POBOX, address.getPoBox())
                    .withValue(CommonDataKinds.StructuredPostal.CITY, address.getLocality())
                    .withValue(CommonDataKinds.StructuredPostal.REGION, address.getRegion())
                    .withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode())
                    .withValue(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                    .withValue(CommonDataKinds.StructuredPostal.TYPE, type)
                    .build());
        }
        Organization organization = vcard.getOrganization();
        // Only the first organization value is taken as the company and only the first title; a
        // row is added when at least one of the two has text.
        String company = organization == null || organization.getValues().isEmpty() ? null : organization.getValues().get(0);
        String title = vcard.getTitles().isEmpty() ? null : vcard.getTitles().get(0).getValue();
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(title)) {
            ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, company)
                    .withValue(CommonDataKinds.Organization.TITLE, title)
                    .build());
        }
        for (Nickname nickname : vcard.getNicknames()) {
            // A Nickname property can carry several values, and each becomes its own row.
            for (String value : nickname.getValues()) {
                ops.add(data(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Nickname.NAME, value)
                        .build());
            }
        }
        for (Note note : vcard.getNotes()) {
            if (!TextUtils.isEmpty(note.getValue())) {
                ops.add(data(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Note.NOTE, note.getValue())
                        .build());
            }
        }

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (RemoteException | OperationApplicationException | RuntimeException e) {
            log.e(TAG, "cannot insert contact %s: %s", fullName, e);
            return false;
        }
    }

    /**
     * A data row of the raw contact inserted first in the batch.
     */
    private static ContentProviderOperation.Builder data(String mimeType) {
        // The back reference to index 0 fills RAW_CONTACT_ID with the id produced by the raw
        // contact insert, which must therefore stay first in the batch.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Checked in the order fax, mobile, pager, work, home. Examples: CELL with WORK gives
     * TYPE_WORK_MOBILE, FAX alone gives TYPE_FAX_HOME, HOME with PAGER gives TYPE_PAGER, and no
     * known tag gives TYPE_OTHER.
     */
    private static int phoneType(List<TelephoneType> types) {
        boolean work = types.contains(TelephoneType.WORK);
        boolean home = types.contains(TelephoneType.HOME);
        if (types.contains(TelephoneType.FAX)) {
            return work ? CommonDataKinds.Phone.TYPE_FAX_WORK : CommonDataKinds.Phone.TYPE_FAX_HOME;
        }
        if (types.contains(TelephoneType.CELL)) {
            return work ? CommonDataKinds.Phone.TYPE_WORK_MOBILE : CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return CommonDataKinds.Phone.TYPE_PAGER;
        }
        if (work) {
            return CommonDataKinds.Phone.TYPE_WORK;
        }
        if (home) {
            return CommonDataKinds.Phone.TYPE_HOME;
        }
        return CommonDataKinds.Phone.TYPE_OTHER;
    }

    /**
     * Receives each processed contact: its full name and whether it was inserted (false when it
     * was already present or could not be written).
     */
    public interface Callback {
        void onContactProcessed(String fullName, boolean inserted);
    }
}
