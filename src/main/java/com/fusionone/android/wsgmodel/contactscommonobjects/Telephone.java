package com.fusionone.android.wsgmodel.contactscommonobjects;

import java.io.Serializable;

/**
 * A telephone number of a contacts-cloud contact, with its kind (a TelephoneTypeEnum name).
 */
public class Telephone implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String type;

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Telephone[" + number + ", " + type + "]";
	}
}
