/*
 * Implements ContactAccessor with the legacy android.provider.Contacts People API. It builds an
 * intent for picking a person, reads a contact's name, id and phone number into ContactInfo, and
 * stores photo bytes on a person. Each query's cursor is closed in a finally block, even when
 * reading it throws.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.util.Log;

import com.dorlavan.avatarstudio.domain.ContactInfo;

public class ContactAccessorSdk3_4 extends ContactAccessor {
    @Override
    public Intent getPickContactIntent() {
        // ACTION_PICK on People.CONTENT_URI asks the user to choose one person.
        return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
    }

    @Override
    public ContactInfo loadContact(ContentResolver contentResolver, Uri contactUri) {
        ContactInfo contactInfo = new ContactInfo();
        Cursor cursor = contentResolver.query(contactUri, new String[]{
            Contacts.PeopleColumns.DISPLAY_NAME,
            Contacts.People._ID,
        }, null, null, null);

        try {
            if(cursor.moveToFirst()) {
                contactInfo.setDisplayName(cursor.getString(0));
                contactInfo.setPhoneContactId(cursor.getInt(1));
                contactInfo.setLookupKey("");
            }
        } finally {
            cursor.close();
        }

        // The phone uri is the contact uri with the Phones directory appended, so numbers are read
        // only for this person.
        Uri phoneUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
        cursor = contentResolver.query(phoneUri, new String[]{
            Contacts.PhonesColumns.NUMBER,
        }, null, null, Contacts.PhonesColumns.ISPRIMARY + " DESC");

        try {
            if(cursor.moveToFirst()) {
                contactInfo.setPhoneNumber(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return contactInfo;
    }

    @Override
    public ContactInfo getPhoneContact(ContentResolver contentResolver, int contactId, String lookupKey){
        ContactInfo contactInfo = null;
        String[] projection = { Contacts.People._ID, Contacts.People.NAME, Contacts.People.NUMBER };
        String where = "people._id = ?";
        String[] args = {Integer.toString(contactId)};
        Cursor cursor = contentResolver.query(Contacts.People.CONTENT_URI, projection, where, args, null);
        Log.i("ContactAccessorSdk3_4", "contactId: " + contactId);
        Log.i("ContactAccessorSdk3_4", "cursor ct: " + cursor.getCount());

        try {
            if (cursor.moveToFirst()){
                contactInfo = new ContactInfo();
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String number = cursor.getString(2);

                contactInfo.setDisplayName(name);
                contactInfo.setPhoneContactId(Integer.parseInt(id));
                contactInfo.setLookupKey("");
                contactInfo.setPhoneNumber(number);
            }
        } finally {
            cursor.close();
        }

        return contactInfo;
    }

    @Override
    public void setContactPhoto(ContentResolver contentResolver, byte[] compressedImgData, long rawContactId){

        Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, rawContactId);

        Contacts.People.setPhotoData(contentResolver, uri, compressedImgData);
    }
}
