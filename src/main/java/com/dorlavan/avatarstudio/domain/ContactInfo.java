/*
 * Plain holder for a phone contact's id, lookup key, display name and number, filled through
 * setters. Each field keeps its Java default of 0 or null until it is set.
 */
package com.dorlavan.avatarstudio.domain;

public class ContactInfo {

	private int mPhoneContactId;
	private String mLookupKey;
	private String mDisplayName;
	private String mPhoneNumber;

	public int getPhoneContactId() {
		return mPhoneContactId;
	}

	public String getLookupKey() {
		return mLookupKey;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}


	public void setPhoneContactId(int phoneContactId) {
		mPhoneContactId = phoneContactId;
	}

	public void setLookupKey(String lookupKey) {
		mLookupKey = lookupKey;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}
}
