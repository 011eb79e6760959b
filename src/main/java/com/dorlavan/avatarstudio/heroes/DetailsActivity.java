/*
 * Shows one contact's saved avatar image full screen: the contact id from the "contactId" extra
 * names the file "<id>.png", which ImageBuilder.getFile loads into the background image view. A
 * database connection is opened in onCreate and closed in onDestroy. The back button and the back
 * key both finish with this screen's clearance level. Results from child screens follow the same
 * rule as the creation screens: a returned level at or below 1010 finishes this screen as well.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.ImageBuilder;

public class DetailsActivity extends Activity {
	private Context mContext;
	private ImageView mImageView;
	private DatabaseManager mDatabaseManager;
	private SQLiteDatabase mDb;
	/**
	 * Stays 0 when no extras arrive, in which case the file looked up is "0.png".
	 */
	private int mContactId;
	/**
	 * The highest level of all, so backing out of here closes only this screen.
	 */
	private int mActivityClearanceLevel = 1010;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		mContext = this;
		mDatabaseManager = new DatabaseManager(mContext);
		mDb = mDatabaseManager.open();

		// Retrieve information from the last context
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mContactId = bundle.getInt("contactId");
		}

		// Load the stored image for this contact and display it (the entire screen)
		mImageView = (ImageView) findViewById(R.id.detailsBg);
		String filename = Integer.toString(mContactId) + ".png";
		Bitmap image = ImageBuilder.getFile(mContext, filename);
		mImageView.setImageBitmap(image);

		ImageView backButton = (ImageView) findViewById(R.id.detailsBck);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack(mActivityClearanceLevel);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate, so mDb must not be used after this point.
		mDb.close();
		mImageView.destroyDrawingCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Repeats from a held back key go to the default handling instead of finishing again.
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
		// When this activity is embedded in a parent activity, the result goes to the parent.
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
			// Any returned value up to 1010 closes this screen, and the lower of the two values is
			// passed back. For example, a child that returns 1005 finishes this screen with 1005.
			int clearanceLevel = (resultClearance < mActivityClearanceLevel) ? resultClearance: mActivityClearanceLevel;
			if (resultClearance <= mActivityClearanceLevel) {
				onBack(clearanceLevel);			
			}

		}
	}
}
