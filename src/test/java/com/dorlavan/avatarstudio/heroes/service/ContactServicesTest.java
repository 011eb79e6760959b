/*
 * Checks the contact manager and the contact body-set manager against the bundled database, which
 * is copied if needed and opened before each test and closed after it. Contacts are saved through
 * save, which builds hero name, power and cause from the first name so each row can be told apart.
 * Results are reduced by ids and rows to plain lists, so whole orders and values are compared in
 * one assertEquals.
 */
package com.dorlavan.avatarstudio.heroes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.domain.ContactSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contact and contact-set services, through the bundled database.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactServicesTest {
	private DatabaseManager mDatabaseManager;
	private SQLiteDatabase mDb;
	private ContactManager mContacts;

	@Before
	public void open() {
		mDatabaseManager = new DatabaseManager(RuntimeEnvironment.getApplication());
		mDatabaseManager.createDatabase();
		mDb = mDatabaseManager.open();
		mContacts = new ContactManager(mDb);
	}

	@After
	public void close() {
		mDatabaseManager.close();
	}

	@Test
	public void contactsSaveGetOrderDeactivateAndUpdate() {
		// Saved in the order Cid, Ann, Bea, so the ids rise in that order.
		int cid = save("Cid", "m");
		int ann = save("Ann", "f");
		int bea = save("Bea", "f");
		Contact got = mContacts.getContact(ann);
		assertEquals(Arrays.asList("Ann", "f", true, "Hero Ann", "Power Ann", "Cause Ann"), Arrays.<Object>asList(
				got.getFirstName(), got.getGender(), got.isActive(), got.getHeroName(), got.getPower(), got.getFightsFor()));
		// The same three active contacts in three orders: by call they come back as saved, by name
		// alphabetically, and by id descending with Bea, saved last, first.
		assertEquals(Arrays.asList(cid, ann, bea), ids(mContacts.getActiveContactsOrderByCall()));
		assertEquals(Arrays.asList(ann, bea, cid), ids(mContacts.getActiveContactsOrderByName()));
		assertEquals(Arrays.asList(bea, ann, cid), ids(mContacts.getActiveContactsOrderByIdDesc()));

		mContacts.deactivateContact(ann);
		assertFalse(mContacts.getContact(ann).isActive());
		// A deactivated contact can still be read by id but leaves the active lists.
		assertEquals(Arrays.asList(cid, bea), ids(mContacts.getActiveContactsOrderByCall()));

		mContacts.updateAvatarName(bea, "Amy");
		mContacts.updateHeroName(bea, "Night Owl");
		mContacts.updatePower(bea, "Flight");
		mContacts.updateFightsFor(bea, "Justice");
		got = mContacts.getContact(bea);
		assertEquals(Arrays.asList("Amy", "Night Owl", "Flight", "Justice"),
				Arrays.asList(got.getFirstName(), got.getHeroName(), got.getPower(), got.getFightsFor()));
		// Renamed to Amy, Bea now sorts before Cid; Ann stays out as inactive.
		assertEquals(Arrays.asList(bea, cid), ids(mContacts.getActiveContactsOrderByName()));
	}

	@Test
	public void heroContactsAreTheContactsLinkedToTheHero() {
		ContentValues hero = new ContentValues();
		hero.put("hero_name", "Team");
		hero.put("active", 1);
		int heroId = (int) mDb.insert("heroes", null, hero);
		int ann = save("Ann", "f");
		save("Bob", "m");
		// The hero row is inserted straight into the table, and no contact points at it yet.
		assertEquals(0, mContacts.getHeroContacts(heroId).size());

		ContentValues link = new ContentValues();
		link.put("hero_id", heroId);
		mDb.update("contacts", link, "_id = ?", new String[] {Integer.toString(ann)});
		List<Contact> linked = mContacts.getHeroContacts(heroId);
		assertEquals(Arrays.asList(ann), ids(linked));
		Contact got = linked.get(0);
		// The linked contact comes back with the hero's name, Team, in place of the Hero Ann it
		// was saved with.
		assertEquals(Arrays.asList("Ann", "", "Team"), Arrays.asList(got.getFirstName(), got.getLastName(), got.getHeroName()));
	}

	// Hero names come from the gender's list (the lists share one name), power and cause from theirs
	@Test
	public void heroInfoIsPickedFromTheGendersLists() {
		Set<String> male = new HashSet<String>();
		Set<String> female = new HashSet<String>();
		// 400 draws per gender make it near certain that each list shows many of its names.
		for (int i = 0; i < 400; i++) {
			male.add(mContacts.buildHeroInfo(new Contact(0, "A", "", "m", true, "", "", "")).getHeroName());
			Contact f = mContacts.buildHeroInfo(new Contact(0, "B", "", "f", true, "", "", ""));
			female.add(f.getHeroName());
			assertFalse(f.getPower().isEmpty() || f.getFightsFor().isEmpty());
		}
		assertTrue(male.size() > 20 && female.size() > 20);
		male.retainAll(female);
		// Of all names drawn, only Avatar Ranger turns up for both genders.
		assertEquals(new HashSet<String>(Arrays.asList("Avatar Ranger")), male);
	}

	@Test
	public void savingContactSetsReplacesTheActiveOnes() {
		ContactBodySetManager sets = new ContactBodySetManager(mDb);
		int ann = save("Ann", "f");
		sets.saveContactBodySets(ann, Arrays.asList(new BodySet(6, "hair", 1, "f", false, 0x3366CC, true)));
		sets.saveContactBodySets(ann, Arrays.asList(new BodySet(7, "hair", 1, "f", false, 0x996633, true),
				new BodySet(30, "face", 2, "f", false, 0xFFCC99, true)));
		// Saving again leaves set 6 stored but inactive and adds 7 and 30 as active; colours read
		// back as lower-case hex.
		assertEquals(Arrays.asList("6/1/3366cc/false", "7/1/996633/true", "30/2/ffcc99/true"), rows(sets.getContactSets(ann)));
		sets.clearContactBodySet(ann);
		// Clearing keeps every row and only marks each one inactive.
		assertEquals(Arrays.asList("6/1/3366cc/false", "7/1/996633/false", "30/2/ffcc99/false"), rows(sets.getContactSets(ann)));
	}

	private int save(String name, String gender) {
		// saveContact returns the new row id as a long, cast to int for comparison with
		// getContactId.
		return (int) mContacts.saveContact(new Contact(0, name, "", gender, true, "Hero " + name, "Power " + name, "Cause " + name));
	}

	private static List<Integer> ids(List<Contact> contacts) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Contact contact : contacts) {
			ids.add(contact.getContactId());
		}
		return ids;
	}

	private static List<String> rows(List<ContactSet> sets) {
		List<String> rows = new ArrayList<String>();
		for (ContactSet s : sets) {
			// One body set as id/type/colour/active; toHexString drops leading zeros and the alpha
			// byte is not set here, so 0x3366CC gives 3366cc.
			rows.add(s.getBodySetId() + "/" + s.getBodySetTypeId() + "/" + Integer.toHexString(s.getSelectedColor()) + "/" + s.isActive());
		}
		return rows;
	}
}
