package com.dorlavan.avatarstudio.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A Gallery whose adapter items are pages: a swipe moves one page, a tap clicks the page and
 * remembers where on it the finger fell, and the pressable box under the finger shows its view
 * pressed until the finger lifts.
 */
public abstract class SuperGallery extends Gallery implements SuperAdapterView<SpinnerAdapter> {

	private PressableElement[] mPressables = new PressableElement[0];
	private int mTouchX;
	private int mTouchY;

	public SuperGallery(Context context) {
		super(context);
		addPressables();
	}

	public SuperGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		addPressables();
	}

	public SuperGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addPressables();
	}

	/** Subclasses give their pressables here (setPressableElements). */
	public abstract void addPressables();

	/** A view on each page, by id, and its box on the page in px (edges included). */
	public static class PressableElement {
		final int mViewId;
		final int mLeft;
		final int mRight;
		final int mTop;
		final int mBottom;

		public PressableElement(int viewId, int left, int right, int top, int bottom) {
			mViewId = viewId;
			mLeft = left;
			mRight = right;
			mTop = top;
			mBottom = bottom;
		}
	}

	public void setPressableElements(PressableElement[] pressables) {
		mPressables = pressables;
	}

	public int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Where the last touch fell, in px from the top left of the page it fell on. */
	public int getTouchX() {
		return mTouchX;
	}

	public int getTouchY() {
		return mTouchY;
	}

	public void setOnItemClickListener(final SuperAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(SuperGallery.this, view, position, id);
			}
		});
	}

	public void setOnItemSelectedListener(final SuperAdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(SuperGallery.this, view, position, id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(SuperGallery.this);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gallery unpresses every page, and every view on them, on up and cancel.
		boolean handled = super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// the page under the finger: the one Gallery clicks
			int x = (int) event.getX();
			int y = (int) event.getY();
			View page = getChildAt(pointToPosition(x, y) - getFirstVisiblePosition());
			if (page != null) {
				mTouchX = x - page.getLeft();
				mTouchY = y - page.getTop();
				// Gallery pressed the page and with it every view on it: keep only the box under the finger
				page.setPressed(false);
				for (PressableElement p : mPressables) {
					if (mTouchX >= p.mLeft && mTouchX <= p.mRight && mTouchY >= p.mTop && mTouchY <= p.mBottom) {
						View v = page.findViewById(p.mViewId);
						if (v != null) v.setPressed(true);
						break;
					}
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// One page a swipe, whatever its speed: Gallery's own arrow-key move to the next page.
		onKeyDown(velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null);
		return true;
	}
}
