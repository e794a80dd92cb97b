package com.vallevel.transfer;

/**
 * Contact fields the device's contacts store cannot hold, reported per partially transferred
 * contact.
 */
public enum EPIMFieldType {
	PHOTO,
	GEO,
	SOUND,
	KEY,
	LOGO,
	CATEGORIES,
	RELATED,
	TIMEZONE,
	GENDER,
	MAILER,
	/** A vendor "X-" extension. */
	X_EXTENDED
}
