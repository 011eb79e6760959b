/*
 * Robolectric tests of MenuActivity for one avatar, "Ann", saved in red before each test. They
 * cover the cropped photo and name, the edit button, assigning the photo to a picked phone
 * contact, Facebook sharing with its stored session, delete after a confirmation, and the sign-out
 * that runs when the application is created. The contact tests register ContactsProvider under the
 * contacts authority and read the photo rows back through the resolver. menu() returns a fully
 * set-up activity, and idle() follows each action because the results arrive through work posted
 * to the main looper.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.widget.TextView;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.SessionStore;
import com.facebook.android.Facebook;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.contacts.ContactsProvider;

/**
 * The menu's edit, assign, Facebook share and delete, and the sign-out at process start.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Id of the avatar saved in setUp, sent to every menu as the "contactId" extra.
	 */
	private int mContactId;

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksInline();
		// Saved after tasks are switched to inline, so the save has finished before any test
		// starts.
		mContactId = Fixtures.saveAvatar("Ann", "f", Color.RED);
	}

	@Test
	public void showsCroppedAvatarAndNameAndEditOpensBuilderForIt() {
		MenuActivity menu = menu();
		Bitmap photo = ((BitmapDrawable) menu.findViewById(R.id.photo).getBackground()).getBitmap();
		// 120 dp in px: 120 at density 1, 240 at density 2.
		int side = (int) (120 * menu.getResources().getDisplayMetrics().density);
		assertEquals(side, photo.getWidth());
		assertEquals(Color.RED, photo.getPixel(side / 2, side / 2));
		assertEquals("Ann", ((TextView) menu.findViewById(R.id.nameLabel)).getText().toString());

		menu.findViewById(R.id.editButton).performClick();
		Intent edit = shadowOf(menu).getNextStartedActivity();
		assertEquals(CreateActivity3.class.getName(), edit.getComponent().getClassName());
		assertEquals(mContactId, edit.getIntExtra("contactId", 0));
	}

	// the picked phone contact gets the cropped avatar as its photo; a second assign updates it
	@Test
	public void assignSetsPickedContactsPhoto() {
		// Without this registration, resolver calls on the contacts authority would have no
		// provider to reach.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = Fixtures.context().getContentResolver();
		ContentValues person = new ContentValues();
		person.put(ContactsContract.Contacts.DISPLAY_NAME, "Bob");
		person.put(ContactsContract.Contacts.LOOKUP_KEY, "bob-key");
		Uri contactUri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, person);
		// The new row id, taken from the returned Uri, is used as the raw contact id of the phone
		// row and of the photo row.
		long personId = Long.parseLong(contactUri.getLastPathSegment());
		ContentValues phone = new ContentValues();
		phone.put(Data.RAW_CONTACT_ID, personId);
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "555-0100");
		resolver.insert(Data.CONTENT_URI, phone);

		MenuActivity menu = menu();
		menu.findViewById(R.id.assignButton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Hands the picker result, with the contact's Uri as data, back to the menu as though the
		// user had picked Bob.
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contactUri));
		idle();
		assertEquals("Contact image updated", ShadowToast.getTextOfLatestToast());
		// The first assign creates the photo row, and its id is kept to check that later assigns
		// reuse it.
		long photoRow = assertOnePhoto(resolver, personId);

		ContentValues stale = new ContentValues();
		stale.put(Photo.PHOTO, new byte[] {1});
		// Overwrites the photo with one byte, which assertOnePhoto cannot decode as a red PNG, so
		// the later check passes only if the assign rewrote the row.
		resolver.update(Data.CONTENT_URI, stale, Data._ID + " = " + photoRow, null);
		menu.findViewById(R.id.assignButton).performClick();
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(contactUri));
		idle();
		// Same row id and still one row, so the second assign updated the photo instead of adding
		// another.
		assertEquals(photoRow, assertOnePhoto(resolver, personId));

		// a menu recreated while the picker was open gets the pick before it resumes
		resolver.update(Data.CONTENT_URI, stale, Data._ID + " = " + photoRow, null);
		MenuActivity recreated = Robolectric.buildActivity(MenuActivity.class,
				new Intent(Fixtures.context(), MenuActivity.class).putExtra("contactId", mContactId)).create().start().get();
		// Delivers the pick with request code 1 straight to the activity that has not resumed.
		shadowOf(recreated).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(contactUri));
		idle();
		assertEquals(photoRow, assertOnePhoto(resolver, personId));
	}

	// no session, so the share signs in, keeps the session and posts the avatar
	@Test
	public void facebookShareSignsInKeepsSessionAndPosts() {
		MenuActivity menu = menu();
		menu.findViewById(R.id.shareFbButton).performClick();
		idle();
		assertEquals("Facebook updated", ShadowToast.getTextOfLatestToast());
		assertEquals("me/photos", Facebook.getLastGraphPath());
		Bundle post = Facebook.getLastPost();
		Contact c = new ContactManager(Fixtures.database()).getContact(mContactId);
		// The message begins with the fields read back from the saved contact, so it changes when
		// they change.
		assertTrue(post.getString("message").startsWith("Civilian Name: Ann. Hero Name: " + c.getHeroName()
				+ ". Superpower: " + c.getPower() + ". Fights for: " + c.getFightsFor() + "."));
		byte[] picture = post.getByteArray("picture");
		Bitmap posted = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		// The posted picture is 320 px wide and its pixel at (160, 240) comes from the red avatar.
		assertEquals(320, posted.getWidth());
		assertEquals(Color.RED, posted.getPixel(160, 240));

		Facebook restored = new Facebook("YOUR_FACEBOOK_APP_ID");
		// A new Facebook object restored from the stored session gets the same token that was sent
		// with the post.
		assertTrue(SessionStore.restore(restored, Fixtures.context()));
		String token = post.getString("access_token");
		assertEquals(token, restored.getAccessToken());
		// A later menu shares with the kept session, without signing in again
		Facebook.getLastPost().clear();
		menu().findViewById(R.id.shareFbButton).performClick();
		idle();
		// The same token on the new post shows that the kept session was reused.
		assertEquals(token, Facebook.getLastPost().getString("access_token"));
	}

	// Delete asks first, then deactivates the avatar and opens the gallery
	@Test
	public void deleteAsksThenDeactivatesAndOpensGallery() {
		MenuActivity menu = menu();
		menu.findViewById(R.id.deleteButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Avatar?", shadowOf(dialog).getTitle().toString());
		// Checked before the positive button is pressed, so the later deactivation can only come
		// from that button.
		assertTrue(new ContactManager(Fixtures.database()).getContact(mContactId).isActive());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new ContactManager(Fixtures.database()).getContact(mContactId).isActive());
		Intent gallery = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("MenuDelete", gallery.getStringExtra("referrer"));
	}

	// every process start signs out of Facebook and clears the stored Twitter tokens
	@Test
	public void appStartSignsOutOfFacebookAndTwitter() {
		// The share signs in at once, with no looper idle needed before the check.
		menu().findViewById(R.id.shareFbButton).performClick();
		assertTrue(Facebook.isSignedIn());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Fixtures.context());
		// Stored tokens, so the check below can see that they were removed.
		prefs.edit().putString("oauth_token", "1-token").putString("oauth_token_secret", "secret").commit();
		((ApplicationController) Fixtures.context()).onCreate();
		idle();
		assertFalse(Facebook.isSignedIn());
		assertFalse(prefs.contains("oauth_token"));
		assertFalse(prefs.contains("oauth_token_secret"));
	}

	private MenuActivity menu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
				new Intent(Fixtures.context(), MenuActivity.class).putExtra("contactId", mContactId)).setup().get();
		idle();
		return menu;
	}

	// The contact's one photo row holds the cropped avatar's PNG; returns its id
	private static long assertOnePhoto(ContentResolver resolver, long personId) {
		// Selects only this raw contact's rows of the photo mimetype, so another kind of data row
		// does not count.
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] {Data._ID, Photo.PHOTO},
				Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
				new String[] {Long.toString(personId), Photo.CONTENT_ITEM_TYPE}, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		byte[] png = c.getBlob(1);
		Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The avatar is cropped to a square before it is stored.
		assertEquals(photo.getHeight(), photo.getWidth());
		assertEquals(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		// Read before the cursor is closed.
		long id = c.getLong(0);
		c.close();
		return id;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
