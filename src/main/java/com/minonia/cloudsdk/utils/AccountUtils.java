package com.minonia.cloudsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.minonia.android.cloudsdk.R;
import com.minonia.util.Log;

/**
 * Registers the SDK account with AccountManager and requests its syncs. Every method builds the
 * Account from the same two string resources, so all of them refer to the same name and type pair.
 */
public class AccountUtils {
	
	protected static final boolean LOCAL_DEBUG = true;
	public static final String TAG = AccountUtils.class.getSimpleName();
	
	private final Context context;
	private final Log mLog;
	
	private static final String LOCAL_ACCOUNT_TYPE = "LOCAL";
    private static final String LOCAL_ACCOUNT_DISPLAY_NAME = "LOCAL";
	
	public AccountUtils(final Context context, final Log log) {
		this.context = context;
		mLog = log;
	}
	
	/**
	 * True only when at least one account of the resource-defined type exists. Any exception
	 * yields false after being logged.
	 */
	public boolean isCloudAccountCreated() {
		boolean lRet = false;
		try {
			// get all accounts of the specified account type of the CloudSDK from the AccountManager
			final AccountManager lAccountManager = AccountManager.get(context);
	        final Account[] lAccounts = lAccountManager.getAccountsByType(context.getResources().getString(R.string.d));
			
	        // true if the account is registered. 
	        lRet = lAccounts.length > 0;
	        
		} catch (final Exception e) {
            if (LOCAL_DEBUG) {
                mLog.e(TAG, "", e);
            }
        }
		
		return lRet;
	}
	
	/**
	 * Adds the account only when none of that type exists yet. Returns false if it already exists,
	 * if AccountManager refuses it, or on any exception, so false does not mean there is no
	 * account.
	 */
	public boolean addAccount() {
		boolean lRet = false;
		try {
			// call only if the account has not been added yet.
			if (!isCloudAccountCreated()) {
				
				// get the account of the CloudSDK and register it with the AccountManager
				final Account lAccount = getAccount();
				final AccountManager lAccountManager = AccountManager.get(context);
				final boolean lAccountRegistered = lAccountManager.addAccountExplicitly(lAccount, null, null);
				
				// if the account has been registered, enable it in the Settings
				if (lAccountRegistered) {
					// Contacts sync is switched on only when this call actually created the
					// account.
					enableSyncInSettings(true);
					lRet = true;
				}
			}
		} catch (final Exception e) {
            if (LOCAL_DEBUG) {
                mLog.e(TAG, "", e);
            }
		}
		
		return lRet;
	}

	public void enableSyncInSettings(final boolean syncEnabled) {
		
		final Account lAccount = new Account(context.getResources().getString(R.string.c), context.getResources().getString(R.string.d));
		if (syncEnabled) {
            updateSyncSettings(lAccount, 1, true);
		} else {
			updateSyncSettings(lAccount, 0, false);
		}
    }

	public void removeCloudAccount() {
		try {
			final AccountManager lAccountManager = AccountManager.get(context);
			lAccountManager.removeAccount(getAccount(), null, null);
		} catch (final Exception ex) {
			if (LOCAL_DEBUG) {
				mLog.e(TAG, "removeCloudAccount :", ex);
			}
		}
	}
	
	/**
	 * The authority is the package name plus a fixed suffix, e.g.
	 * "com.example.app.cloudsdk.vault.sync". Blocks until the requested sync is reported as
	 * started or is no longer pending.
	 */
	public boolean requestSync(final Bundle additionalParams) {
        return requestSync(context.getPackageName() + ".cloudsdk.vault.sync", true, additionalParams);
    }

	/**
	 * The manual and expedited flags are written into the caller's Bundle, which is changed in
	 * place. Returns true only when a sync was requested. All waiting blocks the calling thread.
	 */
	private boolean requestSync(final String authority, final boolean wait, Bundle additionalParams) {
        final boolean lRet = true;
        if (additionalParams == null) {
            additionalParams = new Bundle();
        }
        additionalParams.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        additionalParams.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        final Account account = getAccount();
        if (account != null) {
            if (LOCAL_DEBUG) {
                mLog.d(TAG, "requestSync - sAuthority " + authority + " start requestSync PARAM_EMPTY_SYNC");
            }
            // Wait until no sync runs for the authority; otherwise the isSyncActive check below
            // would skip the request.
            waitRequestSync(account, authority, false);
            if (!ContentResolver.isSyncActive(account, authority)) {
                if (LOCAL_DEBUG) {
                    mLog.d(TAG, "requestSync - requestSync for " + authority);
                }
                ContentResolver.requestSync(account, authority, additionalParams);
                Thread.yield();
                if (wait) {
                    waitRequestSync(account, authority, true);
                    if (LOCAL_DEBUG) {
                        mLog.d(TAG, "requestSync - end of requestSync for " + authority);
                    }
                }
                return lRet;
            }
        }
        return false;
    }

    /**
     * Polls every 250 ms with no timeout. If checkStarted is true, it waits until a sync is
     * active or none is pending any more; if false, until none is active. An interrupt ends the
     * wait, keeps the thread's interrupt status and returns false.
     */
    private boolean waitRequestSync(final Account account, final String authority, final boolean checkStarted) {
        if (LOCAL_DEBUG) {
            mLog.d(TAG, "waitRequestSync - checkStarted " + checkStarted);
        }
        while (checkStarted ? (!ContentResolver.isSyncActive(account, authority) && ContentResolver.isSyncPending(account, authority)) : ContentResolver.isSyncActive(account, authority)) {
            try {
                Thread.sleep(250L);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private Account getAccount() {
        return new Account(context.getResources().getString(R.string.c), context.getResources().getString(R.string.d));
    }

    /**
     * Changes only the Contacts authority. The vault sync authority used by requestSync is left
     * untouched.
     */
    private void updateSyncSettings(final Account account, final int isSyncable, final boolean autoSync) {
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, isSyncable);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, autoSync);

    }
}
