/*
 * Holds state shared by every screen of the process: one BodySetTypeList per gender, kept under
 * the keys "m" and "f", and a flag telling whether the data has been loaded. Each time the process
 * starts, onCreate launches a background task that ends the Facebook session and blanks the stored
 * Twitter OAuth token and secret, so no login carries over from one launch to the next.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dorlavan.avatarstudio.domain.BodySetTypeList;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.net.MalformedURLException;

public class ApplicationController extends Application {
    /**
     * Both lists start null and stay null until setBodySetTypeList is called for that gender.
     */
    private BodySetTypeList mBodySetTypeListMale, mBodySetTypeListFemale;
    private boolean mApplicationLoaded = false;

    
    @Override
    public void onCreate() {
        super.onCreate();
        new LogoutTask().execute(this);
        mApplicationLoaded = false;
    }
    
    /**
     * Only the exact strings "m" and "f" match. Any other gender returns null, as does a gender
     * whose list was never set.
     */
    public BodySetTypeList getBodySetTypeList(String gender) {
        if (gender.equals("m")) {
            return mBodySetTypeListMale;
        } else if (gender.equals("f")) {
            return mBodySetTypeListFemale;
        }
        return null;
    }
    
    /**
     * A gender other than "m" or "f" is ignored and neither list changes.
     */
    public void setBodySetTypeList(BodySetTypeList bodySetTypeList, String gender) {
        if (gender.equals("m")) {
            mBodySetTypeListMale = bodySetTypeList;
        } else if (gender.equals("f")) {
            mBodySetTypeListFemale = bodySetTypeList;
        }
    }
    
    public boolean isApplicationLoaded() {
        return mApplicationLoaded;
    }
    
    public void setApplicationLoaded(boolean applicationLoaded) {
        mApplicationLoaded = applicationLoaded;
    }
    
    // Logs out of Facebook and clears the stored Twitter tokens on startup
    private class LogoutTask extends AsyncTask<Application, Void, Void> {
        @Override
        protected Void doInBackground(Application... activity) {
            Application thisApplication = activity[0];
            Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
            try {
                // Logout errors are caught and dropped so that the token clearing below still
                // runs.
                facebook.logout(getApplicationContext());
            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            // The tokens live in the default preferences of the Application passed to execute().
            // Putting null for a key removes it.
            SharedPreferences mTwitterPrefs = PreferenceManager.getDefaultSharedPreferences(thisApplication);
            try {
                SharedPreferences.Editor trashEditor = mTwitterPrefs.edit();
                trashEditor.putString("oauth_token", null);
                trashEditor.putString("oauth_token_secret", null);
                // commit() writes synchronously, which is acceptable here because doInBackground
                // runs on the task's worker thread.
                trashEditor.commit();
            } catch (Exception e) {
            }
            return null;
        }
    }
    
}
