package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavan.avatarstudio.domain.BodySetTypeList;
import com.dorlavan.avatarstudio.heroes.service.AnimHelper;
import com.dorlavan.avatarstudio.heroes.service.BodySetTypeManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;

/**
 * The splash waits for two things before opening MainActivity: the minimum logo display and the
 * database preload. It closes when MainActivity returns.
 */
public class SplashActivity extends Activity {
	private SQLiteDatabase mDb;
	private Context mContext;
	private ApplicationController mApplication;
	private DatabaseManager mDatabaseManager;
	private ImageView mLogo;
	private TextView mLoadingImage;
	private LoadApplicationTask mLoadApplicationTask;
	private boolean mSlept = false;
	private boolean mLoaded = false;
	private SleepTask mSleepTask;
	private int mActivityClearanceLevel = 0;	//First to load, so all zeroes
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        mApplication = (ApplicationController)getApplicationContext();
        mContext = this;
        
        //Create database manager, the database itself is opened in the background
        mDatabaseManager = new DatabaseManager(this);
        mLogo = (ImageView) findViewById(R.id.dorlavanLogo);
        mLoadingImage = (TextView) findViewById(R.id.loadingImage);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Started once: a splash left and resumed keeps its running pair, so home opens only once
		if (mSleepTask == null) {
			mSleepTask = new SleepTask();
			mSleepTask.execute();
			mLoadApplicationTask = new LoadApplicationTask();
			mLoadApplicationTask.execute();
		}
	}

	/**
	 * Both flags are set in onPostExecute on the UI thread. Whichever task finishes second is the
	 * one that launches MainActivity.
	 */
	private void updateLoadingState() {
		if (mSlept && mLoaded) {
			Intent i = new Intent(mContext, MainActivity.class);
			startActivityForResult(i, 0);
			AnimHelper.overridePendingTransition((Activity) mContext, R.anim.zoom_enter, R.anim.zoom_exit);
		} else if (!mSlept && mLoaded) {
			//Hide the loading text once loading is done
			mLoadingImage.setVisibility(View.INVISIBLE);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (mLoadApplicationTask != null) {
			// cancel(true) interrupts a sleeping task. A cancelled task does not run
			// onPostExecute, so MainActivity is not launched after destruction. Cancelled before
			// the close, a query that fails on the closed database is dropped with the task.
			mLoadApplicationTask.cancel(true);
		}
		if (mSleepTask != null) {
			mSleepTask.cancel(true);
		}
		if (mDb != null) {
			mDb.close();
		}
	}
	
	//Swallow the back key while the splash is showing
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed;
		// Returning true without finishing means back does nothing while the splash shows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			keyProcessed = true;
		} else {
			keyProcessed = super.onKeyDown(keyCode, event);
		}
		return keyProcessed;
	}
	
	//Finishes the activity
	private void onBack(int clearanceLevelCarryOver) {
		finish();
	}
	
	//When secondary activity finishes
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AnimHelper.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
		// Whatever MainActivity returns, the splash finishes. onBack does not use the level.
		onBack(mActivityClearanceLevel);
	}

	private class LoadApplicationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			//Create database and query for info
	        mDatabaseManager.createDatabase();
	        mDb = mDatabaseManager.open();
	        
	        BodySetTypeManager bodySetTypeManager = new BodySetTypeManager(mDb);
	        // The "m" and "f" keys must match the ones passed to setBodySetTypeList below.
	        BodySetTypeList bodySetTypeListMale = bodySetTypeManager.getBodySetTypeListWithBodySetsOnly("m");
			BodySetTypeList bodySetTypeListFemale = bodySetTypeManager.getBodySetTypeListWithBodySetsOnly("f");
	
			mApplication.setBodySetTypeList(bodySetTypeListMale, "m");
			mApplication.setBodySetTypeList(bodySetTypeListFemale, "f");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mLoaded = true;
			updateLoadingState();
		}
	}
	
	private class SleepTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// View changes are posted to the UI thread because doInBackground runs on a worker
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation fadeInAnimation = AnimationUtils.loadAnimation(
								mContext,
								R.anim.zoom_enter);
						mLogo.startAnimation(fadeInAnimation);
						mLogo.setVisibility(View.VISIBLE);
					}
				});
				// The logo stays for 3000 ms, then gets 300 ms to fade out, so the splash lasts at
				// least 3.3 s.
				Thread.sleep(3000);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Animation fadeOutAnimation = AnimationUtils.loadAnimation(
								mContext,
								R.anim.zoom_exit);
						mLogo.startAnimation(fadeOutAnimation);
						mLogo.setVisibility(View.INVISIBLE);
					}
				});
				Thread.sleep(300);
			} catch (InterruptedException e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mSlept = true;
			updateLoadingState();
		}
	}

}
