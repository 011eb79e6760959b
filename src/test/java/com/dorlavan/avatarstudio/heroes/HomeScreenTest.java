/*
 * Robolectric tests of MainActivity's paged gallery of saved avatars, with the licence dialog left
 * showing over it. Each test saves its avatars through Fixtures, then calls open() to build the
 * activity and find the gallery. The helpers read the five ImageViews of the selected page and
 * check them against the BOXES, EMPTY and COLORS tables. They also tap a box by sending it a down
 * and an up MotionEvent. After every selection change or tap the main looper is idled, so posted
 * work runs before anything is asserted.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorlavan.avatarstudio.customviews.SuperGalleryMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen (density 1, so dp are px), acted on behind the licence answer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * COLORS[i] is the colour Hero i is saved with, so the centre pixel of a box shows which
	 * avatar landed in it.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
			Color.MAGENTA, Color.GRAY };
	// box sizes (as the crops make them), the empty images and a point inside each box, on the page
	private static final int[][] BOXES = { { 90, 175, 50, 90 }, { 185, 85, 190, 45 }, { 90, 85, 145, 140 },
			{ 90, 85, 240, 140 }, { 280, 100, 145, 235 } };
	/**
	 * EMPTY[b] is the image box b+1 shows when no avatar fills it.
	 */
	private static final int[] EMPTY = { R.drawable.main_box1_no, R.drawable.main_box2_no, R.drawable.main_box3_no,
			R.drawable.main_box4_no, R.drawable.main_box5_no };

	/**
	 * Set only by open(), so every test must call open() before using the helpers.
	 */
	private MainActivity mMain;
	private SuperGalleryMain mGallery;

	@Before
	public void setUp() throws Exception {
		// Runs before each test body, so the avatars a test saves go into the database prepared
		// here.
		Fixtures.database();
		Fixtures.runTasksInline();
	}

	private void open() {
		mMain = CreateStepsTest.open(MainActivity.class, null);
		// The licence dialog is expected over the screen, and the tests work the views behind it
		// without answering it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		mGallery = mMain.findViewById(R.id.mainGallery);
	}

	@Test
	public void sevenAvatarsPageNewestFirstAndATapOpensTheProfile() {
		int[] ids = new int[7];
		for (int i = 0; i < 7; i++) {
			ids[i] = Fixtures.saveAvatar("Hero" + i, "m", COLORS[i]);
		}
		open();
		// Seven avatars at five boxes a page need two pages: the first holds five and the second
		// holds two.
		assertEquals(2, mGallery.getCount());
		// Newest first: Hero6 is in box 1, and Hero2, the fifth newest, is in box 5.
		assertPage(new int[] { 6, 5, 4, 3, 2 });
		assertArrows(View.INVISIBLE, View.VISIBLE);

		mGallery.setSelection(1);
		// Idling lets the gallery build the new page and update the arrows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Page two holds Hero1 and Hero0, and boxes 3 to 5 show their empty images.
		assertPage(new int[] { 1, 0, -1, -1, -1 });
		assertArrows(View.VISIBLE, View.INVISIBLE);

		// an empty box opens nothing, a filled one its avatar's profile
		tap(4);
		assertNull(shadowOf(mMain).getNextStartedActivityForResult());
		tap(2);
		// Box 2 of page two is Hero0, so the profile is started with the id saved as ids[0].
		assertEquals(ids[0], CreateStepsTest.started(mMain, ProfileActivity.class).getIntExtra("contactId", 0));
	}

	@Test
	public void noAvatarsShowOneEmptyPageAndTheButtonsOpenTheirScreens() {
		open();
		// Even with no avatars the gallery keeps one page, filled only with empty images.
		assertEquals(1, mGallery.getCount());
		assertPage(new int[] { -1, -1, -1, -1, -1 });
		assertArrows(View.INVISIBLE, View.INVISIBLE);
		tap(1);
		assertNull(shadowOf(mMain).getNextStartedActivityForResult());

		mMain.findViewById(R.id.mainCreateButton).performClick();
		CreateStepsTest.started(mMain, CreateActivity1.class);
		mMain.findViewById(R.id.mainGalleryButton).performClick();
		CreateStepsTest.started(mMain, GalleryActivity.class);
		assertEquals(1000, CreateStepsTest.back(mMain));
	}

	// at density 2 a box's crop keeps its size in px: the drawable is not shrunk by the density
	@Test
	@Config(qualifiers = "xhdpi")
	public void aBoxCropKeepsItsSizeAtDensityTwo() {
		Fixtures.saveAvatar("Hero", "m", Color.RED);
		open();
		Drawable box = ((ImageView) mGallery.getSelectedView().findViewById(R.id.mainGalleryImage1)).getDrawable();
		// Twice BOXES[0] (90 by 175), because at density 2 the crop is made in px and the drawable
		// reports that size.
		assertEquals(180, box.getIntrinsicWidth());
		assertEquals(350, box.getIntrinsicHeight());
	}

	// which avatar (index into COLORS) each box of the selected page shows, -1 for its empty image
	private void assertPage(int[] avatars) {
		// Only the selected page is checked, so a test moves the selection first to check another
		// page.
		View page = mGallery.getSelectedView();
		for (int b = 0; b < 5; b++) {
			// The ids mainGalleryImage1 to mainGalleryImage5 are looked up by name, so index b
			// maps to mainGalleryImage(b+1).
			Drawable d = ((ImageView) page.findViewById(mMain.getResources()
					.getIdentifier("mainGalleryImage" + (b + 1), "id", mMain.getPackageName()))).getDrawable();
			if (avatars[b] < 0) {
				// Drawables loaded from the same resource share one constant state, so this
				// matches the empty image even though d is a different object.
				assertSame("box " + (b + 1), mMain.getDrawable(EMPTY[b]).getConstantState(), d.getConstantState());
			} else {
				BitmapDrawable bmd = (BitmapDrawable) d;
				assertEquals(BOXES[b][0], bmd.getBitmap().getWidth());
				assertEquals(BOXES[b][1], bmd.getBitmap().getHeight());
				// Reads the centre of the crop, for example (45, 87) in the 90 by 175 box 1.
				assertEquals("box " + (b + 1), COLORS[avatars[b]], bmd.getBitmap().getPixel(BOXES[b][0] / 2, BOXES[b][1] / 2));
			}
		}
	}

	private void assertArrows(int left, int right) {
		assertEquals(left, mMain.findViewById(R.id.mainGalleryLeft).getVisibility());
		assertEquals(right, mMain.findViewById(R.id.mainGalleryRight).getVisibility());
	}

	// a tap inside box n (1 to 5) of the selected page, as SuperGalleryTest drives it
	private void tap(int box) {
		View page = mGallery.getSelectedView();
		// BOXES columns 2 and 3 are offsets within the page, and adding the page's left and top
		// turns them into gallery coordinates, e.g. box 1 on a page at (0, 0) is tapped at (50,
		// 90).
		int x = page.getLeft() + BOXES[box - 1][2];
		int y = page.getTop() + BOXES[box - 1][3];
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Both events share the down time, and the up comes 50 ms later so the pair reads as
			// one short tap.
			MotionEvent event = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
			mGallery.dispatchTouchEvent(event);
			event.recycle();
		}
		// Lets any click work the gallery posts run before the caller looks for a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
