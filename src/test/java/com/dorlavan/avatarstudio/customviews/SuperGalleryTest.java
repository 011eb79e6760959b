/*
 * Tests SuperGallery through SuperGalleryMain on a real layout of pages. A swipe shorter than half
 * a page must still move exactly one page and settle it in place. A tap must report the gallery
 * itself, the page and its position to the click listener, record the touch point relative to that
 * page, and press only the box under the finger. Listener calls are collected in lists that the
 * tests compare once the events have run.
 */
package com.dorlavan.avatarstudio.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlavan.avatarstudio.heroes.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The home screen's gallery, three pages of main_gallery_items in a 330 px square (density 1), so
 * the selected page sits at (20, 20): swipes page, taps click, the box under the finger is pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperGalleryTest {

	/**
	 * The ids of the five pressable boxes on a page, in order, so index 2 is the third box.
	 */
	private static final int[] BOXES = { R.id.mainGalleryBg1, R.id.mainGalleryBg2, R.id.mainGalleryBg3,
			R.id.mainGalleryBg4, R.id.mainGalleryBg5 };

	private SuperGalleryMain mGallery;
	private final List<Integer> mSelected = new ArrayList<>();
	private final List<Object> mClicked = new ArrayList<>();
	/**
	 * Shared by every event of one gesture: ACTION_DOWN sets it, and each later event's time is
	 * this plus its offset.
	 */
	private long mDownTime;

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mGallery = new SuperGalleryMain(activity);
		// as layout/main.xml has it
		mGallery.setSpacing(0);
		mGallery.setUnselectedAlpha(1.0f);
		activity.setContentView(mGallery, new ViewGroup.LayoutParams(330, 330));
		mGallery.setAdapter(new BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int position) { return position; }
			public long getItemId(int position) { return position; }
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh page and never reuses convertView, so every page has
				// its own views to press.
				return LayoutInflater.from(activity).inflate(R.layout.main_gallery_items, null);
			}
		});
		mGallery.setOnItemSelectedListener(new SuperAdapterView.OnItemSelectedListener() {
			public void onItemSelected(SuperAdapterView<?> view, View v, int position, long id) {
				mSelected.add(position);
			}
			public void onNothingSelected(SuperAdapterView<?> view) {
			}
		});
		mGallery.setOnItemClickListener(new SuperAdapterView.OnItemClickListener() {
			public void onItemClick(SuperAdapterView<?> view, View v, int position, long id) {
				// Records the first argument too, which shows that the wrapper passes the
				// SuperGallery and not Gallery's own AdapterView.
				mClicked.addAll(Arrays.asList(view, v, position));
			}
		});
		// Runs the pending layout, which also reports the first selection, position 0, into
		// mSelected.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipeMovesOnePage() {
		// 80 px left in 30 ms: under half a page, fast enough to fling
		touch(MotionEvent.ACTION_DOWN, 200, 150, 0);
		touch(MotionEvent.ACTION_MOVE, 160, 150, 15);
		touch(MotionEvent.ACTION_MOVE, 120, 150, 30);
		touch(MotionEvent.ACTION_UP, 120, 150, 30);
		// 60 frames of 16 ms is 960 ms of clock for the scroll to finish.
		frames(60);

		// 0 comes from setup and 1 from the swipe, so a single page was moved.
		assertEquals(Arrays.asList(0, 1), mSelected);
		assertEquals(1, mGallery.getSelectedItemPosition());
		assertEquals(20, mGallery.getSelectedView().getLeft());
	}

	@Test
	public void tapClicksThePageWhereTheFingerFell() {
		// Selecting the middle page gives it a neighbour on each side, and idle() lays it out
		// before the tap.
		mGallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		View page = mGallery.getSelectedView();

		// page point (120, 130): inside the third box only
		touch(MotionEvent.ACTION_DOWN, 140, 150, 0);
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals("box " + (i + 1), i == 2, page.findViewById(BOXES[i]).isPressed());
		}
		// The page's other views stay unpressed, because only the box under the finger is set
		// pressed after the page is unpressed.
		assertFalse(page.findViewById(R.id.mainGalleryImage3).isPressed());
		// Up comes 50 ms after down with no movement, so Gallery treats it as a tap and clears all
		// pressed states.
		touch(MotionEvent.ACTION_UP, 140, 150, 50);
		for (int box : BOXES) {
			assertFalse(page.findViewById(box).isPressed());
		}

		assertEquals(Arrays.asList(mGallery, page, 1), mClicked);
		assertEquals(120, mGallery.getTouchX());
		assertEquals(130, mGallery.getTouchY());
	}

	/**
	 * Gallery's scroll reposts itself with no delay, so idle() and idleFor() would run it forever
	 * at one instant: here the clock moves a 16 ms frame before each task.
	 */
	private static void frames(int count) {
		for (int i = 0; i < count; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// One task per frame, so every reposted scroll step sees the clock move forward.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private void touch(int action, int x, int y, int at) {
		if (action == MotionEvent.ACTION_DOWN) mDownTime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(mDownTime, mDownTime + at, action, x, y, 0);
		mGallery.dispatchTouchEvent(event);
		// Each event is recycled after dispatch, since obtain takes it from a shared pool.
		event.recycle();
	}
}
