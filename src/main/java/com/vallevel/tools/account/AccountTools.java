/*
 * Builds the lists of contacts and calendar accounts the app works with. It starts from the
 * Android AccountManager accounts that have a sync adapter for the wanted authority, puts the
 * device's default local account in front, optionally merges account rules read from XML, and
 * reconciles the result with a list kept in a SharedPreferences file. getSyncContactsAccounts
 * drives the full path: loadListContactAccountFromPrefs, then getContactsAccounts
 * (getAuthorityAccountsFromSystem, addLocalAccount, sort, addAccountFromXml), then the prefs merge
 * and retrieveAccountsDataDescriptor. All persisted state lives in one prefs file. That file holds
 * indexed list keys per AccountInPrefs kind plus one stored account each for the local, single and
 * native kinds.
 */
package com.vallevel.tools.account;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.tools.SharedPreferencesManager;
import com.vallevel.tools.account.ContactAccount.AccountInPrefs;
import com.vallevel.tools.account.ContactAccountParserConfig.AccountMode;
import com.vallevel.tools.calendar.CalendarTools;
import com.vallevel.tools.device.DeviceTools;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance state: every method is static, and data persists only through the prefs file
 * named below.
 */
public class AccountTools
{
    private static final String TAG = "AccountTools - ";

    private static final boolean LOCAL_DEBUG = false ;

    /**
     * Single SharedPreferences file for every key in this class; cleanPrefs and
     * saveListContactAccountToPrefsEx with a null list wipe all of it at once.
     */
    private static final String  PREFS_FILE_NAME                    = "accountstoolsprefsfile" ;

    /**
     * Suffixes appended to the string form of the kind, an underscore and a slot index, so slot 2
     * of a kind stores its name under "<kind>_2_name"; slots are read back from 0 upward until one
     * lacks a name or type.
     */
    private static final String  PREFS_SUFIX_NAME                   = "_name";
    private static final String  PREFS_SUFIX_TYPE                   = "_type";
    private static final String  PREFS_SUFIX_SELECTED               = "_selected";
    private static final String  PREFS_SUFIX_ISDEFAULT              = "_isDefault";
    private static final String  PREFS_SUFIX_READONLY               = "_readOnly";
    private static final String  PREFS_SUFIX_FORCE_TO_TARGET        = "_forceToTarget";

    /**
     * Fixed keys for the one stored account of the LOCAL_ACCOUNT kind: the processed flag tells
     * "never stored" apart from "stored with these name and type values".
     */
    private static final String  PREFS_LOCAL_ACCOUNT_PROCESSED      = "defaccountprocessed";
    private static final String  PREFS_LOCAL_ACCOUNT_NAME           = "defaccountname" ;
    private static final String  PREFS_LOCAL_ACCOUNT_TYPE           = "defaccounttype" ;

    /**
     * Same three-key layout as the local account, for the SINGLE_ACCOUNT kind.
     */
    private static final String  PREFS_SINGLE_ACCOUNT_PROCESSED     = "singleaccountprocessed";
    private static final String  PREFS_SINGLE_ACCOUNT_NAME          = "singleaccountname" ;
    private static final String  PREFS_SINGLE_ACCOUNT_TYPE          = "singleaccounttype" ;
    
    /**
     * Same three-key layout again, for the NATIVE_ACCOUNT kind.
     */
    private static final String  PREFS_NATIVE_ACCOUNT_PROCESSED     = "nativeaccountprocessed";
    private static final String  PREFS_NATIVE_ACCOUNT_NAME          = "nativeaccountname" ;
    private static final String  PREFS_NATIVE_ACCOUNT_TYPE          = "nativeaccounttype" ;

