package com.dorlavan.avatarstudio.heroes.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorlavan.avatarstudio.domain.ContactInfo;

/**
 * Access to the phone's contacts. The contacts API changed with SDK 5, so getInstance picks the
 * accessor that fits the running platform.
 */
public abstract class ContactAccessor {

	public static ContactAccessor getInstance() {
		if (Build.VERSION.SDK_INT >= 5) {
			return new ContactAccessorSdk5();
		}
		return new ContactAccessorSdk3_4();
	}

	public abstract Intent getPickContactIntent();

	public abstract ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri);

	public abstract ContactInfo getPhoneContact(ContentResolver contentResolver, int contactId, String lookupKey);

	public abstract void setContactPhoto(ContentResolver contentResolver, byte[] photoBinaryData, long contactId);
}
