/*
 * Turns rows that ContactDao reads from the contacts table into Contact objects, and passes edits
 * back to the same DAO. The single-contact reader and the list readers share one column layout: 0
 * id, 1 first name, 2 last name, 3 gender, 6 active flag, 9 hero name, 10 power and 11 fights for.
 * getHeroContacts uses that layout only up to column 9. buildHeroInfo gives a contact a random
 * hero name, power and cause from fixed in-memory lists, and updateHeroInfo is the separate call
 * that hands them to the DAO.
 */
package com.dorlavan.avatarstudio.heroes.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.repository.ContactDao;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {
	/**
	 * Created over the database passed to the constructor; every read and write in this class goes
	 * through it.
	 */
	private ContactDao contactDao;
	
	public ContactManager(SQLiteDatabase db)
	{
		contactDao = new ContactDao(db);
	}
	
	public Contact getContact(int contactId) {
		// Stays null when no row matches the id.
		Contact contact = null;
		Cursor c = contactDao.getContact(contactId);
		if (c.moveToFirst()) {
			int dbContactId = c.getInt(0);
			String firstName = c.getString(1);
			String lastName = c.getString(2);
			String gender = c.getString(3);
			// Columns 4, 5, 7 and 8 are not read. The active flag is true only for a stored 1.
			boolean isActive = c.getInt(6) == 1 ? true : false;
			String heroName = c.getString(9);
			String power = c.getString(10);
			String fightsFor = c.getString(11);
			contact = new Contact(dbContactId, firstName, lastName, gender, isActive, heroName, power, fightsFor);
		}
		// The cursor is closed on both the found and the not-found paths before returning.
		c.close();
		return contact;
	}
	
	/**
	 * Returns an empty list, never null, when the hero has no contacts.
	 */
	public List<Contact> getHeroContacts(int heroId) {
		List<Contact> contactList = new ArrayList<Contact>();
		Cursor c = contactDao.getHeroContacts(heroId);
		if (c.moveToFirst()) {
			int dbContactId;
			String firstName, lastName, gender, heroName, power, fightsFor;
			boolean isActive;
			
			do {
				// Columns 0 to 9 as in getContact, then heroes.active at 10; the query selects no
				// power or fights for.
				dbContactId = c.getInt(0);
				firstName = c.getString(1);
				lastName = c.getString(2);
				gender = c.getString(3);
				isActive = c.getInt(6) == 1 ? true : false;
				heroName = c.getString(9);
				// Left null so that the Contact does not take the active value at column 10 as a
				// power.
				power = null;
				fightsFor = null;
				Contact contact = new Contact(dbContactId, firstName, lastName, gender, isActive, heroName, power, fightsFor);
				contactList.add(contact);
			} while (c.moveToNext());
		}
		c.close();
		return contactList;
	}
	
	/**
	 * Applies the getContact column mapping to every row. Filtering and ordering come from the DAO
	 * query, and the list is empty when no row comes back.
	 */
	public List<Contact> getActiveContactsOrderByCall() {
		List<Contact> contactList = new ArrayList<Contact>();
		Cursor c = contactDao.getActiveContactsOrderByCall();
		if (c.moveToFirst()) {
			int dbContactId;
			String firstName, lastName, gender, heroName, power, fightsFor;
			boolean isActive;
			
			do {
				dbContactId = c.getInt(0);
				firstName = c.getString(1);
				lastName = c.getString(2);
				gender = c.getString(3);
				isActive = c.getInt(6) == 1 ? true : false;
				heroName = c.getString(9);
				power = c.getString(10);
				fightsFor = c.getString(11);
				Contact contact = new Contact(dbContactId, firstName, lastName, gender, isActive, heroName, power, fightsFor);
				contactList.add(contact);
			} while (c.moveToNext());
		}
		c.close();
		return contactList;
	}
	
	/**
	 * Same row mapping as getActiveContactsOrderByCall; only the DAO query, and so the order of
	 * the list, differs.
	 */
	public List<Contact> getActiveContactsOrderByName() {
		List<Contact> contactList = new ArrayList<Contact>();
		Cursor c = contactDao.getActiveContactsOrderByName();
		if (c.moveToFirst()) {
			int dbContactId;
			String firstName, lastName, gender, heroName, power, fightsFor;
			boolean isActive;
			
			do {
				dbContactId = c.getInt(0);
				firstName = c.getString(1);
				lastName = c.getString(2);
				gender = c.getString(3);
				isActive = c.getInt(6) == 1 ? true : false;
				heroName = c.getString(9);
				power = c.getString(10);
				fightsFor = c.getString(11);
				Contact contact = new Contact(dbContactId, firstName, lastName, gender, isActive, heroName, power, fightsFor);
				contactList.add(contact);
			} while (c.moveToNext());
		}
		c.close();
		return contactList;
	}
	
	/**
	 * Same row mapping again, differing only in which DAO query supplies the rows.
	 */
	public List<Contact> getActiveContactsOrderByIdDesc() {
		List<Contact> contactList = new ArrayList<Contact>();
		Cursor c = contactDao.getActiveContactsOrderByIdDesc();
		if (c.moveToFirst()) {
			int dbContactId;
			String firstName, lastName, gender, heroName, power, fightsFor;
			boolean isActive;
			
			do {
				dbContactId = c.getInt(0);
				firstName = c.getString(1);
				lastName = c.getString(2);
				gender = c.getString(3);
				isActive = c.getInt(6) == 1 ? true : false;
				heroName = c.getString(9);
				power = c.getString(10);
				fightsFor = c.getString(11);
				Contact contact = new Contact(dbContactId, firstName, lastName, gender, isActive, heroName, power, fightsFor);
				contactList.add(contact);
			} while (c.moveToNext());
		}
		c.close();
		return contactList;
	}
	
	/**
	 * Hands the contact to the DAO and returns its long result unchanged.
	 */
	public long saveContact(Contact contact) {
		return contactDao.saveContact(contact);
	}
	
	public void deactivateContact(int contactId) {
		contactDao.deactivateContact(contactId);
	}
	
	/**
	 * All four lists are rebuilt on every call, 145 strings in total. The contact is changed in
	 * place and also returned, and buildHeroInfo writes nothing itself; updateHeroInfo is what
	 * takes the result to the DAO.
	 */
	public Contact buildHeroInfo(Contact contact) {

		List<String> heroListM = buildHeroNameMList();
		List<String> heroListF = buildHeroNameFList();
		List<String> powerList = buildPowerList();
		List<String> fightList = buildFightsForList();
		
		// Only the exact lowercase "m" selects the male list; any other value, such as "f" or "M",
		// draws from the female list.
		String heroName = (contact.getGender().equals("m")) ? heroListM.get(getRand(heroListM.size())) : heroListF.get(getRand(heroListF.size()));
		// Each draw is independent, so repeated calls on the same contact can give different
		// results.
		String power = powerList.get(getRand(powerList.size()));
		String fightsFor = fightList.get(getRand(fightList.size()));
		
		contact.setHeroName(heroName);
		contact.setPower(power);
		contact.setFightsFor(fightsFor);
		return contact;
	}
	
	private int getRand(int size) {
		// Math.random returns a value in [0, 1), so the index runs from 0 to size - 1. For
		// example, with the 31 male names, a draw of 0.5 gives floor(15.5) = 15. A size of 0 would
		// give index 0 and make get throw, so every list must stay non-empty.
		return (int) Math.floor(Math.random() * size);
	}
	
	public void updateHeroInfo(Contact contact) {
		contactDao.updateHeroInfo(contact);
	}
	
	/**
	 * These four single-field updaters take a contact id instead of a whole Contact and pass the
	 * value straight to the DAO.
	 */
	public void updateAvatarName(int contactId, String avatarName) {
		contactDao.updateAvatarName(contactId, avatarName);
	}
	
	public void updateHeroName(int contactId, String heroName) {
		contactDao.updateHeroName(contactId, heroName);
	}
	
	public void updatePower(int contactId, String power) {
		contactDao.updatePower(contactId, power);
	}
	
	public void updateFightsFor(int contactId, String fightsFor) {
		contactDao.updateFightsFor(contactId, fightsFor);
	}
	
	/**
	 * Holds 31 names. Each entry is picked with equal odds by index, so adding or removing entries
	 * changes all the odds evenly.
	 */
	private List<String> buildHeroNameMList() {
		List<String> listStringsM = new ArrayList<String>();
		listStringsM.add ("The Man");
		listStringsM.add ("Disposable Peon");
		listStringsM.add ("Generic Sidekick");
		listStringsM.add ("Mr. Awesome");
		listStringsM.add ("Pacifier");
		listStringsM.add ("Part-Time Hero");
		listStringsM.add ("Cheap Mercenary");
		listStringsM.add ("Pretty Man");
		listStringsM.add ("Avatar Ranger");
		listStringsM.add ("Speedster");
		listStringsM.add ("Super Dude");
		listStringsM.add ("Super Sonic");
		listStringsM.add ("Average Joe");
		listStringsM.add ("Uniform Hero");
		listStringsM.add ("Mr. Spandex");
		listStringsM.add ("Very Very Fast Man");
		listStringsM.add ("Weekend Warrior");
		listStringsM.add ("Mr. Avatar");
		listStringsM.add ("Manly Man");
		listStringsM.add ("Mr. Great");
		listStringsM.add ("Superb Dude");
		listStringsM.add ("King of the Hill");
		listStringsM.add ("Spoiled Prince");
		listStringsM.add ("Math Wizard");
		listStringsM.add ("Spandex Lover");
		listStringsM.add ("Muscle Brain");
		listStringsM.add ("Platinum Man");
		listStringsM.add ("Door Crasher");
		listStringsM.add ("Super Duper");
		listStringsM.add ("Mr. Sensation");
		listStringsM.add ("Blue Trooper");
		
		return listStringsM;
	}
	
	/**
	 * Holds 32 names; one of them, Avatar Ranger, is also in the male list.
	 */
	private List<String> buildHeroNameFList() {
		List<String> listStringsF = new ArrayList<String>();
		listStringsF.add ("Little Angel");
		listStringsF.add ("Avatar Ranger");
		listStringsF.add ("Baby Tooth");
		listStringsF.add ("Back Stabber");
		listStringsF.add ("Drama Queen");
		listStringsF.add ("Girl Next Door");
		listStringsF.add ("Girly Girl");
		listStringsF.add ("Gold Digger");
		listStringsF.add ("Lost Child");
		listStringsF.add ("Madame Danger");
		listStringsF.add ("Ms. Awesome");
		listStringsF.add ("Ms. Cool");
		listStringsF.add ("Ms. Fabulous");
		listStringsF.add ("Paranoid Gal");
		listStringsF.add ("Stereotypical Sidekick");
		listStringsF.add ("Super Chick");
		listStringsF.add ("The Woman");
		listStringsF.add ("Uniform Heroine");
		listStringsF.add ("Very Very Fast Woman");
		listStringsF.add ("Avatar Heroine");
		listStringsF.add ("Super Dudette");
		listStringsF.add ("Fighting Princess");
		listStringsF.add ("Numbers Witch");
		listStringsF.add ("Trouble Maker");
		listStringsF.add ("Titanium Woman");
		listStringsF.add ("Heart Breaker");
		listStringsF.add ("Sugar");
		listStringsF.add ("Baby Blue");
		listStringsF.add ("Zen Girl");
		listStringsF.add ("Space Amazon");
		listStringsF.add ("Super Gal");
		listStringsF.add ("Pandemonium");
		
		return listStringsF;
	}
	
	/**
	 * Holds 54 powers, drawn the same way for every gender.
	 */
	private List<String> buildPowerList() {
		List<String> listPowers = new ArrayList<String>();
		listPowers.add ("Ultra fast backwards running");
		listPowers.add ("Sleeping with eyes open");
		listPowers.add ("Underwater breathing");
		listPowers.add ("Mobile signal blocking");
		listPowers.add ("Fake cry");
		listPowers.add ("Ultra silent poisonous fart");
		listPowers.add ("Breathing through ears");
		listPowers.add ("Communicating with cockroaches");
		listPowers.add ("Understanding baby talk");
		listPowers.add ("Time travel");
		listPowers.add ("Super strength");
		listPowers.add ("Slightly above average strength");
		listPowers.add ("Light speed");
		listPowers.add ("Kangaroo speed");
		listPowers.add ("Eating like a pig");
		listPowers.add ("Bottomless stomach");
		listPowers.add ("Super elastic bladder");
		listPowers.add ("Ultra fast digestion");
		listPowers.add ("Stretchy limbs");
		listPowers.add ("Invisibility");
		listPowers.add ("Invisibility when alone");
		listPowers.add ("Manipulating fire");
		listPowers.add ("Manipulating water");
		listPowers.add ("Manipulating wind");
		listPowers.add ("Manipulating weather");
		listPowers.add ("Manipulating nature");
		listPowers.add ("Erasing own memories");
		listPowers.add ("Brainwashing self");
		listPowers.add ("Manipulating stocks");
		listPowers.add ("Gold alchemy");
		listPowers.add ("Accurate time telling");
		listPowers.add ("Backwards singing");
		listPowers.add ("Moon walking");
		listPowers.add ("Ambidextrous use of mouse");
		listPowers.add ("Self-drying hair");
		listPowers.add ("Instantaneous regeneration");
		listPowers.add ("Acid spitting");
		listPowers.add ("World-navigation system");
		listPowers.add ("Teleportation");
		listPowers.add ("Grasshopper morphing");
		listPowers.add ("Upside-down sleeping");
		listPowers.add ("People tracking");
		listPowers.add ("Lost-pet tracking");
		listPowers.add ("Car plate memorization");
		listPowers.add ("Upside down book reading");
		listPowers.add ("Phone numbers memorization");
		listPowers.add ("X-ray vision");
		listPowers.add ("Laser stare");
		listPowers.add ("Laser beam");
		listPowers.add ("Hyper metabolism");
		listPowers.add ("Resurrection (rats only)");
		listPowers.add ("Inducing fever");
		listPowers.add ("Illusionism (self use only)");
		listPowers.add ("Slow-motion bullet dodging");
		
		return listPowers;
	}
	
	/**
	 * Holds 28 causes, drawn the same way for every gender.
	 */
	private List<String> buildFightsForList() {
		List<String> listFightsFor = new ArrayList<String>();
		listFightsFor.add ("World peace");
		listFightsFor.add ("Cheese");
		listFightsFor.add ("Free lunch");
		listFightsFor.add ("Free dinner");
		listFightsFor.add ("Animal rights");
		listFightsFor.add ("Gender equality");
		listFightsFor.add ("The sake of it");
		listFightsFor.add ("Fun");
		listFightsFor.add ("Cash");
		listFightsFor.add ("Some change");
		listFightsFor.add ("Better wages");
		listFightsFor.add ("The elderly");
		listFightsFor.add ("Liberty");
		listFightsFor.add ("Freedom");
		listFightsFor.add ("No reason");
		listFightsFor.add ("A better cell phone plan");
		listFightsFor.add ("Love");
		listFightsFor.add ("Own self");
		listFightsFor.add ("Laughs");
		listFightsFor.add ("Health and fitness' sake");
		listFightsFor.add ("Staying fit");
		listFightsFor.add ("Money");
		listFightsFor.add ("Race equality");
		listFightsFor.add ("The bad guys");
		listFightsFor.add ("Parking spots");
		listFightsFor.add ("A ride home");
		listFightsFor.add ("Ice cream");
		listFightsFor.add ("Personal distorted view of justice");
		
		return listFightsFor;
	}
}
