package com.minonia.p2p.callbacks;

/**
 * What the server offers for /getContactsCards: the number of contacts, how many were selected
 * and the vCard file holding them.
 */
public class GetContactsInfo {
	private final int count;
	private final int selected;
	private final String vCard;

	public GetContactsInfo(int count, int selected, String vCard) {
		this.count = count;
		this.selected = selected;
		this.vCard = vCard;
	}

	public final int getCount() {
		return count;
	}

	public final int getSelected() {
		return selected;
	}

	/**
	 * The path of the vCard file.
	 */
	public final String getVCard() {
		return vCard;
	}
}
