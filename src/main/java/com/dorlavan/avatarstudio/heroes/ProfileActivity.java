/*
 * Shows and edits one contact's avatar profile. onCreate opens the database, reads the contact id
 * from the intent and wires the listeners. Each onResume loads the contact on a background thread
 * and fills the cropped image and four text fields. When a field loses focus, its trimmed text is
 * written to the database and to the cached contact if it changed. The back key, the back button
 * and child results all pass a clearance level through setResult, so a chain of screens can close
 * together.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ProfileActivity extends Activity {
	
	/**
	 * Level this screen reports when it closes. onActivityResult compares each child's returned
	 * level against it to decide whether to close as well.
	 */
	private int mActivityClearanceLevel = 1002;
	private ContactManager mContactManager;
	private Bitmap mImageBitmap;
	private ImageButton mImageView;
	private EditText mContactNameEditText;
	private EditText mHeroNameEditText;
	private EditText mPowerEditText;
	private EditText mFightsForEditText;
	private Context mContext;
	private DatabaseManager mDatabaseManager;
	private SQLiteDatabase mDb;
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private int mContactId;
	/**
	 * Filled by the background load and null until it finishes, which is why the focus listener
	 * checks it before comparing.
	 */
	private Contact mContact;
	private AdView mAdView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        mContext = this;
        
        //Create database and query for info
        mDatabaseManager = new DatabaseManager(this);
		mDatabaseManager.createDatabase();
        // This handle is shared with ContactManager for every query and update, and is closed in
        // onDestroy.
        mDb = mDatabaseManager.open();
        mContactManager = new ContactManager(mDb);
        
        //Check if we were given info on which contact to load from another activity
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	// Bundle.getInt returns 0 when the key is absent.
        	mContactId = extras.getInt("contactId");
        }
        
        //Get pointers
        mImageView = (ImageButton) findViewById(R.id.photo);
        mContactNameEditText = (EditText) findViewById(R.id.civilianNameValue);
		mHeroNameEditText = (EditText) findViewById(R.id.heroNameValue);
		mPowerEditText = (EditText) findViewById(R.id.powerValue);
		mFightsForEditText = (EditText) findViewById(R.id.fightsForValue);
		
		//Listeners for image view
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, DetailsActivity.class);
				i.putExtra("contactId", mContactId);
				// Every launch uses request code 0, and onActivityResult does not tell the
				// launches apart.
				startActivityForResult(i,0);
				AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		
		//Listener for back button
		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackOnClickListener());
		
		//Listener for edittexts for updating values
		mContactNameEditText.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		mHeroNameEditText.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		mPowerEditText.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		mFightsForEditText.setOnFocusChangeListener(new EditTextOnFocusChangeListener());
		mContactNameEditText.setOnEditorActionListener(new OnDoneListener());
		mHeroNameEditText.setOnEditorActionListener(new OnDoneListener());
		mPowerEditText.setOnEditorActionListener(new OnDoneListener());
		mFightsForEditText.setOnEditorActionListener(new OnDoneListener());
		
		//Listener for fwd button
		ImageView menuButton = (ImageView) findViewById(R.id.fwdButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus fires each field's focus listener, so pending edits are saved
				// before the menu opens.
				updateAllEditTexts();
				Intent i = new Intent(mContext, MenuActivity.class);
				i.putExtra("contactId", mContactId);
				startActivityForResult(i,0);
				AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		
		//Create google ad
		mAdView = (AdView) findViewById(R.id.adViewProfile);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so values stored while another activity was on
		// top are shown again.
		loadPageInfo();
		mAdView.resume();
	}

	private void loadPageInfo() {
		//Load contact image information
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... args) {
				// Runs off the main thread. mContact and mImageBitmap are written here and read
				// only in onPostExecute, which AsyncTask runs on the main thread afterwards.
				mContact = mContactManager.getContact(mContactId);
				
				//Get a bitmap from our directory and crop it to our target size
				Bitmap bmp = mContact.getBitmapFromInternalStorage(mContext);
				mImageBitmap = cropImage(bmp);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Views are touched only here, on the main thread.
				mImageView.setBackgroundDrawable(new BitmapDrawable(mImageBitmap));
				mContactNameEditText.setText(mContact.getFirstName());
				mHeroNameEditText.setText(mContact.getHeroName());
				mPowerEditText.setText(mContact.getPower());
				mFightsForEditText.setText(mContact.getFightsFor());
			};
		};
		task.execute();
	}
	
	/**
	 * Draws a fixed, density-scaled region of the source into a new bitmap of fixed,
	 * density-scaled size. With density 2.0 the output is 240x320, and the source region runs from
	 * (112,50) to (528,604), a 416x554 area scaled down into it.
	 */
	private Bitmap cropImage(Bitmap bmp) {
		// Every size below is multiplied by this density factor and then truncated to an int.
		float scale = mContext.getResources().getDisplayMetrics().density;	//For screen DPI

		//Final size that we want our avatar to be
		int endImageWidth = (int) (120*scale);	
		int endImageHeight = (int) (160*scale);
		
		//Crop points for my source image
		int srcImageLeftCropPt = (int) (56*scale);	//Pixels used for image + padding on left
		int srcImageTopCropPt = (int) (25*scale);	//Pixels used for image + padding on top
		int srcImageRightCropPt = (int) (264*scale);	//Pixels used for image + padding on right
		int srcImageBottomCropPt = (int) (302*scale);	//Pixels used for image + padding on bottom
		
		Bitmap croppedBitmap = Bitmap.createBitmap(endImageWidth, endImageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(croppedBitmap);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		RectF rectf = new RectF(0, 0, endImageWidth, endImageHeight);
		Rect cropRect = new Rect(srcImageLeftCropPt, srcImageTopCropPt, srcImageRightCropPt, srcImageBottomCropPt);
		// drawBitmap stretches cropRect to fill rectf. Filtering smooths the downscale.
		canvas.drawBitmap(bmp, cropRect, rectf, paint);
		// The source is recycled here, so callers must not use the bitmap they passed in after
		// this returns.
		bmp.recycle();
		return croppedBitmap;
	}
	
	/**
	 * Clearing focus routes each field through EditTextOnFocusChangeListener, which does the
	 * actual saving.
	 */
	private void updateAllEditTexts() {
		mContactNameEditText.clearFocus();
		mHeroNameEditText.clearFocus();
		mPowerEditText.clearFocus();
		mFightsForEditText.clearFocus();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The ad view is destroyed after the database is closed, and the image's drawing cache is
		// released.
		mDb.close();
		mImageView.destroyDrawingCache();
		mAdView.destroy();
	}
	
	//Override the onKeyDown method specifying clearance level
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed;
		// Checking for repeat count 0 makes a held back key trigger onBack only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			keyProcessed = true;
			onBack(mActivityClearanceLevel);
		} else {
			keyProcessed = super.onKeyDown(keyCode, event);
		}
		return keyProcessed;
	}
	
	//Private method for saving clearance level
	private void onBack(int clearanceLevelCarryOver) {
		//Sets the result by passing on the clearance level
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("mActivityClearanceLevel", clearanceLevelCarryOver);
		i.putExtras(bundle);
		
		// When this activity is embedded in a parent, the result is set on the parent instead.
		if (this.getParent() == null) {
			setResult(Activity.RESULT_OK, i);
		} else {
			this.getParent().setResult(Activity.RESULT_OK, i);
		}
		this.finish();
	}
	
	//When secondary activity finishes
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AnimHelper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
		if (data != null) {
			// When the key is missing, getInt gives 0, which is at most 1002, so this screen
			// closes too and passes 0 upward.
			int resultClearanceLevel = data.getExtras().getInt("mActivityClearanceLevel");
			
			//A lower number means more activities are closed
			int clearanceLevel = resultClearanceLevel < mActivityClearanceLevel ? 
					resultClearanceLevel : mActivityClearanceLevel;
			// Returned 1001: the level passed on is 1001 and this screen closes. Returned 1002: it
			// closes and passes 1002. Returned 1005: it stays open.
			if (resultClearanceLevel <= mActivityClearanceLevel) {
				onBack(clearanceLevel);
			}
		}
	}
	
	public void onPause() {
		// The ad is paused before super.onPause, the reverse of onResume, which resumes it after
		// super.
		mAdView.pause();
		super.onPause();
	}
	
	private class BackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The on-screen back button closes with the same level as the hardware back key.
			onBack(mActivityClearanceLevel);
		}
	}
	
	private class EditTextOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Before the page has loaded there is no stored value, and nothing was edited
			if(!hasFocus && mContact != null) {
				// Matching on view id picks which field changed and which ContactManager update to
				// call.
				if(v.getId() == mContactNameEditText.getId())
				{
					//Only do the update if it's different to save to database
					if(!mContact.getFirstName().equals(mContactNameEditText.getText().toString().trim()))
					{
						String newStr = mContactNameEditText.getText().toString().trim();
						mContactManager.updateAvatarName(mContactId, newStr);
						// Keeping the cached contact in step means a later focus loss with the
						// same text does not write or toast again.
						mContact.setFirstName(newStr);
						Toast.makeText(mContext, "Info updated", Toast.LENGTH_SHORT).show();
					}
				}
				else if(v.getId() == mHeroNameEditText.getId())
				{
					if(!mContact.getHeroName().equals(mHeroNameEditText.getText().toString().trim()))
					{
						String newStr = mHeroNameEditText.getText().toString().trim();
						mContactManager.updateHeroName(mContactId, newStr);
						mContact.setHeroName(newStr);
						Toast.makeText(mContext, "Info updated", Toast.LENGTH_SHORT).show();
					}
				}
				else if(v.getId() == mPowerEditText.getId())
				{
					if(!mContact.getPower().equals(mPowerEditText.getText().toString().trim()))
					{
						String newStr = mPowerEditText.getText().toString().trim();
						mContactManager.updatePower(mContactId, newStr);
						mContact.setPower(newStr);
						Toast.makeText(mContext, "Info updated", Toast.LENGTH_SHORT).show();
					}
				}
				else if(v.getId() == mFightsForEditText.getId())
				{
					if(!mContact.getFightsFor().equals(mFightsForEditText.getText().toString().trim()))
					{
						String newStr = mFightsForEditText.getText().toString().trim();
						mContactManager.updateFightsFor(mContactId, newStr);
						mContact.setFightsFor(newStr);
						Toast.makeText(mContext, "Info updated", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private class OnDoneListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Done action clears focus from all four fields, so saving always goes through the
			// focus listener.
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				updateAllEditTexts();
				
				//Set the cursor back at the end of text
				((EditText) v).setSelection(((EditText) v).getText().length());
			}
			//Return false so the default handling still runs
			return false;
		}
	}

}