    /**
     * Returns the accounts to sync for the given mode and keeps the prefs list in step with the
     * system. On the first run the stored list is empty, so the system list is saved and returned
     * as is. In MULTI_ACCOUNT mode the save flags every non-default entry of that returned list as
     * excluded. On later runs, stored accounts gone from the system are dropped, new system
     * accounts are appended as selected, and copies of the stored accounts not excluded are
     * returned.
     */
    public static List<ContactAccount> getSyncContactsAccounts(Context iCtx, boolean addEmptyAccount, List<ContactAccount> accountsFromXml, AccountMode mode)
    {
        // SINGLE_ACCOUNT and RW_ACCOUNT modes share the SINGLE_ACCOUNT storage, so switching
        // between them reuses the same stored list.
        ContactAccount.AccountInPrefs kind = getAccountInPrefs(mode) ;
        List<ContactAccount> res = new ArrayList<ContactAccount>() ;

        // list of account seen by application
        List<ContactAccount> listFromPrefs = loadListContactAccountFromPrefs(iCtx, kind) ;

        // list/got from system + merged with XML if any
        List<ContactAccount> listFromSystem = getContactsAccounts(iCtx, addEmptyAccount, accountsFromXml, mode);

        // An empty stored list means nothing was saved yet for this kind or the file was cleared.
        if( listFromPrefs == null || listFromPrefs.size() == 0 )
        {
            // Only MULTI_ACCOUNT starts with just the default accounts selected; the other modes
            // start with every account selected.
            saveListContactAccountToPrefsEx(iCtx, listFromSystem, kind, (mode==AccountMode.MULTI_ACCOUNT) ? true : false) ;
            res = listFromSystem ;
        }
        else
        {
            SharedPreferencesManager prefMgr = null ;
            prefMgr = new SharedPreferencesManager(iCtx, PREFS_FILE_NAME);
            int nStartIndex = 0;
            for( ContactAccount pref : listFromPrefs )
            {
                // Membership uses ContactAccount.equals. loadListContactAccountFromPrefs reads
                // slots 0, 1, 2 and so on without gaps, so the position nStartIndex here is the
                // slot index whose keys are removed.
                if( !listFromSystem.contains(pref) )
                {
                    pref.excluded = true ;

                    prefMgr.remove(kind + "_" + nStartIndex + PREFS_SUFIX_NAME);
                    prefMgr.remove(kind + "_" + nStartIndex + PREFS_SUFIX_TYPE);
                    prefMgr.remove(kind + "_" + nStartIndex + PREFS_SUFIX_SELECTED);
                    prefMgr.remove(kind + "_" + nStartIndex + PREFS_SUFIX_ISDEFAULT);
                    prefMgr.remove(kind + "_" + nStartIndex + PREFS_SUFIX_READONLY);
                    prefMgr.remove(kind + "_" + nStartIndex + PREFS_SUFIX_FORCE_TO_TARGET);
                    prefMgr.commit() ;
                }
                nStartIndex++;
            }
            /*
             * now let's parse SYSTEM list to see if there are new accounts defined in
             * last settings update. If so, just force them into our pref file
             */
            nStartIndex = listFromPrefs.size() - 1;
            for(ContactAccount systemAccount : listFromSystem)
            {
                // listFromPrefs grows as accounts are appended, so an account listed twice by the
                // system is stored only once.
                if( !listFromPrefs.contains(systemAccount) )
                {
                    if( listFromPrefs.add(systemAccount) )
                    {
                        // The slot index advances only when the account was actually appended,
                        // keeping list positions and stored slots aligned.
                        nStartIndex++;
                        prefMgr.putString(kind + "_" + nStartIndex + PREFS_SUFIX_NAME, systemAccount.name);
                        prefMgr.putString(kind + "_" + nStartIndex + PREFS_SUFIX_TYPE, systemAccount.type);
                        prefMgr.putBoolean(kind + "_" + nStartIndex + PREFS_SUFIX_ISDEFAULT, systemAccount.isDefault);
                        prefMgr.putBoolean(kind + "_" + nStartIndex + PREFS_SUFIX_READONLY, systemAccount.readOnly);
                        prefMgr.putInt(kind + "_" + nStartIndex + PREFS_SUFIX_FORCE_TO_TARGET, systemAccount.forcetotarget);
                        // Newly seen system accounts are stored as selected in every mode, unlike
                        // the first-run save.
                        prefMgr.putBoolean(kind + "_" + nStartIndex + PREFS_SUFIX_SELECTED, true);
                        prefMgr.commit() ;
                    }
                    else
                    {
                        Log.e(CoreConfig.logTag, TAG + "getSyncContactsAccounts, failed to add contactAccount.name " +
                                systemAccount.name + " contactAccount.type " + systemAccount.type) ;
                    }
                }
            }
            res.clear() ;
            /*
             * copy selected prefs to final result
             */
            for (ContactAccount pref : listFromPrefs)
            {
                // Excluded here covers both stored entries that were not selected and entries just
                // found missing from the system; copies are returned through the copy constructor.
                if( pref.excluded == false )
                {
                    ContactAccount tmp = new ContactAccount(pref) ;
                    if(!res.add(tmp))
                    {
                        Log.e(CoreConfig.logTag, TAG + "getSyncContactsAccounts, add to remove contactAccount.name " + pref.name + " contactAccount.type " + tmp.type) ;
                    }
                }
            }
        }
        // Drops entries whose type is empty and fills the data descriptor of the rest, in place on
        // res.
        retrieveAccountsDataDescriptor(res);
        return res ;
    }

    /**
     * Returns the system accounts with the local account, an empty placeholder and the sorted
     * order of getContactsAccounts. No XML list is passed, so the mode plays no part and the prefs
     * list is neither read nor written.
     */
    public static ContactAccount[] getOrderedAccounts(Context iCtx)
    {
        List<ContactAccount> res = new ArrayList<ContactAccount>(5);
        List<ContactAccount> contactsAccounts = getContactsAccounts(iCtx, true, null, AccountMode.RW_ACCOUNT);
        ContactAccount[] resArr = new ContactAccount[contactsAccounts.size()];
        contactsAccounts.toArray(resArr);
        return resArr;
    }

