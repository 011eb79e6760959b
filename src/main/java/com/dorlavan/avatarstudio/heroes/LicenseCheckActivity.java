package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * A screen that runs only on a licensed install. The licence is asked of the store's licensing
 * service when the screen is created; if it is refused, the user is told and may buy the app or
 * exit.
 */
public class LicenseCheckActivity extends Activity {
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		new LicenseChecker(this).checkAccess(new LicenseCallback());
	}

	private void showNotLicensed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Application not licensed");
		alertDialog.setMessage("This application is not licensed. Please buy it from the store.");
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
				startActivity(marketIntent);
				finish();
			}
		});
		alertDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.show();
	}

	// The service may answer on another thread, so the answer is shown from the UI thread
	private class LicenseCallback implements LicenseCheckerCallback {
		public void dontAllow(int reason) {
			mHandler.post(new Runnable() {
				public void run() {
					showNotLicensed();
				}
			});
		}
	}
}
