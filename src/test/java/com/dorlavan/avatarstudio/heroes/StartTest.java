/*
 * Tests of SplashActivity and of the licence answer on the home screen. The splash test runs in
 * real time: it idles the main looper every 50 ms, for up to 20 s, until the splash starts
 * MainActivity. It then checks that at least 3300 ms passed, that the database file was copied and
 * that both genders' catalogues have 21 types. homeScreenAnsweredNotLicensed builds MainActivity
 * over a newly created database and returns it with the not-licensed dialog showing. The last two
 * tests press that dialog's two buttons.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The splash and the licence check on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashCopiesTheCatalogueLoadsBothGendersThenOpensHomeAndClosesAfterIt() throws Exception {
		ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
		// No database file exists before the splash runs, so its presence afterwards shows that
		// the splash copied it.
		assertFalse(app.getDatabasePath("db.sqlite").exists());
		long start = System.currentTimeMillis();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		// left and resumed while it shows: the home screen still opens once
		controller.pause().resume();
		// The back key is consumed and does not close the splash.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());

		Intent home = null;
		// Waits in real time, since the splash's delay runs on the clock and not on the idled
		// looper.
		while (home == null && System.currentTimeMillis() - start < 20000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			home = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull(home);
		// The home screen opens no earlier than 3300 ms after the splash was built.
		assertTrue(System.currentTimeMillis() - start >= 3300);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(app.getDatabasePath("db.sqlite").exists());
		assertEquals(21, app.getBodySetTypeList("m").getBodySetTypes().size());
		assertEquals(21, app.getBodySetTypeList("f").getBodySetTypes().size());
		Fixtures.runTasksInline();
		shadowOf(Looper.getMainLooper()).idle();
		// No second start follows, even after tasks run inline and the looper is idled.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Returning from the home screen with this result closes the splash.
		shadowOf(splash).receiveResult(home, Activity.RESULT_OK, new Intent().putExtra("mActivityClearanceLevel", 1000));
		assertTrue(splash.isFinishing());
	}

	// The home screen is built behind the answer, which offers only Buy or Exit
	private MainActivity homeScreenAnsweredNotLicensed() {
		// The database is created first, so the home screen has a catalogue to read.
		new DatabaseManager(RuntimeEnvironment.getApplication()).createDatabase();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("This application is not licensed. Please buy it from the store.",
				shadowOf(dialog).getMessage().toString());
		// Not cancelable, so the only way out of the dialog is one of its two buttons.
		assertFalse(shadowOf(dialog).isCancelable());
		// The gallery is already built behind the dialog.
		assertNotNull(main.findViewById(R.id.mainGallery));
		assertFalse(main.isFinishing());
		return main;
	}

	@Test
	public void exitClosesTheUnlicensedHomeScreen() {
		MainActivity main = homeScreenAnsweredNotLicensed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// Exit only finishes the activity and starts nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void buyOpensTheStorePageOfTheAppAndCloses() {
		MainActivity main = homeScreenAnsweredNotLicensed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store Uri names the app's own package.
		assertEquals("market://details?id=com.dorlavan.avatarstudio.heroes", store.getDataString());
		assertTrue(main.isFinishing());
	}
}
