/*
 * Drives the avatar builder through real touch events and dialog clicks under Robolectric, then
 * checks the shared body-set list, the layer image views and the database. Every test starts with
 * open, which builds the screen, idles the main looper so the inline background work lands, and
 * fetches the application's list for the gender. tapType records which type position is open, and
 * tapSet searches only that type's sets for the one to tap. The read-back helpers turn in-memory
 * choices and stored rows into the same "set:colour" strings so the two can be compared directly.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.avatarstudio.domain.BodyPart;
import com.dorlavan.avatarstudio.domain.BodySet;
import com.dorlavan.avatarstudio.domain.BodySetType;
import com.dorlavan.avatarstudio.domain.BodySetTypeList;
import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.BodySetTypeManager;
import com.dorlavan.avatarstudio.heroes.service.ContactBodySetManager;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The avatar builder (CreateActivity3), run through its galleries, palette and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

	// the sets randomizeBodySets picks from for a man, by type id (0: none)
	private static final int[][] MALE_PICKS = { {}, {1, 2, 3, 4, 5}, {11, 13}, {70, 71}, {89, 91},
			{120, 121, 123}, {140, 141, 142}, {149, 150}, {700}, {210}, {344, 345, 347}, {404}, {0}, {0},
			{692}, {271, 273}, {694}, {695}, {696}, {697}, {581, 582}, {698} };

	/**
	 * The application object, which keeps one body-set list per gender; open reads it and one test
	 * installs its own list through it.
	 */
	private ApplicationController mApp;
	/**
	 * Opened from the fixtures and used both by the service managers and by the raw query in
	 * savedSets.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Kept so a test can drive the screen through pause, stop and destroy while a save is still
	 * queued.
	 */
	private ActivityController<CreateActivity3> mController;
	private CreateActivity3 mActivity;
	/**
	 * The very list the activity works on (one test checks this with assertSame), so selections
	 * made by taps can be read here.
	 */
	private BodySetTypeList mList;
	/**
	 * Taps, zoom sizes and the saved PNG size are given in dp and multiplied by this factor.
	 */
	private float mDensity;
	/**
	 * A position in getBodySetTypes, not a type id: tapType(0) opens hair, whose sets are then
	 * checked through type id 1.
	 */
	private int mOpenType;

	@Before
	public void setUp() throws Exception {
		mApp = (ApplicationController) RuntimeEnvironment.getApplication();
		mDb = Fixtures.database();
		mDensity = mApp.getResources().getDisplayMetrics().density;
		// Comes after the database exists; from here on each AsyncTask runs on the calling thread
		// and posts its result for the next idle.
		Fixtures.runTasksInline();
	}

	@Test
	public void newAvatarIsBuiltRecolouredAndSaved() throws Exception {
		// Ann is opened as a man: every randomized set must appear in the MALE_PICKS row for its
		// type id, and every part of a selected set must sit in the layer that part names.
		open(new Intent().putExtra("gender", "m").putExtra("first", "Ann"));
		for (BodySetType type : mList.getBodySetTypes()) {
			int selected = type.getSelectedBodySetId();
			assertTrue(type.getBodySetTypeName(), Arrays.stream(MALE_PICKS[type.getBodySetTypeId()]).anyMatch(p -> p == selected));
			if (type.getSelectedBodySet() != null) {
				for (BodyPart part : type.getSelectedBodySet().getBodyParts()) {
					// assertSame rather than assertEquals: the layer must hold the part's cached
					// drawable object itself.
					assertSame(part.getCachedImage(), layer(part.getLayer()).getDrawable());
				}
			}
		}

		// hair opens its sets, presses its icon, zooms to the face and shows its six colours
		tapType(0);
		assertTrue(shown(R.id.create3SubMenuContainer));
		assertEquals("1 / 2", pages());
		assertFalse(shown(R.id.create3SubGalleryLeft));
		assertTrue(shown(R.id.create3SubGalleryRight));
		ImageView icon = ((Gallery) view(R.id.create3Gallery)).getSelectedView().findViewById(R.id.create3MainGalleryButton1);
		assertEquals(R.drawable.type_hair_front_pressed, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The face zoom is layer 2 at 220 dp wide with a 62 dp top margin; closing the sets gives
		// back 146 dp wide with the same margin.
		assertZoom(220, 62);
		assertTrue(shown(R.id.create3ColorBar));

		// a colour recolours every hair set; the next hair set comes in that colour
		View yellow = view(R.id.create3Color3);
		yellow.performClick();
		// The click's recolouring is posted, so the looper is idled before any layer is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.create3_color_button_bg_pressed, shadowOf(yellow.getBackground()).getCreatedFromResId());
		// The stored colour carries no alpha (0xFFCC33), while the pixels sampled from layer 3
		// read as opaque 0xFFFFCC33.
		for (BodySet hair : mList.getBodySetType(1).getBodySets()) assertEquals(0xFFCC33, (int) hair.getSelectedColor());
		assertEquals(Collections.singleton(0xFFFFCC33), colours(layer(3)));
		// Set 20 is found by id among the hair sets; it arrives in layer 3 already in the colour
		// picked before it.
		tapSet(20);
		assertEquals(20, selected(1));
		assertSame(part(20, 1, 0).getCachedImage(), layer(3).getDrawable());
		assertEquals(Collections.singleton(0xFFFFCC33), colours(layer(3)));

		// a second tap closes the sets and returns to the full view
		tapType(0);
		assertFalse(shown(R.id.create3SubMenuContainer));
		assertFalse(shown(R.id.create3ColorBar));
		assertZoom(146, 62);

		view(R.id.create3Create).performClick();
		answer("Save Avatar?", DialogInterface.BUTTON_POSITIVE);
		// Confirming the save starts the gallery for a result, with a referrer naming the builder.
		Intent gallery = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("CreateActivity3", gallery.getStringExtra("referrer"));

		ContactManager contacts = new ContactManager(mDb);
		// The newest active contact is the one this save created.
		Contact contact = contacts.getActiveContactsOrderByIdDesc().get(0);
		assertEquals("Ann", contact.getFirstName());
		assertEquals("m", contact.getGender());
		Set<String> heroNames = new HashSet<>();
		// The hero name is random, so 300 calls to buildHeroInfo for a man gather the pool of
		// names, and the saved name only has to belong to it.
		for (int i = 0; i < 300; i++) heroNames.add(contacts.buildHeroInfo(new Contact(0, "", "", "m", true, "", "", "")).getHeroName());
		assertTrue(heroNames.contains(contact.getHeroName()));
		assertFalse(contact.getPower().isEmpty() || contact.getFightsFor().isEmpty());
		assertPng(contact.getContactId());
		// Active rows come back in insert order and must match the in-memory choices in type
		// order.
		assertEquals(selections(), savedSets(contact.getContactId(), 1));
	}

	@Test
	public void clothingRulesKeepTopBottomAndBodysuitApart() {
		// a man, then a woman: a top, a bottom, the reset set, then the defaults: bottom, top
		for (int[] g : new int[][] { {344, 404, 690, 407, 689}, {364, 384, 691, 387, 379} }) {
			// Only the man's row begins with 344, which picks the gender of each pass.
			open(new Intent().putExtra("gender", g[0] == 344 ? "m" : "f").putExtra("first", "Ann"));
			int top = g[0], bottom = g[1], reset = g[2], defBottom = g[3], defTop = g[4];

			// a bodysuit brings the default bottom, then covers it; the zoom is the body's
			tapType(10);
			// Unlike the face zoom, the body zoom has a negative top margin of 183 dp.
			assertZoom(220, -183);
			// a colour for the type without a set changes nothing and leaves the screen free
			mActivity.colorButtonPressed(0x0033CC);
			tapSet(420);
			assertEquals(420, selected(12));
			// The bodysuit's second part lands on layer 19, the same layer the default bottom was
			// shown in.
			assertSame(part(420, 12, 1).getCachedImage(), layer(19).getDrawable());

			// a top clears the bodysuit and brings the default bottom
			tapType(8);
			tapSet(top);
			// A selected id of 0 means the bodysuit type has no set chosen.
			assertEquals(0, selected(12));
			assertEquals(top, selected(10));
			assertEquals(defBottom, selected(11));
			assertSame(part(defBottom, 11, 0).getCachedImage(), layer(19).getDrawable());

			// a bottom clears the bodysuit and brings the default top
			tapType(10);
			// A bodysuit is picked again so that the bottom that follows has one to clear.
			tapSet(421);
			tapType(9);
			tapSet(bottom);
			assertEquals(0, selected(12));
			assertEquals(defTop, selected(10));
			assertEquals(bottom, selected(11));
			assertSame(part(defTop, 10, 0).getCachedImage(), layer(18).getDrawable());

			// the reset set brings both defaults
			tapType(8);
			tapSet(top);
			// The reset set is tapped right after a top, within the same top gallery.
			tapSet(reset);
			assertEquals(defTop, selected(10));
			assertEquals(defBottom, selected(11));
			assertSame(part(defBottom, 11, 0).getCachedImage(), layer(19).getDrawable());
		}
	}

	@Test
	public void backgroundsComeFromSvgOrFromADrawable() {
		open(new Intent().putExtra("gender", "f").putExtra("first", "Bo"));
		tapType(19);
		assertZoom(146, 62);
		// after a set of three colours, one of two leaves the third slot empty: it takes no press
		tapSet(581);
		tapSet(582);
		// Read before the press on the empty third slot, so the press can be shown to have changed
		// nothing.
		int colour = mList.getBodySet(582, 20).getSelectedColor();
		view(R.id.create3Color3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(colour, (int) mList.getBodySet(582, 20).getSelectedColor());
		// The selection is read rather than assumed, and the other of the two SVG sets is tapped
		// so that the tap always changes it.
		int svg = selected(20) == 581 ? 582 : 581;
		tapSet(svg);
		assertEquals(svg, selected(20));
		assertSame(part(svg, 20, 0).getCachedImage(), layer(24).getDrawable());
		assertTrue(shown(R.id.create3ColorBar));

		// Set 583 draws from a drawable resource: its layer shows bg_space, the colour bar hides
		// and the set gallery counts a single page.
		tapSet(583);
		assertEquals(583, selected(20));
		assertEquals(R.drawable.bg_space, shadowOf(layer(24).getDrawable()).getCreatedFromResId());
		assertFalse(shown(R.id.create3ColorBar));
		assertEquals("1 / 1", pages());
	}

	@Test
	public void anUnavailableSetAsksForTheFullVersion() {
		// Built from the database and extended with set 99 in the face type, then installed for
		// men so the builder opens this very list.
		BodySetTypeList list = new BodySetTypeManager(mDb).getBodySetTypeListWithBodySetsOnly("m");
		list.getBodySetType(2).addBodySet(new BodySet(99, "face_locked", 2, "m", false, 0xFFCC99, false));
		mApp.setBodySetTypeList(list, "m");
		open(new Intent().putExtra("gender", "m").putExtra("first", "Cy"));
		assertSame(list, mList);
		int face = selected(2);

		tapType(1);
		tapSet(99);
		// Tapping set 99 leaves the face unchanged and asks for an upgrade; confirming opens the
		// store page of the full app.
		assertEquals(face, selected(2));
		answer("Upgrade to Full Version?", DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dorlavan.avatarstudio.heroes.full",
				shadowOf(mActivity).getNextStartedActivity().getData().toString());
	}

	@Test
	public void backAsksThenReturnsLevel1007() {
		open(new Intent().putExtra("gender", "f").putExtra("first", "Di"));
		// Back is consumed and only opens a dialog; the screen finishes after the confirmation,
		// with RESULT_OK and level 1007.
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(mActivity.isFinishing());
		answer("Going back?", DialogInterface.BUTTON_POSITIVE);
		assertTrue(mActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals(1007, shadowOf(mActivity).getResultIntent().getIntExtra("mActivityClearanceLevel", 0));
	}

	@Test
	public void anEditedAvatarLoadsItsSetsAndSavesOverThem() throws Exception {
		int id = Fixtures.saveAvatar("Eve", "f", 0xFFFF0000);
		ContactBodySetManager sets = new ContactBodySetManager(mDb);
		// an older save with a bodysuit, then the current one without it
		sets.saveContactBodySet(id, 420, 12, 0x0033CC);
		sets.clearContactBodySet(id);
		List<String> expected = new ArrayList<>();
		for (int[] s : new int[][] { {9, 1, 0x3366CC}, {30, 2, 0xCC9966}, {379, 10, 0x111111}, {387, 11, 0x0033CC}, {582, 20, 0x333333} }) {
			sets.saveContactBodySet(id, s[0], s[1], s[2]);
			expected.add(s[0] + ":" + s[2]);
		}

		// Only a contact id is passed, so open reads the list for "f", which is Eve's gender.
		open(new Intent().putExtra("contactId", id));
		assertEquals(expected, selections());
		assertEquals(Collections.singleton(0xFF3366CC), colours(layer(3)));

		view(R.id.create3Create).performClick();
		answer("Save Avatar?", DialogInterface.BUTTON_POSITIVE);
		// The edit saves over the same contact and makes no new one.
		assertEquals(1, new ContactManager(mDb).getActiveContactsOrderByIdDesc().size());
		assertEquals(expected, savedSets(id, 1));
		// The bodysuit row plus the five rows replaced by this save give six inactive rows.
		assertEquals(6, savedSets(id, 0).size());
		assertPng(id);
	}

	// a save that can't write the image says so and stays; one left running ends after the screen
	@Test
	public void aFailedSaveStaysAndASaveOutlivesItsScreen() throws Exception {
		int id = Fixtures.saveAvatar("Eve", "f", 0xFFFF0000);
		new ContactBodySetManager(mDb).saveContactBodySet(id, 9, 1, 0x3366CC);
		new ContactBodySetManager(mDb).saveContactBodySet(id, 582, 20, 0x333333);
		open(new Intent().putExtra("contactId", id));
		// The PNG path is turned into a directory so that writing the image fails.
		File png = new File(mApp.getDir("avatars", 0), id + ".png");
		png.delete();
		png.mkdir();
		view(R.id.create3Create).performClick();
		answer("Save Avatar?", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Avatar not saved", ShadowToast.getTextOfLatestToast());
		// After the failure no gallery is started: the builder stays open.
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		png.delete();

		List<Runnable> queued = new ArrayList<>();
		// From here the save task is queued instead of run, so the screen can be destroyed before
		// it starts.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		view(R.id.create3Create).performClick();
		answer("Save Avatar?", DialogInterface.BUTTON_POSITIVE);
		mController.pause().stop().destroy();
		queued.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertPng(id);
		// The list outlives the destroyed screen, so its selections can still be compared with the
		// stored rows.
		assertEquals(selections(), savedSets(id, 1));
	}

	/**
	 * Every call builds a fresh screen; the list is fetched after setup, so it is the one the
	 * screen loaded, and "f" stands in whenever the intent carries no gender.
	 */
	private void open(Intent intent) {
		mController = Robolectric.buildActivity(CreateActivity3.class, intent).setup();
		mActivity = mController.get();
		shadowOf(Looper.getMainLooper()).idle();
		mList = mApp.getBodySetTypeList(intent.hasExtra("gender") ? intent.getStringExtra("gender") : "f");
	}

	/** Brings the page of type position pos to the type gallery and taps the type. */
	private void tapType(int pos) {
		Gallery gallery = view(R.id.create3Gallery);
		gallery.setSelection(pos / 5);
		shadowOf(Looper.getMainLooper()).idle();
		tap(gallery, pos % 5 * 60 + 30, 20);
		mOpenType = pos;
	}

	/** Taps the set in the open type's set gallery (first page). */
	private void tapSet(int setId) {
		int pos = 0;
		List<BodySet> sets = mList.getBodySetTypes().get(mOpenType).getBodySets();
		while (sets.get(pos).getBodySetId() != setId) pos++;
		// Only the first page is reachable: rows of five at y 20 and 66 dp, so position 7 is
		// tapped at x 150, y 66. An id missing from the type runs past the end of the list and
		// throws.
		tap(view(R.id.create3SubGallery), pos % 5 * 60 + 30, pos < 5 ? 20 : 66);
	}

	/**
	 * Down and up share one time and point, converted from dp to pixels; the idle afterwards lets
	 * the click handlers run.
	 */
	private void tap(View view, int xDp, int yDp) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, action, xDp * mDensity, yDp * mDensity, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(int id) {
		return mActivity.findViewById(id);
	}

	private ImageView layer(int n) {
		// The layer's id is looked up by its composed resource name, create3BuildLayer followed by
		// n.
		return view(mActivity.getResources().getIdentifier("create3BuildLayer" + n, "id", mActivity.getPackageName()));
	}

	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	private String pages() {
		return ((TextView) view(R.id.create3SubGalleryPages)).getText().toString();
	}

	private int selected(int typeId) {
		return mList.getBodySetType(typeId).getSelectedBodySetId();
	}

	private BodyPart part(int setId, int typeId, int index) {
		return mList.getBodySet(setId, typeId).getBodyParts().get(index);
	}

	/** Layer 2's width and top margin, in dp: the zoom it is in. */
	private void assertZoom(int width, int top) {
		// The cast to int matches the truncation used for the layout size.
		assertEquals((int) (width * mDensity), layer(2).getLayoutParams().width);
		assertEquals((int) (top * mDensity), ((ViewGroup.MarginLayoutParams) layer(2).getLayoutParams()).topMargin);
	}

	/** The opaque colours of a bitmap, every fourth pixel */
	private Set<Integer> colours(Bitmap bitmap) {
		// Samples every fourth pixel on both axes and keeps only fully opaque ones, so transparent
		// areas and blended edges drop out.
		Set<Integer> colours = new HashSet<>();
		for (int x = 0; x < bitmap.getWidth(); x += 4) {
			for (int y = 0; y < bitmap.getHeight(); y += 4) {
				if (Color.alpha(bitmap.getPixel(x, y)) == 255) colours.add(bitmap.getPixel(x, y));
			}
		}
		return colours;
	}

	private Set<Integer> colours(ImageView layer) {
		// Expects the layer to hold a BitmapDrawable; any other drawable fails the cast.
		return colours(((BitmapDrawable) layer.getDrawable()).getBitmap());
	}

	private void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title is checked first, so clicking in the wrong dialog fails the test instead of
		// going on.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The selected sets, in type order, as set:colour. */
	private List<String> selections() {
		// Types with no selected set are skipped; colours are written in decimal, the same form
		// the SQL concatenation in savedSets yields.
		List<String> list = new ArrayList<>();
		for (BodySetType type : mList.getBodySetTypes()) {
			if (type.getSelectedBodySet() != null) {
				list.add(type.getSelectedBodySetId() + ":" + type.getSelectedBodySet().getSelectedColor());
			}
		}
		return list;
	}

	private List<String> savedSets(int contactId, int active) {
		List<String> list = new ArrayList<>();
		// Sorting by _id returns the rows in the order they were inserted.
		Cursor c = mDb.rawQuery("SELECT set_id || ':' || selected_color FROM contact_sets WHERE contact_id = ? AND active = ? ORDER BY _id",
				new String[] { "" + contactId, "" + active });
		while (c.moveToNext()) list.add(c.getString(0));
		c.close();
		return list;
	}

	private void assertPng(int contactId) {
		// The PNG must be 320 x 480 dp in pixels and contain more than two opaque colours, so a
		// blank or single-colour image fails.
		Bitmap png = BitmapFactory.decodeFile(mApp.getDir("avatars", 0) + "/" + contactId + ".png");
		assertEquals((int) (320 * mDensity), png.getWidth());
		assertEquals((int) (480 * mDensity), png.getHeight());
		assertTrue(colours(png).size() > 2);
	}
}
