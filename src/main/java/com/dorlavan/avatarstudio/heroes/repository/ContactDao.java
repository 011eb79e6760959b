/*
 * Reads and writes rows of the contacts table, which holds both avatar fields and hero fields.
 * Removal is soft: deactivation sets active to 0, and the three list queries return only active
 * rows. Every single-row write is keyed on the contacts _id column, and the update methods return
 * nothing, so an unknown id silently changes no rows.
 */
package com.dorlavan.avatarstudio.heroes.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.Contact;

public class ContactDao {

    private SQLiteDatabase mDb;

    public ContactDao(SQLiteDatabase db) {
        mDb = db;
    }

    public Cursor getContact(int contactId) {
        String idStr = Integer.toString(contactId);
        String qString = "SELECT * FROM contacts WHERE _id = ?";
        return mDb.rawQuery(qString, new String[]{idStr});
    }

    /**
     * Joins each contact to its hero row. Two result columns are named active (indexes 6 and 10),
     * so callers must read them by index, not by name.
     */
    public Cursor getHeroContacts(int heroId) {
        String idStr = Integer.toString(heroId);
        String qString = "SELECT contacts._id, contacts.first_name, contacts.last_name, contacts.gender, contacts.contact_id, contacts.speed_icon, contacts.active, contacts.phone_lookup_key, contacts.hero_id, heroes.hero_name, heroes.active " +
                "FROM contacts, heroes " +
                "WHERE contacts.hero_id = heroes._id " +
                "AND contacts.hero_id = ?";
        return mDb.rawQuery(qString, new String[]{idStr});
    }

    public Cursor getActiveContactsOrderByCall() {
        // Active contacts in ascending _id order.
        String qString = "SELECT * FROM contacts WHERE active = 1 ORDER BY _id ASC";
        return mDb.rawQuery(qString, new String[]{});
    }

    /**
     * Ties on both names keep SQLite's unspecified order.
     */
    public Cursor getActiveContactsOrderByName() {
        String qString = "SELECT * FROM contacts WHERE active = 1 ORDER BY first_name ASC, last_name ASC";
        return mDb.rawQuery(qString, new String[]{});
    }

    public Cursor getActiveContactsOrderByIdDesc() {
        String qString = "SELECT * FROM contacts WHERE active = 1 ORDER BY _id DESC";
        return mDb.rawQuery(qString, new String[]{});
    }

    /**
     * Inserts a new row and returns its id, or -1 on failure. The boolean active flag is stored by
     * SQLite as 1 or 0. Only the listed fields are written.
     */
    public long saveContact(Contact contact) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("first_name", contact.getFirstName());
        initialValues.put("last_name", contact.getLastName());
        initialValues.put("gender", contact.getGender());
        initialValues.put("active", contact.isActive());
        initialValues.put("hero_name", contact.getHeroName());
        initialValues.put("superpower", contact.getPower());
        initialValues.put("fights_for", contact.getFightsFor());
        return mDb.insert("contacts", null, initialValues);
    }

    /**
     * Keeps the row; only the active-only queries stop seeing it.
     */
    public void deactivateContact(int contactId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("active", 0);
        String where = "_id = ?";
        String[] whereArgs = {Integer.toString(contactId)};
        mDb.update("contacts", contentValues, where, whereArgs);
    }

    /**
     * Writes only the three hero fields, keyed by getContactId(), which is used here as the
     * table's _id.
     */
    public void updateHeroInfo(Contact contact) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hero_name", contact.getHeroName());
        contentValues.put("superpower", contact.getPower());
        contentValues.put("fights_for", contact.getFightsFor());
        String where = "_id = ?";
        String[] whereArgs = {Integer.toString(contact.getContactId())};
        mDb.update("contacts", contentValues, where, whereArgs);
    }

    /**
     * The avatar name is stored in first_name; last_name is left unchanged.
     */
    public void updateAvatarName(int contactId, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("first_name", name);
        String where = "_id = ?";
        String[] whereArgs = {Integer.toString(contactId)};
        mDb.update("contacts", contentValues, where, whereArgs);
    }

    public void updateHeroName(int contactId, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("hero_name", name);
        String where = "_id = ?";
        String[] whereArgs = {Integer.toString(contactId)};
        mDb.update("contacts", contentValues, where, whereArgs);
    }

    public void updatePower(int contactId, String power) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("superpower", power);
        String where = "_id = ?";
        String[] whereArgs = {Integer.toString(contactId)};
        mDb.update("contacts", contentValues, where, whereArgs);
    }

    public void updateFightsFor(int contactId, String fightsFor) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fights_for", fightsFor);
        String where = "_id = ?";
        String[] whereArgs = {Integer.toString(contactId)};
        mDb.update("contacts", contentValues, where, whereArgs);
    }
}
