/*
 * Checks the gallery list, the profile editor and the full-image screen, using avatars saved by
 * Fixtures as solid colours so that each image can be checked by its size and its centre pixel.
 * Screens are opened, started and closed with the CreateStepsTest helpers, and setUp makes
 * background tasks run inline. Two tests change that executor: one to show the old rows surviving
 * a resume until the reload arrives, one to keep the profile from ever loading.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.dorlavan.avatarstudio.heroes.CreateStepsTest.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The gallery, the profile and the details, density 1.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryProfileTest {

	@Before
	public void setUp() throws Exception {
		Fixtures.database();
		Fixtures.runTasksInline();
	}

	// a bitmap of the given size, in the given colour at its centre
	private static void assertImage(int width, int height, int color, Bitmap bitmap) {
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		assertEquals(color, bitmap.getPixel(width / 2, height / 2));
	}

	private static Bitmap background(View row, int id) {
		// Expects the button background to be a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) row.findViewById(id).getBackground()).getBitmap();
	}

	@Test
	public void galleryShowsAvatarsByNameTwoToARowAndATapOpensTheProfile() {
		Fixtures.saveAvatar("Cleo", "f", Color.BLUE);
		int bo = Fixtures.saveAvatar("Bo", "m", Color.GREEN);
		Fixtures.saveAvatar("Abe", "m", Color.RED);
		GalleryActivity gallery = open(GalleryActivity.class, new Intent().putExtra("referrer", "CreateActivity3"));
		// The builder's referrer makes the gallery announce the save.
		assertEquals("Avatar saved", ShadowToast.getTextOfLatestToast());
		assertSame(Typeface.createFromAsset(gallery.getAssets(), "fonts/VERDANAB.TTF"),
				((TextView) gallery.findViewById(R.id.title)).getTypeface());
		assertEquals(View.INVISIBLE, gallery.findViewById(R.id.galleryNoContactBox).getVisibility());

		// the saved PNGs (320 x 480) as the buttons' backgrounds
		ListView list = gallery.findViewById(R.id.galleryListView);
		// Three avatars in name order, Abe, Bo and Cleo, fill two rows, and the second slot of the
		// second row has no image.
		assertEquals(2, list.getAdapter().getCount());
		assertImage(320, 480, Color.RED, background(list.getChildAt(0), R.id.galleryListItem1));
		assertImage(320, 480, Color.GREEN, background(list.getChildAt(0), R.id.galleryListItem2));
		assertImage(320, 480, Color.BLUE, background(list.getChildAt(1), R.id.galleryListItem1));
		assertNull(list.getChildAt(1).findViewById(R.id.galleryListItem2).getBackground());

		list.getChildAt(0).findViewById(R.id.galleryListItem2).performClick();
		// The tapped slot passes Bo's id to the profile.
		assertEquals(bo, started(gallery, ProfileActivity.class).getIntExtra("contactId", 0));
		gallery.findViewById(R.id.galleryCreateButton).performClick();
		assertEquals(CreateActivity1.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1001, back(gallery));
	}

	// a resume reloads the list; until the new list's adapter is set, the rows are the shown list's
	@Test
	public void aResumedGalleryKeepsItsRowsUntilTheReloadedListIsShown() {
		Fixtures.saveAvatar("Abe", "m", Color.RED);
		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = controller.get().findViewById(R.id.galleryListView);
		Fixtures.saveAvatar("Bo", "m", Color.GREEN);
		Fixtures.saveAvatar("Cleo", "f", Color.BLUE);
		controller.pause().resume();
		ListAdapter shown = list.getAdapter();
		// Right after the resume the adapter is still the one with one row; the idle brings the
		// reloaded three avatars in two rows.
		assertEquals(1, shown.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void galleryWithoutAvatarsShowsTheEmptyBoxAfterADelete() {
		// The delete referrer makes the gallery toast the deletion, and with no avatars it shows
		// the empty box.
		GalleryActivity gallery = open(GalleryActivity.class, new Intent().putExtra("referrer", "MenuDelete"));
		assertEquals("Avatar deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.galleryNoContactBox).getVisibility());
	}

	@Test
	public void profileSavesChangedFieldsTrimmedAndOpensTheMenuAfterSaving() {
		int id = Fixtures.saveAvatar("Abe", "m", Color.RED);
		Contact saved = new ContactManager(Fixtures.database()).getContact(id);
		ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("contactId", id));
		// The profile shows the saved PNG scaled to 120 x 160.
		assertImage(120, 160, Color.RED, ((BitmapDrawable) profile.findViewById(R.id.photo).getBackground()).getBitmap());
		EditText name = profile.findViewById(R.id.civilianNameValue);
		EditText hero = profile.findViewById(R.id.heroNameValue);
		EditText power = profile.findViewById(R.id.powerValue);
		EditText fights = profile.findViewById(R.id.fightsForValue);
		assertEquals("Abe", name.getText().toString());
		assertEquals(saved.getHeroName(), hero.getText().toString());
		assertEquals(saved.getPower(), power.getText().toString());
		assertEquals(saved.getFightsFor(), fights.getText().toString());

		// an unchanged field that loses focus is not saved
		name.requestFocus();
		hero.requestFocus();
		// Moving focus off a field whose text is unchanged saves nothing and shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		// a changed one is, trimmed: on losing focus, or on Done
		hero.setText("  Iron Abe ");
		power.requestFocus();
		assertEquals("Info updated", ShadowToast.getTextOfLatestToast());
		power.setText("Flight ");
		power.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The Done action saves as losing focus does, giving the second toast.
		assertEquals(2, ShadowToast.shownToastCount());
		// forward saves the field being edited first
		fights.requestFocus();
		fights.setText(" Justice");
		// Forward saves the focused field before it opens the menu.
		profile.findViewById(R.id.fwdButton).performClick();
		assertEquals(id, started(profile, MenuActivity.class).getIntExtra("contactId", 0));

		Contact c = new ContactManager(Fixtures.database()).getContact(id);
		assertEquals("Iron Abe", c.getHeroName());
		assertEquals("Flight", c.getPower());
		assertEquals("Justice", c.getFightsFor());
		// The profile returns 1002 on its own Back.
		assertEquals(1002, back(profile));
	}

	// a field that loses focus before the page has loaded has nothing to save
	@Test
	public void forwardBeforeTheProfileHasLoadedOpensTheMenu() {
		int id = Fixtures.saveAvatar("Abe", "m", Color.RED);
		// The no-op executor drops the load task, so the fields are never filled.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("contactId", id));
		profile.findViewById(R.id.heroNameValue).requestFocus();
		profile.findViewById(R.id.fwdButton).performClick();
		assertEquals(id, started(profile, MenuActivity.class).getIntExtra("contactId", 0));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void thePhotoOpensTheFullImageWhoseBackKeepsTheProfileOpen() {
		Fixtures.saveAvatar("Abe", "m", Color.RED);
		int id = Fixtures.saveAvatar("Bo", "m", Color.GREEN);
		ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("contactId", id));
		profile.findViewById(R.id.photo).performClick();
		Intent toDetails = started(profile, DetailsActivity.class);
		DetailsActivity details = open(DetailsActivity.class, toDetails);
		// The full-image screen shows the saved PNG at its full 320 x 480.
		assertImage(320, 480, Color.GREEN,
				((BitmapDrawable) ((ImageView) details.findViewById(R.id.detailsBg)).getDrawable()).getBitmap());

		// The details screen returns 1010, above the 1002 the profile returns on its own Back, so
		// the profile stays open.
		assertEquals(1010, back(details));
		shadowOf(profile).receiveResult(toDetails, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		assertFalse(profile.isFinishing());
	}
}
