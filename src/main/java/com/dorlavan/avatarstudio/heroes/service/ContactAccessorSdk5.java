/*
 * Reads and writes the device's contacts through the ContactsContract provider, using a
 * ContentResolver that the caller supplies. Picking a contact starts with the intent from
 * getPickContactIntent. The resulting contact URI goes to loadContact, which fills a ContactInfo
 * with id, display name, lookup key and one phone number. getPhoneContact rebuilds such a URI from
 * a stored id and lookup key and then goes the same way. setContactPhoto separately stores image
 * bytes in the photo data row of one raw contact.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorlavan.avatarstudio.domain.ContactInfo;

public class ContactAccessorSdk5 extends ContactAccessor {

	@Override
	public Intent getPickContactIntent() {
		// The picker returns the URI of a row in ContactsContract.Contacts, which loadContact can
		// query directly.
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri) {
		// Stays null when the query finds no row, so callers get null for a missing contact.
		ContactInfo contactInfo = null;

		// Forming the query.
		// We need contact id, name and lookup key.
		final String[] PROJECTION = {
										ContactsContract.Contacts._ID,
										ContactsContract.Contacts.DISPLAY_NAME,
										ContactsContract.Contacts.LOOKUP_KEY
									};

		// The main logic is to fetch contact details. For contact details
		// two requests are necessary. that is why nested query processing is here.
		Cursor contactCursor = null;
		try {
			contactCursor = contentResolver.query(contactUri, PROJECTION, null,
					null, null);
			// Only the first row is read, since a single contact URI names at most one contact.
			if (contactCursor.moveToFirst()) {
				contactInfo = new ContactInfo();
				// Column indexes follow PROJECTION order: 0 is the id, 1 the display name and 2
				// the lookup key.
				long contactId = contactCursor.getLong(0);
				contactInfo.setPhoneContactId((int) contactId);
				contactInfo.setDisplayName(contactCursor.getString(1));
				contactInfo.setLookupKey(contactCursor.getString(2));
				String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
				// Sorting super-primary rows first makes the first row the user's default number
				// when one is set; without one, the order is whatever the provider returns.
				String sortBy = ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC";
				String[] phoneProjection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
				Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
						where, null, sortBy);
				try {
					// A contact with no phone rows is still returned, with its phone number left
					// unset.
					if(phoneCursor.moveToFirst()) {
						contactInfo.setPhoneNumber(phoneCursor.getString(0));
					}
				} finally {
					phoneCursor.close();
				}
			}
		} catch (IllegalArgumentException e) {
			// suppressed; whatever was loaded so far is returned
		} finally {
			if (contactCursor != null) {
				contactCursor.close();
			}
		}
		return contactInfo;
	}

	@Override
	public ContactInfo getPhoneContact(ContentResolver contentResolver, int id, String key) {
		// getLookupUri combines the id and lookup key into a URI that loadContact queries just
		// like a URI from the picker.
		Uri contactUri = ContactsContract.Contacts.getLookupUri(id, key);
		ContactInfo contactInfo = loadContact(contentResolver, contactUri);
		return contactInfo;
	}

	@Override
	public void setContactPhoto(ContentResolver contentResolver, byte[] photoBinaryData, long contactId) {
		// -1 marks that no photo row exists yet; a found row id is zero or more, and that choice
		// decides between update and insert below.
		int photoRow = -1;
		ContentValues values = new ContentValues();
		// The contactId parameter is matched against RAW_CONTACT_ID, so it must be a raw contact
		// id and not an aggregate contact id.
		String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + contactId + " AND " + 
				ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,null, where,null, null);
		int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
		if (cursor.moveToFirst())
			photoRow = cursor.getInt(idIdx);
		
		cursor.close();
		
		values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
		// Flags this row as the contact's super-primary photo.
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBinaryData);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		
		// Updating the found row keeps one photo row per raw contact instead of adding another row
		// on each call.
		if (photoRow >= 0)
			contentResolver.update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = " + photoRow, null);
		else
			contentResolver.insert(ContactsContract.Data.CONTENT_URI,values);
	}


}
