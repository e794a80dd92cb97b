package com.vallevel.api;

/**
 * The services of the SDK, as ApiLauncherFactory.getInstance gives them.
 */
public enum ApiInstanceKey {
	/** com.vallevel.api.userdirectory.UserDirectory */
	USER_DIRECTORY,
	/** com.vallevel.api.remoteaccess.RemoteAccess */
	REMOTE_ACCESS,
	/** com.vallevel.api.pushnotification.PushNotification */
	PUSH_NOTIFICATION,
	/** com.vallevel.api.contactsimport.ContactsImport */
	CONTACTS_IMPORT,
	/** com.vallevel.api.sync.launcher.SyncLauncher */
	SYNC
}
