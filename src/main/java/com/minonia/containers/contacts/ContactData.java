package com.minonia.containers.contacts;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Holds one contact's fields. Only phone, email and fullName are normalized when set; every other
 * field is stored exactly as given.
 */
public class ContactData {

	private String phone;
	private String email;
	private boolean enabled;
	private String fullName;
	private String firstName;
	private String lastName;
	
	private String organization;	
	private String title;
	private String note;
	private String address;
	private String city;
	private String region;
	
	private boolean favorite;
	private List<String> categories;
	private List<PhoneData> phoneList;
	private List<EmailData> emailList;
	
	private SendDataType sendDataType;
	
	private String source;
	
	/**
	 * @return the region
	 */
	public final String getRegion() {
		return region;
	}
	/**
	 * @param region the region to set
	 */
	public final void setRegion(String region) {
		this.region = region;
	}
	/**
	 * @return the city
	 */
	public final String getCity() {
		return city;
	}
	/**
	 * @param city the city to set
	 */
	public final void setCity(String city) {
		this.city = city;
	}
	/**
	 * @return the address
	 */
	public final String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public final void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the organization
	 */
	public final String getOrganization() {
		return organization;
	}
	/**
	 * @param organization the organization to set
	 */
	public final void setOrganization(String organization) {
		this.organization = organization;
	}
	/**
	 * @return the favorite
	 */
	public final boolean isFavorite() {
		return favorite;
	}
	/**
	 * @param favorite the favorite to set
	 */
	public final void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	/**
	 * @return the note
	 */
	public final String getNote() {
		return note;
	}
	/**
	 * @param note the note to set
	 */
	public final void setNote(String note) {
		this.note = note;
	}
	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the categories
	 */
	public final String[] getCategories() {
		// Returns a new array rather than the list itself. It is null when categories is null or
		// empty and is never an empty array, so callers must check for null.
		if (categories != null && !categories.isEmpty()) {
			String[] returnCategories = new String[categories.size()];
			categories.toArray(returnCategories);
			return returnCategories;
		} else {
			return null;
		}
	}
	/**
	 * @return the source
	 */
	public final String getSource() {
		return source;
	}
	/**
	 * @return the phoneList
	 */
	public final List<PhoneData> getPhoneList() {
		return phoneList;
	}
	/**
	 * @param phoneList the phoneList to set
	 */
	public final void setPhoneList(List<PhoneData> phoneList) {
		this.phoneList = phoneList;
	}
	/**
	 * @return the emailList
	 */
	public final List<EmailData> getEmailList() {
		return emailList;
	}
	/**
	 * @param emailList the emailList to set
	 */
	public final void setEmailList(List<EmailData> emailList) {
		this.emailList = emailList;
	}
	/**
	 * @param categories the categories to set
	 */
	public final void setCategories(List<String> categories) {
		this.categories = categories;
	}
	
	/**
	 * @param source the source to set
	 */
	public final void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return the enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled whether the contact is enabled
	 */
	public final void enable(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * @return the sendDataType
	 */
	public final SendDataType getSendDataType() {
		return sendDataType;
	}
	/**
	 * @param sendDataType the sendDataType to set
	 */
	public final void setSendDataType(SendDataType sendDataType) {
		this.sendDataType = sendDataType;
	}
	/**
	 * Gets the full name or if not set first name + last
	 */
	public final String getDisplayName() {
		// Precedence: fullName, then "first last", then whichever single part is non-empty, then
		// null. fullName is checked only for null, so an empty fullName is returned as is. For
		// example, "Ann" and "Lee" give "Ann Lee".
		if (fullName != null) {
			return fullName;
		} else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
			return firstName + " " + lastName;
		} else if (!TextUtils.isEmpty(firstName)) {
			return firstName;
		} else if (!TextUtils.isEmpty(lastName)) {
			return lastName;
		}
		return null;
	}
	/**
	 * @param fullName the fullName to set
	 */
	public final void setFullName(String fullName) {
		// Stored trimmed, case kept: "  Ann Lee " becomes "Ann Lee". A null argument throws
		// NullPointerException.
		this.fullName = fullName.trim();
	}
	/**
	 * @return the phone
	 */
	public final String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public final void setPhone(String phone) {
		// Trims the value and removes every hyphen, so " 555-123-4567 " becomes "5551234567".
		// Spaces inside the number and parentheses are kept. A null argument throws
		// NullPointerException.
		this.phone = phone.trim().replaceAll("-", "");
	}
	/**
	 * @return the email
	 */
	public final String getEmail() {
		return email;
	}
	/**
	 * @param email the email to set
	 */
	@SuppressLint("DefaultLocale")
	public final void setEmail(String email) {
		this.email = email.trim().toLowerCase(Locale.ROOT);
	}
	/**
	 * @return the firstName
	 */
	public final String getFirstName() {
		return firstName;
	}
	/**
	 * @param firstName the firstName to set
	 */
	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	/**
	 * @return the lastName
	 */
	public final String getLastName() {
		return lastName;
	}
	/**
	 * @param lastName the lastName to set
	 */
	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
