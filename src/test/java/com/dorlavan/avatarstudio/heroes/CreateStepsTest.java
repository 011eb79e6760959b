package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * J4 and J5 (the first two creation steps) and J11 (back navigation by clearance level).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateStepsTest {

	@Before
	public void setUp() {
		Fixtures.database();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// what the screen started for a result, checked to be the given screen
	private static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	// the level a closed screen passed back
	private static Intent result(Activity activity) {
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent();
	}

	private static int level(Activity activity) {
		return result(activity).getIntExtra("mActivityClearanceLevel", 0);
	}

	@Test
	public void genderThenNameOpenTheBuilder() {
		CreateActivity1 step1 = open(CreateActivity1.class, new Intent());
		step1.findViewById(R.id.create1MaleIcon).performClick();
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
		assertEquals(2, ShadowToast.shownToastCount());

		name.setText("Zed");
		step2.findViewById(R.id.fwdButton).performClick();
		Intent builder = started(step2, CreateActivity3.class);
		assertEquals("f", builder.getStringExtra("gender"));
		assertEquals("Zed", builder.getStringExtra("first"));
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
		back(step2);
		assertEquals(1006, level(step2));
		shadowOf(step1).receiveResult(toStep2, Activity.RESULT_OK, result(step2));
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
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toGallery = started(step3, GalleryActivity.class);
		GalleryActivity gallery = open(GalleryActivity.class, toGallery);
		back(gallery);

		shadowOf(step3).receiveResult(toGallery, Activity.RESULT_OK, result(gallery));
		shadowOf(step2).receiveResult(toStep3, Activity.RESULT_OK, result(step3));
		shadowOf(step1).receiveResult(toStep2, Activity.RESULT_OK, result(step2));
		shadowOf(main).receiveResult(toStep1, Activity.RESULT_OK, result(step1));
		assertEquals(1001, level(step3));
		assertEquals(1001, level(step2));
		assertEquals(1001, level(step1));
		assertFalse(main.isFinishing());
	}
}
