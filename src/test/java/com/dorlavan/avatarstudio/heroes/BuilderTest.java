package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.avatarstudio.customviews.SuperGallery;
import com.dorlavan.avatarstudio.domain.BodySetTypeList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {
	private CreateActivity3 mActivity;

	@Before
	public void setUp() {
		Fixtures.database();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	private void open(Intent intent) {
		mActivity = Robolectric.buildActivity(CreateActivity3.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id, int x, int y) {
		View v = mActivity.findViewById(id);
		float d = mActivity.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * d, y * d, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x * d, y * d, 0);
		v.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spike() {
		long t0=System.currentTimeMillis();
		open(new Intent().putExtra("gender", "m").putExtra("first", "Ann"));
		System.out.println("TIME open " + (System.currentTimeMillis()-t0));
		ApplicationController app = (ApplicationController) mActivity.getApplication();
		BodySetTypeList list = app.getBodySetTypeList("m");
		System.out.println("list " + list);
		for (int i = 1; i <= 24; i++) {
			ImageView iv = mActivity.findViewById(mActivity.getResources().getIdentifier("create3BuildLayer" + i, "id", mActivity.getPackageName()));
			System.out.println("layer " + i + " " + iv.getDrawable() + " " + iv.getLayoutParams().width);
		}
		for (com.dorlavan.avatarstudio.domain.BodySetType t : list.getBodySetTypes()) System.out.println(t.getBodySetTypeId() + " sel " + t.getSelectedBodySetId()+" n="+t.getBodySets().size());
		View g = mActivity.findViewById(R.id.create3Gallery);
		System.out.println("gallery " + g.getLeft() + " " + g.getWidth() + "x" + g.getHeight() + " count " + ((SuperGallery) g).getCount());
		tap(R.id.create3Gallery, 90, 20);
		System.out.println("label " + ((TextView) mActivity.findViewById(R.id.create3SubGalleryPages)).getText() + " vis " + mActivity.findViewById(R.id.create3SubMenuContainer).getVisibility());
		for (int i = 1; i <= 3; i++) {
			ImageView iv = mActivity.findViewById(mActivity.getResources().getIdentifier("create3BuildLayer" + i, "id", mActivity.getPackageName()));
			System.out.println("layer " + i + " " + iv.getLayoutParams().width);
		}
		View sg = mActivity.findViewById(R.id.create3SubGallery);
		System.out.println("sub " + sg.getWidth() + "x" + sg.getHeight());
		t0=System.currentTimeMillis();
		tap(R.id.create3SubGallery, 90, 20);
		System.out.println("TIME tap " + (System.currentTimeMillis()-t0));
		for (com.dorlavan.avatarstudio.domain.BodySetType t : list.getBodySetTypes()) System.out.println(t.getBodySetTypeId() + " sel " + t.getSelectedBodySetId());
	}
}
