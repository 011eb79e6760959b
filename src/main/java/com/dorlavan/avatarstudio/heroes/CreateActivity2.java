/*
 * Runs the second step of avatar creation: it reads the gender passed by the first step, asks for
 * an avatar name, and starts CreateActivity3 with the "gender" and "first" extras once a non-blank
 * name is entered. It follows the same back-out rule as the other creation screens. Leaving
 * returns its clearance level, 1006, and a level returned from a later screen that is at or below
 * 1006 closes this screen as well, passing the lower level further up. An ad banner follows the
 * activity lifecycle.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CreateActivity2 extends Activity {
	private Context mContext;
	/**
	 * Null until onCreate, which falls back to "m" when the extra is missing.
	 */
	private String mGender = null;
	private String mFirst = null;
	private AdView mAdView;
	/**
	 * One above CreateActivity1's 1005, so backing out of here closes only this screen and the
	 * gender screen stays open.
	 */
	private int mActivityClearanceLevel = 1006;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_page2);
		mContext = this;

		// Get values from extras if it's available
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mGender = extras.getString("gender");
		}

		// Just in case the gender argument is missing
		if (mGender == null) {
			mGender = "m";
		}

		ImageView continueButton = (ImageView) findViewById(R.id.fwdButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				continueButtonPressed();
			}
		});

		ImageView btnBack = (ImageView) findViewById(R.id.backButton);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack(mActivityClearanceLevel);
			}
		});

		mAdView = (AdView) this.findViewById(R.id.adViewName);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * When pressed, launch the next step of creating the avatar
	 */
	private void continueButtonPressed() {
		EditText firstEditText = ((EditText) findViewById(R.id.create2FirstInput));
		mFirst = firstEditText.getText().toString();

		// A blank or whitespace-only name shows a toast and launches nothing. An accepted name is
		// passed on untrimmed, surrounding spaces included.
		if (mFirst.trim().equals("")) {
			Toast.makeText(mContext,
					"Please enter an avatar name",
					Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent(mContext, CreateActivity3.class);
			i.putExtra("gender", mGender);
			i.putExtra("first", mFirst);
			startActivityForResult(i, 0);
			AnimHelper.overridePendingTransition((Activity) mContext,
					R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Repeats from a held back key go to the default handling instead of finishing this screen
		// again.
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
		// Inside a parent activity the result is set on the parent; otherwise it is set here.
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
			// For example, if CreateActivity3 returns 1006 or lower, this screen finishes with
			// that value. CreateActivity1 then closes too if the value is 1005 or lower, and
			// otherwise stays open. A returned value above 1006 leaves this screen open.
			int clearanceLevel = (resultClearance < mActivityClearanceLevel) ? resultClearance: mActivityClearanceLevel;
			if (resultClearance <= mActivityClearanceLevel) {
				onBack(clearanceLevel);			
			}
		}
	}

	// -- AdView
	@Override
	public void onPause() {
	    // Pause the ad before the superclass call, resume it after, and destroy it before
	    // teardown.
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