    /**
     * Builds the current account list without touching the stored list; only the local account
     * cache may be written, by addLocalAccount. The local account and the placeholder are inserted
     * at the front before sorting, so their final place depends on sAccountComparator. XML-matched
     * accounts are then prepended after the sort by addAccountFromXml, so they come first.
     */
    public static List<ContactAccount> getContactsAccounts(Context iCtx, boolean addEmptyAccount, List<ContactAccount> accountsFromXml, AccountMode mode)
    {
        List<ContactAccount> listContactAccount = getContactAccountsFromSystem(iCtx);

        addLocalAccount(iCtx, listContactAccount);

        if (addEmptyAccount)
        {
            // The placeholder has a non-empty type, so retrieveAccountsDataDescriptor keeps it
            // when the list later passes through there.
            listContactAccount.add(0, new ContactAccount(iCtx, "emptyaccountname", "emptyaccounttype", false)) ;
        }

        Collections.sort(listContactAccount, ContactAccount.sAccountComparator) ;

        if (accountsFromXml != null && accountsFromXml.size() > 0)
        {
            addAccountFromXml(iCtx, listContactAccount, accountsFromXml, true, mode);
        }
        return listContactAccount;
    }

    /**
     * Puts the device's default local account at the head of the list and flags it as default. The
     * account comes from the prefs cache; when nothing is cached, or the cached value is empty, it
     * is probed again with identifyLocalAccount. Only a non-empty probe result is cached, so an
     * empty result is probed again on the next call.
     */
    private static void addLocalAccount(Context iCtx, List<ContactAccount> listContactAccount)
    {
        ContactAccount local = loadContactAccountFromPrefs(iCtx, AccountInPrefs.LOCAL_ACCOUNT);
        // && binds tighter than ||, so this reads as "nothing cached, or cached but empty".
        if (local == null || local != null && local.isEmpty())
        {
            local = AccountTools.identifyLocalAccount(iCtx);
            if (local != null && !local.isEmpty())
            {
                saveContactAccountToPrefs(iCtx, local, AccountInPrefs.LOCAL_ACCOUNT);
            }
        }
        if (local != null && !local.isEmpty())
        {
            Iterator<ContactAccount> iterator = listContactAccount.iterator() ;
            while (iterator.hasNext())
            {
                // Removes the system copy equal to the local account, so it does not appear twice
                // once the local account is put at index 0.
                if( iterator.next().equals(local) )
                {
                    iterator.remove() ;
                    break ;
                }
            }
            listContactAccount.add(0, local);
            // The flag is set on the same object just inserted, so the list entry carries it.
            local.isDefault = true ;
        }
    }

    public static List<ContactAccount> getContactAccountsFromSystem(Context context)
    {
        return getAuthorityAccountsFromSystem(context, ContactsContract.AUTHORITY);
    }

    public static List<ContactAccount> getCalendarAccountsFromSystem(Context context)
    {        
        return getAuthorityAccountsFromSystem(context, CalendarTools.calendarAuthority);
    }
    
