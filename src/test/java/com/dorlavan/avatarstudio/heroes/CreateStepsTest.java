/*
 * Walks the first creation steps and the back stack by hand, with no real task stack. open builds
 * a screen and idles it, started pops whatever a screen launched for a result and checks its
 * class, back presses Back and reads the clearance level the closing screen returns, and handBack
 * delivers that result to the parent. A parent that receives a level at or below its own closes
 * and passes the level on, while a higher one leaves it open: step 2's 1006 keeps step 1 (1005)
 * open, but 1001 closes every screen down to the home screen. GalleryProfileTest imports open,
 * started and back statically.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The first two creation steps and back navigation by clearance level.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateStepsTest {

	@Before
	public void setUp() throws Exception {
		// Only needs the database to exist; no handle is kept.
		Fixtures.database();
		Fixtures.runTasksInline();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// The idle applies results posted by the inline tasks before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// what the screen started for a result, checked to be the given screen
	static Intent started(Activity from, Class<?> screen) {
		// Each call pops one started intent; a screen that started nothing fails here with an
		// exception.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// Back, which closes the screen; returns the level it passes
	static int back(Activity activity) {
		// Asserts the screen finished, so it only suits screens that close on Back without a
		// confirmation dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent().getIntExtra("mActivityClearanceLevel", 0);
	}

	// hands a closed screen's result to the screen that started it; returns the level passed
	private static int handBack(Activity child, Activity parent, Intent request) {
		assertTrue(child.isFinishing());
		Intent result = shadowOf(child).getResultIntent();
		// Passes the level to the parent's result handling, which decides whether the parent
		// closes too.
		shadowOf(parent).receiveResult(request, Activity.RESULT_OK, result);
		return result.getIntExtra("mActivityClearanceLevel", 0);
	}

	private static void yes() {
		// Confirms whichever alert dialog was shown last, then idles so its handler's posted work
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void genderThenNameOpenTheBuilder() {
		CreateActivity1 step1 = open(CreateActivity1.class, new Intent());
		step1.findViewById(R.id.create1MaleIcon).performClick();
		// started pops each intent, so the later female tap yields its own intent for opening step
		// 2.
		assertEquals("m", started(step1, CreateActivity2.class).getStringExtra("gender"));
		step1.findViewById(R.id.create1FemaleIcon).performClick();
		CreateActivity2 step2 = open(CreateActivity2.class, started(step1, CreateActivity2.class));

		// an empty or blank name only asks for one
		EditText name = step2.findViewById(R.id.create2FirstInput);
		for (String blank : new String[] { "", "   " }) {
			name.setText(blank);
			step2.findViewById(R.id.fwdButton).performClick();
			assertEquals("Please enter an avatar name", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(step2).getNextStartedActivityForResult());
		}
		// Exactly two toasts, one per blank try, so neither try showed anything else.
		assertEquals(2, ShadowToast.shownToastCount());

		name.setText("Zed");
		step2.findViewById(R.id.fwdButton).performClick();
		Intent builder = started(step2, CreateActivity3.class);
		assertEquals("f", builder.getStringExtra("gender"));
		assertEquals("Zed", builder.getStringExtra("first"));
		// Step 1 returns 1005 on its own Back.
		assertEquals(1005, back(step1));
	}

	@Test
	public void aLevelAtOrBelowAScreensOwnClosesItAndPassesOnAHigherOneKeepsItOpen() {
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.mainCreateButton).performClick();
		Intent toStep1 = started(main, CreateActivity1.class);
		CreateActivity1 step1 = open(CreateActivity1.class, toStep1);

		// Back on step 2 (1006) keeps step 1 (1005) open
		step1.findViewById(R.id.create1FemaleIcon).performClick();
		Intent toStep2 = started(step1, CreateActivity2.class);
		CreateActivity2 step2 = open(CreateActivity2.class, toStep2);
		assertEquals(1006, back(step2));
		handBack(step2, step1, toStep2);
		assertFalse(step1.isFinishing());

		// after a save, Back on the gallery (1001) closes the three steps and lands on the home screen
		step1.findViewById(R.id.create1MaleIcon).performClick();
		toStep2 = started(step1, CreateActivity2.class);
		step2 = open(CreateActivity2.class, toStep2);
		((EditText) step2.findViewById(R.id.create2FirstInput)).setText("Zed");
		step2.findViewById(R.id.fwdButton).performClick();
		Intent toStep3 = started(step2, CreateActivity3.class);
		CreateActivity3 step3 = open(CreateActivity3.class, toStep3);
		step3.findViewById(R.id.create3Create).performClick();
		yes();
		Intent toGallery = started(step3, GalleryActivity.class);
		GalleryActivity gallery = open(GalleryActivity.class, toGallery);
		back(gallery);

		// Each screen that receives 1001 closes and passes it on, down to the home screen, which
		// stays open.
		assertEquals(1001, handBack(gallery, step3, toGallery));
		assertEquals(1001, handBack(step3, step2, toStep3));
		assertEquals(1001, handBack(step2, step1, toStep2));
		assertEquals(1001, handBack(step1, main, toStep1));
		assertFalse(main.isFinishing());
	}

	@Test
	public void afterADeleteBackOnTheNewGalleryClosesMenuProfileAndTheGalleryOfTheSameLevel() {
		Fixtures.saveAvatar("Abe", "m", Color.RED);
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.mainGalleryButton).performClick();
		Intent toGallery = started(main, GalleryActivity.class);
		GalleryActivity gallery = open(GalleryActivity.class, toGallery);
		((ListView) gallery.findViewById(R.id.galleryListView)).getChildAt(0).findViewById(R.id.galleryListItem1).performClick();
		Intent toProfile = started(gallery, ProfileActivity.class);
		ProfileActivity profile = open(ProfileActivity.class, toProfile);
		profile.findViewById(R.id.fwdButton).performClick();
		Intent toMenu = started(profile, MenuActivity.class);
		MenuActivity menu = open(MenuActivity.class, toMenu);
		menu.findViewById(R.id.deleteButton).performClick();
		yes();
		Intent toNewGallery = started(menu, GalleryActivity.class);
		GalleryActivity newGallery = open(GalleryActivity.class, toNewGallery);
		back(newGallery);

		// The gallery opened after the delete passes 1001 back through the menu, the profile and
		// the first gallery.
		assertEquals(1001, handBack(newGallery, menu, toNewGallery));
		assertEquals(1001, handBack(menu, profile, toMenu));
		assertEquals(1001, handBack(profile, gallery, toProfile));
		assertEquals(1001, handBack(gallery, main, toGallery));
		assertFalse(main.isFinishing());
	}
}
