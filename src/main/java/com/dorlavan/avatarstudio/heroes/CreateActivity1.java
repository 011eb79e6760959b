/*
 * Runs the first step of creating an avatar: the user taps the male or female icon, which starts
 * CreateActivity2 with the extra "gender" set to "m" or "f". Backing out by the button or the back
 * key returns a result carrying this screen's clearance level, 1005. When a later step finishes,
 * the level it returns decides whether this screen closes as well, so a chain of screens can be
 * unwound at once. An ad banner is loaded, then paused, resumed and destroyed along with the
 * activity.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CreateActivity1 extends Activity {
	private Context mContext;
	private AdView mAdView;
	/**
	 * Compared against the levels returned by child screens. A returned level at or below this one
	 * closes this screen too.
	 */
	private int mActivityClearanceLevel = 1005;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.create_page1);
		mContext = this;

		// Set up the event listeners
		ImageView imageMale = (ImageView) findViewById(R.id.create1MaleIcon);
		imageMale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendToNextStep("m");
			}
		});
		ImageView imageFemale = (ImageView) findViewById(R.id.create1FemaleIcon);
		imageFemale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendToNextStep("f");
			}
		});

		ImageButton btnBack = (ImageButton) findViewById(R.id.create1Back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack(mActivityClearanceLevel);
			}
		});

		mAdView = (AdView) this.findViewById(R.id.adViewGender);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Send the user into the next step of creating an Avatar, which is choosing
	 * the avatar name.
	 * 
	 * @param gender
	 */
	private void sendToNextStep(String gender) {
		// Launch the next step (choosing the avatar name)
		Intent i = new Intent(mContext, CreateActivity2.class);
		i.putExtra("gender", gender);
		// Request code 0 is never checked in onActivityResult; only the returned clearance level
		// matters.
		startActivityForResult(i, 0);
		AnimHelper.overridePendingTransition(this, R.anim.zoom_enter,
				R.anim.zoom_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event is handled here. Repeats from a held key fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBack(mActivityClearanceLevel);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void onBack(int clearanceLevelCarryOver) {
		// Pass the clearance level back to the calling activity and finish
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("mActivityClearanceLevel",
				clearanceLevelCarryOver);
		i.putExtras(bundle);
		// When this activity runs inside a parent activity, the result must be set on the parent
		// for it to reach the caller.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, i);
		} else {
			getParent().setResult(Activity.RESULT_OK, i);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		AnimHelper.overridePendingTransition(this, R.anim.zoom_enter,
				R.anim.zoom_exit);
		if (intent != null) { 
			Bundle bundle = intent.getExtras();
			int resultClearance = bundle.getInt("mActivityClearanceLevel");
			// The lower of the two levels is passed on. For example, CreateActivity2 backing out
			// returns 1006, which is above 1005, so this screen stays open. A returned 1000 closes
			// this screen and sends 1000 onward. A missing key reads as 0 and also closes it.
			int clearanceLevel = (resultClearance < mActivityClearanceLevel) ? resultClearance: mActivityClearanceLevel;
			if (resultClearance <= mActivityClearanceLevel) {
				onBack(clearanceLevel);			
			}

		}
	}

	// -- AdView
	@Override
	public void onPause() {
	    // The ad is paused before the superclass call and resumed after it, and it is destroyed
	    // before the activity is torn down.
	    mAdView.pause();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    mAdView.resume();
	}

	@Override
	public void onDestroy() {
	    mAdView.destroy();
	    super.onDestroy();
	}
	
}
