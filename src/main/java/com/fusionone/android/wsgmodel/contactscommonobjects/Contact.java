package com.fusionone.android.wsgmodel.contactscommonobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the contacts cloud as it is sent to the service: names and telephone numbers, and
 * whether it holds changes not yet sent.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String nickname;
	private List<Telephone> telephones = new ArrayList<Telephone>();
	private boolean dirty;

	/** A new, empty contact. */
	public static Contact create() {
		return new Contact();
	}

	/** Marks the contact as holding changes to send, or not. */
	public void markDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTelephones(List<Telephone> telephones) {
		this.telephones = telephones;
	}

	@Override
	public String toString() {
		return "Contact[" + firstName + ", " + nickname + ", " + telephones + (dirty ? ", dirty" : "") + "]";
	}
}
