/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which belongs to the
 * host. A small provider over SQLite that holds contacts and their data rows (phone numbers,
 * photos) and answers the ContactsContract queries, inserts and updates the app makes. Tests and
 * runs register it in the host under that authority.
 */
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int CONTACT_LOOKUP = 3;
	private static final int DATA = 4;
	private static final int PHONES = 5;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER, "
						+ "mimetype TEXT, data1 TEXT, data15 BLOB, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT_ID:
		case CONTACT_LOOKUP:
			// A lookup URI is matched by its trailing id alone and the lookup key is ignored,
			// unlike the real provider, which resolves the contact by its lookup key.
			return mDb.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		case DATA:
			return mDb.query("data", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = Phone.CONTENT_ITEM_TYPE;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			return mDb.query("data", projection, where, args, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sMatcher.match(uri);
		if (match != CONTACTS && match != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (match == DATA && !values.containsKey("contact_id")) {
			// A contact here has one raw contact with the same id
			values.put("contact_id", values.getAsLong("raw_contact_id"));
		}
		long id = mDb.insert(match == CONTACTS ? "contacts" : "data", null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (sMatcher.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mDb.update("data", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Every delete throws in this stub, while the real provider deletes contact and data rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, where the real provider returns the MIME type of the contacts
		// or data rows.
		return null;
	}
}
