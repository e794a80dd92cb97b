package com.fusionone.android.wsgmodel.contactscommonobjects;

/**
 * Kinds of telephone numbers of a contacts-cloud contact.
 */
public enum TelephoneTypeEnum {
	MOBILE
}
