/*
 * Wraps ContactBodySetDao to read and replace the body-set choices stored for one contact in a
 * SQLite database. getContactSets turns the DAO cursor into ContactSet objects.
 * saveContactBodySets replaces a contact's whole selection by clearing the old rows and then
 * saving each BodySet in turn.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.domain.ContactSet;
import com.dorlavan.avatarstudio.heroes.repository.ContactBodySetDao;

import java.util.ArrayList;
import java.util.List;

public class ContactBodySetManager {
	private ContactBodySetDao contactBodySetDao;
	
	public ContactBodySetManager(SQLiteDatabase db)
	{
		contactBodySetDao = new ContactBodySetDao(db);
	}
	
	//get contact body set data
	public List<ContactSet> getContactSets(int contactId) {
		List<ContactSet> contactSets = new ArrayList<ContactSet>();
		Cursor c = contactBodySetDao.getContactBodySets(contactId);
		ContactSet contactSet;
		if (c.moveToFirst()) {
			int contactSetId, bodySetId, bodySetTypeId, hexColor;
			boolean isOn;
			
			do {
				// Column 1 is not read; the contact id comes from the method argument instead.
				contactSetId = c.getInt(0);
				bodySetId = c.getInt(2);
				// Only a stored 1 reads as on; any other value reads as off.
				isOn = c.getInt(3) == 1 ? true : false;
				bodySetTypeId = c.getInt(4);
				hexColor = c.getInt(5);
				contactSet = new ContactSet(contactSetId, contactId, bodySetId, bodySetTypeId, hexColor, isOn);
				contactSets.add(contactSet);
			} while (c.moveToNext());
		}
		c.close();
		return contactSets;
	}
	
	//save contact body set
	public long saveContactBodySet(int contactId, int bodySetId, int bodySetTypeId, int hexColor) {
		return contactBodySetDao.saveContactBodySet(contactId, bodySetId, bodySetTypeId, hexColor);
	}
	
	//save contact body sets
	public void saveContactBodySets(int contactId, List<BodySet> bodySets){
		try {
			// Clearing first makes this a full replace. If bodySets is null, the
			// NullPointerException is caught after the clear, leaving the contact with no rows.
			// Rows saved before a null element stay in place.
			this.clearContactBodySet(contactId);
			for (BodySet bodySet : bodySets) {
				this.saveContactBodySet(contactId, bodySet.getBodySetId(), bodySet.getBodySetTypeId(), bodySet.getSelectedColor());
			}
		} catch (NullPointerException ex) {
			
		}
	}
	
	//clear contact body set
	public void clearContactBodySet(int contactId) {
		contactBodySetDao.clearContactBodySet(contactId);
	}
}