    /**
     * Lists accounts that have a sync adapter for the given authority. Adapters are filtered by
     * authority, ignoring case, and then each AccountManager account is matched by exact account
     * type. Any exception is logged and the list collected so far is returned, which may be
     * partial or empty.
     */
    private static List<ContactAccount> getAuthorityAccountsFromSystem(Context context, String authority) {
        
        List<ContactAccount> list = new ArrayList<ContactAccount>();
        android.accounts.Account[] accounts = null;
        try
        {
            AccountManager mgr = AccountManager.get(context);
            accounts = mgr.getAccounts() ;

            SyncAdapterType[] syncAdapters = ContentResolver.getSyncAdapterTypes() ;
            List<SyncAdapterType> authorityAdapters = new ArrayList<SyncAdapterType>() ;
            for (SyncAdapterType tmp : syncAdapters)
            {
                if( authority.equalsIgnoreCase(tmp.authority) )
                {
                    authorityAdapters.add(tmp) ;
                }
            }
            
            for( android.accounts.Account account : accounts )
            {
                // The break after the first matching adapter yields at most one entry per account,
                // even when several adapters share its type.
                for (SyncAdapterType type : authorityAdapters )
                {
                    if( type.accountType.equals(account.type) )
                    {
                        // An adapter that cannot upload makes the account read-only: an account
                        // whose matching adapter has supportsUploading() false gets readOnly true.
                        boolean readOnly = type.supportsUploading() ? false : true ;
                        list.add( new ContactAccount(context, account.name, account.type, readOnly ) );
                        break ;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(CoreConfig.logTag, TAG + "getAuthorityAccountsFromSystem: Exception ", e);
        }
        return list;
    }    

    /**
     * Edits listAccount in place from the XML account rules, taken in XML order. A null entry is
     * skipped, and an excluded one is removed when removeExcludedAccount is set. A blank or "*"
     * name is a wildcard for its type; any other entry must pass checkAccountIsValid and match the
     * device brand and model when it names a manufacturer. Matched accounts move into
     * listAccountsToAdd as copies and are finally placed ahead of the rest.
     */
    public static void addAccountFromXml(Context iCtx, List<ContactAccount> listAccount, List<ContactAccount> listAccountFromXml, boolean removeExcludedAccount, AccountMode mode)
    {
        List<ContactAccount> listAccountsToAdd = new ArrayList<ContactAccount>();
        if (listAccount != null )
        if( listAccountFromXml != null )
        {
            // Both values pass through DeviceTools.normalizeKeyPart before being compared,
            // ignoring case, with the XML _manufacturer and _model.
            String brand = DeviceTools.normalizeKeyPart(DeviceTools.getDeviceBrand(iCtx));
            String model = DeviceTools.normalizeKeyPart(DeviceTools.getModel());

            if (listAccountFromXml.size() > 0)
            {
                ContactAccount account, newAccount;
                for (ContactAccount contactAccount : listAccountFromXml)
                {
                    if (contactAccount == null)
                    {
                        continue;
                    }
                    else if (removeExcludedAccount && contactAccount.excluded)
                    {
                        removeAccountWithNameAndType(listAccount, contactAccount);
                        continue;
                    }
                    else if (TextUtils.isEmpty(contactAccount.name)
                            || contactAccount.name != null && contactAccount.name.equals("*"))
                    {
                        // Drains every account of the wildcard type from listAccount, ignoring
                        // case. For example, system accounts a and b of type T with XML {name "*",
                        // type T} give two copies of the XML entry named a and b, and neither
                        // stays in listAccount.
                        while ( (account = getAndRemoveAccountForType( listAccount, contactAccount.type)) != null )
                        {
                            newAccount = new ContactAccount(contactAccount);
                            newAccount.name = account.name;
                            addAccountWithNameAndType(listAccountsToAdd, newAccount);
                        }
                        continue;
                    }
                    else if (!checkAccountIsValid(iCtx, listAccount, contactAccount))
                    {
                        continue;
                    }
                   
                    if( !TextUtils.isEmpty(contactAccount._manufacturer))
                    {
                        if (contactAccount._manufacturer.equalsIgnoreCase(brand))
                        {
                            // An empty model in XML matches every model of the named brand.
                            if (TextUtils.isEmpty(contactAccount._model) || contactAccount._model.equalsIgnoreCase(model))
                            {
                                removeAccountWithNameAndType(listAccount, contactAccount);
                                // Removal uses name and type without case, and the add keeps the
                                // first entry with that name and type, so a repeated XML entry has
                                // no effect.
                                addAccountWithNameAndType(listAccountsToAdd, contactAccount);
                            }
                        }
                    }
                    else // its a regular account, always add
                    {
                        removeAccountWithNameAndType(listAccount, contactAccount);
                        addAccountWithNameAndType(listAccountsToAdd, contactAccount);
                    }

                }
            }
            else
            {
                Log.i(CoreConfig.logTag, TAG + "addAccountFromXml: no accounts found in XML.");
            }
            // In MULTI_ACCOUNT mode only XML-derived accounts remain, and those not flagged
            // default become read-only. The flags change on the copies in listAccountsToAdd, not
            // on the caller's XML list.
            if (mode == AccountMode.MULTI_ACCOUNT)
            {
                listAccount.clear();
                setMultiAccountReadOnly(listAccountsToAdd);
            }
            // Final order is XML-derived accounts first, then the others. For example, listAccount
            // [L, G1, G2] with a plain XML entry for G1 leaves [L, G2] after the loop and ends as
            // [G1, L, G2].
            if (listAccountsToAdd.size() > 0)
            {
                List<ContactAccount> listAccountsNotIncludedInXml = new ArrayList<ContactAccount>();
                for (ContactAccount contactAccount : listAccount)
                {
                  if (contactAccount != null && !isAccountExist(listAccountsToAdd, contactAccount))
                  {
                    listAccountsNotIncludedInXml.add(contactAccount);
                  }
                }
                if (!listAccountsNotIncludedInXml.isEmpty())
                {
                  listAccount.clear();
                  listAccount.addAll(0, listAccountsNotIncludedInXml);
                }
            	listAccount.addAll(0, listAccountsToAdd);
            }
        }
    }

    /**
     * Linear search by ContactAccount.equals; a null account gives false without scanning.
     */
    private static boolean isAccountExist(List<ContactAccount> listAccount, ContactAccount account)
    {
      boolean ret = false;

      if (account != null)
      {
        for (ContactAccount aunt : listAccount)
        {
          if (account.equals(aunt))
          {
            ret = true;
            break;
          }
        }
      }
      return ret;
    }
    
    /**
     * Decides whether an XML account may be used. A null or empty account, or a null list, gives
     * false. An account flagged force-to-target gives true without further checks, and so does one
     * already in accountList by equals. Otherwise every account name and type pair in the contacts
     * settings table is added to accountList and the search repeats, so the caller's list grows as
     * a side effect.
     */
    private static boolean checkAccountIsValid(Context iCtx, List<ContactAccount> accountList, ContactAccount contactAccount)
    {
        boolean bIsValid = false;

        final String where = null;
        final String[] selectionArgs = null;
        final String sortOrder = null;
        Uri uri = null;

        if ((contactAccount == null || contactAccount.isEmpty()) || accountList == null)
        {
            Log.w(CoreConfig.logTag, TAG + "checkAccountIsValid: Invalid account");
              return bIsValid;
        }

        if (contactAccount.isForceToTarget())
        {
            Log.w(CoreConfig.logTag, TAG + "checkAccountIsValid: forcetouse " + contactAccount.type);
            return true ;
        }
        else
        {
            for (int i = 0; i < accountList.size(); i++)
            {
                if (contactAccount.equals(accountList.get(i)))
                {
                    return true ;
                }
            }
        }
        Cursor c = null;
        try
        {

           uri = ContactsContract.Settings.CONTENT_URI;
           if( CoreConfig.debugEnabled )
           {
                   SqlTools.trace(TAG, "exist query uri=" + uri, StackTools.currentStack()) ;
           }
           c = iCtx.getContentResolver().query(uri,
                   new String[] { ContactsContract.Settings.ACCOUNT_NAME, ContactsContract.Settings.ACCOUNT_TYPE }
                   , where, selectionArgs, sortOrder);

            // Rows are read only when the cursor exists and holds at least one row. A query
            // failure is logged and falls through to the second search over the unchanged list.
            if (c != null && c.getCount() > 0 && c.moveToFirst())
            {
                do
                {
                    String accountName = c.getString(0);
                    String accountType = c.getString(1);
                    
                    ContactAccount cAccount = new ContactAccount(iCtx, accountName, accountType);
                    addAccountWithNameAndType(accountList, cAccount);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception e)
        {
            Log.e(CoreConfig.logTag, TAG + "checkAccountIsValid: Exception while querying Contacts settings", e);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        // Repeats the search now that the settings accounts are in accountList.
        for (int i = 0; i < accountList.size(); i++)
        {
            if (contactAccount.equals(accountList.get(i)))
            {
                return true;
            }
        }
        return bIsValid;
    }

    /**
     * Removes and returns the first account whose type matches, ignoring case, or null when none
     * does or the list is null. Callers loop on it to take every account of a type.
     */
    private static final ContactAccount getAndRemoveAccountForType(List<ContactAccount> listAccount, String type)
    {
        if (listAccount != null)
        {
            for( int i = 0 ; i < listAccount.size() ; i++ )
            {
              if (listAccount.get(i).type.equalsIgnoreCase(type))
              {
                    return listAccount.remove(i);
              }
            }
        }
        return null;
    }

    /**
     * Appends a copy only when no entry has the same name and type, ignoring case; an existing
     * entry is kept unchanged, so the first one added wins.
     */
    private static void addAccountWithNameAndType(List<ContactAccount> listAccount, ContactAccount account)
    {
        for (ContactAccount tmp : listAccount )
        {
            if (tmp.name.equalsIgnoreCase(account.name) && tmp.type.equalsIgnoreCase(account.type))
            {
                return ;
            }
        }
        listAccount.add(new ContactAccount(account)) ;
    }

    /**
     * Removes only the first match, ignoring case. The break also keeps the for-each from stepping
     * on after a removal, which would throw ConcurrentModificationException.
     */
    private static void removeAccountWithNameAndType(List<ContactAccount> listAccount, ContactAccount account)
    {
        for (ContactAccount tmp : listAccount)
        {
            if (tmp.name.equalsIgnoreCase(account.name) && tmp.type.equalsIgnoreCase(account.type))
            {
                listAccount.remove(tmp);
                break;
            }
        }
    }

    /**
     * The id is ContactAccount.hashCode(), so it changes whenever the fields that method uses
     * change.
     */
    public static int getAccountLocalId(ContactAccount contactAccount)
    {
        
        int ret = contactAccount.hashCode();
        
        return ret;
    }

    /**
     * Finds the account whose hashCode id equals localId, or returns null for a null or empty list
     * or no match. The int id is widened to long for the comparison, and localId must not be null
     * because the comparison unboxes it.
     */
    public static ContactAccount getClientIdAccount(List<ContactAccount> contactAccountList, Long localId)
    {
        if (contactAccountList == null || contactAccountList.size() <= 0)
        {
            return null;
        }
        for (ContactAccount contactAccount : contactAccountList)
        {
            int hash = getAccountLocalId(contactAccount);
            if (hash == localId)
            {
                return contactAccount;
            }
        }
        return null;
    }

    /**
     * Finds which account the contacts provider gives a raw contact saved with no account. A
     * temporary raw contact is inserted, its assigned account name and type are read back, and the
     * contact is then deleted in the finally block, even when the query fails. Any exception
     * leaves the result null or as far as it got, with only info-level logs.
     */
    public static ContactAccount identifyLocalAccount(Context iCtx)
    {
        ContactAccount localAccount = null;

        final Uri insertUri = ContactsContract.RawContacts.CONTENT_URI;
        final String[] projection = { ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME };

        // a temporary raw contact without account reveals the account the provider assigns by default
        ContentValues values = new ContentValues(2);
        values.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        values.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);

        try
        {
            Uri id = iCtx.getContentResolver().insert(insertUri, values);
            Cursor c = null;
            try
            {
                c = iCtx.getContentResolver().query(id, projection, null, null, null);
                if (c != null && c.moveToFirst())
                {
                    localAccount =
                            new ContactAccount(iCtx, c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)),
                                    c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)), false) ;
                }
            }
             catch (Exception ex)
             {
                 Log.i(CoreConfig.logTag, TAG + "identifyLocalAccount: exception during identifyLocalAccount query", ex);
             }
             finally
             {
                 if (c != null)
                 {
                     c.close();
                 }
                 try
                 {
                     iCtx.getContentResolver().delete(id, null, null);
                 }
                 catch (Exception ex)
                 {
                     Log.i(CoreConfig.logTag, TAG + "identifyLocalAccount: exception during identifyLocalAccount delete", ex);
                 }
             }
        }
        catch (Exception ex)
        {
            Log.i(CoreConfig.logTag, TAG + "identifyLocalAccount: exception during identifyLocalAccount insert", ex);
        }
        // A provider default of the Google account type is not kept: its name and type are set to
        // null in the returned object.
        if( localAccount != null && !localAccount.isEmpty() && localAccount.type.equals("com.google") )
        {
            localAccount.name=null ;
            localAccount.type=null ;
        }
        return localAccount;
    }

    /**
     * Filters in place and fills each kept entry's descriptor. The index advances only when an
     * entry is kept, because remove shifts later entries down: with [A with empty type, B], A is
     * removed at 0 and B, now at 0, is handled next.
     */
    public static void retrieveAccountsDataDescriptor(List<ContactAccount> res)
    {
        for (int i = 0; i < res.size(); )
        {
            if (TextUtils.isEmpty(res.get(i).type))
            {
                res.remove(i);
            }
            else
            {
                res.get(i).setFullDataDescriptor();
                i++;
            }
        }
    }

    /**
     * Reads the one stored account for the local, single or native kind; any other kind, such as
     * MULTI_ACCOUNT, is logged and gives null. Null means never stored. Once the processed flag is
     * set, an account is built from the stored name and type, even when they are null.
     */
    public static ContactAccount loadContactAccountFromPrefs(Context iCtx, AccountInPrefs kind)
    {
        String prefProcessed = null, prefName = null, prefType = null;
        boolean bProcessed = false;
        String name = null, type = null;

        SharedPreferencesManager prefMgr = null;

        ContactAccount res = null;

        prefMgr = new SharedPreferencesManager(iCtx, PREFS_FILE_NAME);
        switch (kind)
        {
            case LOCAL_ACCOUNT:
                prefProcessed = PREFS_LOCAL_ACCOUNT_PROCESSED;
                prefName=PREFS_LOCAL_ACCOUNT_NAME;
                prefType=PREFS_LOCAL_ACCOUNT_TYPE;
                break;
            case SINGLE_ACCOUNT:
                prefProcessed = PREFS_SINGLE_ACCOUNT_PROCESSED;
                prefName=PREFS_SINGLE_ACCOUNT_NAME;
                prefType=PREFS_SINGLE_ACCOUNT_TYPE;
                break;
            case NATIVE_ACCOUNT:
                prefProcessed = PREFS_NATIVE_ACCOUNT_PROCESSED;
                prefName=PREFS_NATIVE_ACCOUNT_NAME;
                prefType=PREFS_NATIVE_ACCOUNT_TYPE;
                break;
            default:
                Log.e(CoreConfig.logTag, TAG + "loadContactAccountFromPrefs: unknown kind " + kind);
                return res;
        }

        // The processed flag defaults to false, so a missing key reads as "never stored".
        bProcessed = prefMgr.getBoolean(prefProcessed, false);
        if( bProcessed )
        {
            name = prefMgr.getString(prefName, null);
            type = prefMgr.getString(prefType, null);
            res = new ContactAccount(iCtx, name, type, false);
        }
        return res;
    }

    /**
     * Writes the one stored account for the local, single or native kind; any other kind is logged
     * and nothing is written. A null account writes processed as false, so the next load returns
     * null again.
     */
    public static void saveContactAccountToPrefs(Context iCtx, ContactAccount contactAccount, ContactAccount.AccountInPrefs kind)
    {
        String prefProcessed = null, prefName = null, prefType = null;
        boolean bProcessed = false;
        String name = null, type = null;

        SharedPreferencesManager prefMgr = null;

        prefMgr = new SharedPreferencesManager(iCtx, PREFS_FILE_NAME);
        switch (kind)
        {
            case LOCAL_ACCOUNT:
                prefProcessed = PREFS_LOCAL_ACCOUNT_PROCESSED;
                prefName=PREFS_LOCAL_ACCOUNT_NAME;
                prefType=PREFS_LOCAL_ACCOUNT_TYPE;
                break;
            case SINGLE_ACCOUNT:
                prefProcessed = PREFS_SINGLE_ACCOUNT_PROCESSED;
                prefName=PREFS_SINGLE_ACCOUNT_NAME;
                prefType=PREFS_SINGLE_ACCOUNT_TYPE;
                break;
            case NATIVE_ACCOUNT:
                prefProcessed = PREFS_NATIVE_ACCOUNT_PROCESSED;
                prefName=PREFS_NATIVE_ACCOUNT_NAME;
                prefType=PREFS_NATIVE_ACCOUNT_TYPE;
                break;
            default:
                Log.e(CoreConfig.logTag, TAG + "saveContactAccountToPrefs: unknown kind " + kind);
                return;
        }

        bProcessed = (contactAccount != null);
        if( bProcessed )
        {
            name = contactAccount.name;
            type = contactAccount.type;
        }

        prefMgr.putBoolean(prefProcessed, bProcessed);
        prefMgr.putString(prefName, name);
        prefMgr.putString(prefType, type);
        prefMgr.commit();
    }

    /**
     * Reads slots 0, 1, 2 and so on, stopping at the first slot without both a name and a type.
     * The stored flags are restored with these defaults: isDefault false, readOnly false,
     * forcetotarget -1. A missing selected key counts as not selected, so the account is excluded.
     */
    private static List<ContactAccount> loadListContactAccountFromPrefs(Context iCtx, AccountInPrefs kind)
    {
        SharedPreferencesManager prefMgr = null;

        prefMgr = new SharedPreferencesManager(iCtx, PREFS_FILE_NAME);
        List<ContactAccount> res = new ArrayList<ContactAccount>() ;

        int index = 0;
        String name = null, type = null ;

        ContactAccount contactAccount;
        do
        {
            name = prefMgr.getString(kind + "_" + index + PREFS_SUFIX_NAME, null) ;
            if( !TextUtils.isEmpty(name) )
            {
                type = prefMgr.getString(kind + "_" + index + PREFS_SUFIX_TYPE, null) ;
                if( !TextUtils.isEmpty(type) )
                {
                    contactAccount = new ContactAccount(iCtx, name, type, false);
                    contactAccount.isDefault = prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_ISDEFAULT, false);
                    contactAccount.forcetotarget = prefMgr.getInt(kind + "_" + index + PREFS_SUFIX_FORCE_TO_TARGET, -1);
                    contactAccount.readOnly = prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_READONLY, false);
                    contactAccount.excluded = !prefMgr.getBoolean(kind + "_" + index + PREFS_SUFIX_SELECTED, false);
                    res.add(contactAccount) ;
                }
            }
            index++;
        }
        while (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type)) ;

        return res;
    }

    /**
     * Stores the given list into the indexed slots of a kind. First every contiguous stored slot
     * is reset to unselected with default flags, keeping its name and type, which leaves index at
     * the stored count. Each account then reuses the slot with its exact name and type, or is
     * appended at index. For example, stored slots 0:A and 1:B with list [B, C] put B in slot 1
     * and C in slot 2, and leave A unselected.
     */
    protected static void saveListContactAccountToPrefsEx(Context iCtx, List<ContactAccount> list, AccountInPrefs kind, boolean onlyDefaultSelected)
    {
        SharedPreferencesManager prefMgr = null;

        prefMgr = new SharedPreferencesManager(iCtx, PREFS_FILE_NAME);
        if( list != null )
        {
            int index = 0;
            String type = null ;
            
            /* first explicitly reset to 'not selected' (exclude) values for all
             */
            do
            {
                type = prefMgr.getString(kind + "_" + index + PREFS_SUFIX_TYPE, null) ;
                if( !TextUtils.isEmpty(type) )
                {
                    prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_SELECTED,      false);
                    prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_ISDEFAULT,     false);
                    prefMgr.putInt(kind     + "_" + index + PREFS_SUFIX_FORCE_TO_TARGET,      -1);
                    prefMgr.putBoolean(kind + "_" + index + PREFS_SUFIX_READONLY,      false);
                    index++ ;
                }
            }
            while (!TextUtils.isEmpty(type)) ;
            prefMgr.commit() ;

            /* now just save received list into preference
             * - identifying and preventing duplicates
             */
            for (ContactAccount contactAccount : list)
            {
                if( contactAccount==null ) continue ;

                int foundIndex = findIndex(kind, index, contactAccount.name, contactAccount.type, prefMgr) ;
                if( foundIndex == -1 )
                {
                    foundIndex = index ;
                    index++;
                }

                prefMgr.putString( kind + "_" + foundIndex + PREFS_SUFIX_NAME,          contactAccount.name     );
                prefMgr.putString( kind + "_" + foundIndex + PREFS_SUFIX_TYPE,          contactAccount.type     );
                prefMgr.putBoolean(kind + "_" + foundIndex + PREFS_SUFIX_ISDEFAULT,     contactAccount.isDefault);
                prefMgr.putInt(kind     + "_" + foundIndex + PREFS_SUFIX_FORCE_TO_TARGET,      contactAccount.forcetotarget);
                prefMgr.putBoolean(kind + "_" + foundIndex + PREFS_SUFIX_READONLY,      contactAccount.readOnly);

                // In this mode only default accounts are selected, and the caller's non-default
                // objects are also flagged excluded.
                if (onlyDefaultSelected)
                {
                    if (contactAccount.isDefault)
                    {
                        prefMgr.putBoolean(kind + "_" + foundIndex + PREFS_SUFIX_SELECTED, true);
                    }
                    else
                    {
                        prefMgr.putBoolean(kind + "_" + foundIndex + PREFS_SUFIX_SELECTED, false);
                        contactAccount.excluded = true;
                    }
                }
                else
                {
                    prefMgr.putBoolean( kind + "_" + foundIndex + PREFS_SUFIX_SELECTED, true ) ;
                }
            }
            prefMgr.commit();
        }
        else
        {
            // A null list clears the whole file, including the stored local, single and native
            // accounts and every other kind's list.
            prefMgr.clear();
            prefMgr.commit();
        }
    }

    /**
     * Stores every account in the list as selected.
     */
    public static void saveListContactAccountToPrefs(Context iCtx, List<ContactAccount> list, AccountInPrefs kind)
    {
        saveListContactAccountToPrefsEx( iCtx, list, kind, false );
    }

    /**
     * Returns the first slot below len whose stored name and type equal the given ones exactly,
     * case included, unlike the case-blind list helpers. Missing keys read as "". Slot 0 is
     * checked even when len is 0. An empty name or a null prefMgr gives -1.
     */
    private static int findIndex(ContactAccount.AccountInPrefs kind, int len, String name, String type, SharedPreferencesManager prefMgr)
    {
        int res = -1 ;

        int prefIndex = 0 ;

        String tmpName =null, tmpType = null;

        if( prefMgr != null && !TextUtils.isEmpty(name) )
        {
            // index 0 is always checked, even when len is 0
            do
            {
                tmpName = prefMgr.getString(kind + "_" + prefIndex + PREFS_SUFIX_NAME, "");
                tmpType = prefMgr.getString(kind + "_" + prefIndex + PREFS_SUFIX_TYPE, "");

                if( name.compareTo(tmpName)==0 && type.compareTo(tmpType)==0 )
                {
                    res = prefIndex ;
                    break ;
                }
            }
            while( ++prefIndex<len ) ;
        }
        return res ;
    }

    /**
     * Removes every key in the file: all stored lists and the local, single and native accounts,
     * so the next calls probe and save again.
     */
    public static void cleanPrefs(Context iCtx)
    {
        SharedPreferencesManager prefMgr = null;
        prefMgr = new SharedPreferencesManager(iCtx, PREFS_FILE_NAME);
        prefMgr.clear();
        prefMgr.commit();
    }

    /**
     * Maps the mode to its storage kind: SINGLE_ACCOUNT and RW_ACCOUNT go to SINGLE_ACCOUNT, and
     * MULTI_ACCOUNT or any other mode goes to MULTI_ACCOUNT.
     */
    private static AccountInPrefs getAccountInPrefs(AccountMode accountMode)
    {
        AccountInPrefs res = AccountInPrefs.MULTI_ACCOUNT;
        switch (accountMode)
        {
            case SINGLE_ACCOUNT:
                res = AccountInPrefs.SINGLE_ACCOUNT;
                break;
            case MULTI_ACCOUNT:
                res = AccountInPrefs.MULTI_ACCOUNT;
                break;
            case RW_ACCOUNT:
                res = AccountInPrefs.SINGLE_ACCOUNT;
                break;
            default:
                res = AccountInPrefs.MULTI_ACCOUNT;                
                break;
        }
        return res;
    }

    /**
     * In MULTI_ACCOUNT mode only accounts flagged default stay writable, and the rest become
     * read-only; null entries and a null or empty list are skipped.
     */
    private static void setMultiAccountReadOnly(List<ContactAccount> listAccountsToAdd)
    {
        if (listAccountsToAdd != null )
        if( listAccountsToAdd.size() > 0 )
        {
            for (ContactAccount contactAccount : listAccountsToAdd)
            {
                if (contactAccount != null)
                {
                    if (!contactAccount.isDefault)
                    {
                        contactAccount.readOnly = true;
                    }
                    else
                    {
                        contactAccount.readOnly = false;
                    }
                }
            }
        }
    }
}
