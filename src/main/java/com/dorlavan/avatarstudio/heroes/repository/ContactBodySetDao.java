/*
 * Stores which body set a contact has chosen for each set type, and with which color, in
 * contact_sets. A save inserts a new active row and a clear marks every row of a contact inactive
 * without deleting it, so the read returns both active and inactive history.
 */
package com.dorlavan.avatarstudio.heroes.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ContactBodySetDao {

    private SQLiteDatabase mDb;

    public ContactBodySetDao(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails. It never touches existing
     * rows, so duplicates for the same contact and type are possible unless clearContactBodySet
     * runs first.
     */
    public long saveContactBodySet(int contactId, int bodySetId, int bodySetTypeId,
                                   int iconColor) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("contact_id", contactId);
        initialValues.put("set_id", bodySetId);
        initialValues.put("active", 1);
        initialValues.put("set_type_id", bodySetTypeId);
        initialValues.put("selected_color", iconColor);
        return mDb.insert("contact_sets", null, initialValues);
    }

    public void clearContactBodySet(int contactId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("active", 0);
        String where = "contact_id = ?";
        String[] whereArgs = {Integer.toString(contactId)};
        // Affects every row of the contact at once, not one set type.
        mDb.update("contact_sets", contentValues, where, whereArgs);
    }

    /**
     * Returns active and inactive rows alike; callers must check the active column.
     */
    public Cursor getContactBodySets(int contactId) {
        String idStr = Integer.toString(contactId);
        String qString = "SELECT * " +
                "FROM contact_sets " +
                "WHERE contact_id = ?";
        return mDb.rawQuery(qString, new String[]{idStr});
    }

}
