/*
 * Signs the user in to Twitter in two network steps, each run off the UI thread. RequestTokenTask
 * fetches a request token, keeps it in mRequestToken and opens its authorization URL in the
 * browser. The browser's return arrives through onNewIntent, which hands the verifier to
 * AccessTokenTask. That task trades the verifier and the stored request token for an access token.
 * Both tasks share mTwitter and mRequestToken, so the access step works only after the request
 * step has finished.
 */
package com.dorlavan.avatarstudio.heroes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in: gets a request token, sends the user to the authorization page in the browser,
 * and when the browser comes back through the callback URL (the manifest's intent filter) stores
 * the access token where TwitterUtils reads it. Finishes with RESULT_OK, or RESULT_CANCELED on
 * failure.
 */
public class PrepareRequestTokenActivity extends Activity {
    /**
     * Sent as the callback when the request token is asked for, then matched as a prefix in
     * onNewIntent, so both ends must use the same string.
     */
    private static final String CALLBACK_URL = "x-oauthflow-twitter://callback";

    private Twitter mTwitter;
    private RequestToken mRequestToken;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The consumer key and secret must be set before the first OAuth call, which happens in
        // the task started just below.
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        // Token requests go over the network, so they cannot run on the UI thread.
        new RequestTokenTask().execute();
    }

    // singleTask: the browser's callback comes back to this same instance
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Intents that are not the callback are ignored, and the activity stays open.
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter("oauth_verifier");
            if (verifier == null) {
                // The user refused the sign-in
                done(RESULT_CANCELED);
            } else {
                // The verifier is only good together with mRequestToken, which the first task has
                // set by this point.
                new AccessTokenTask().execute(verifier);
            }
        }
    }

    /**
     * Sets the result before finishing, so the caller gets RESULT_OK or RESULT_CANCELED when this
     * screen closes.
     */
    private void done(int resultCode) {
        setResult(resultCode);
        finish();
    }

    private class RequestTokenTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Kept in a field because AccessTokenTask needs the same request token to trade
                // for the access token.
                mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                return mRequestToken.getAuthorizationURL();
            } catch (TwitterException e) {
                // A null URL tells onPostExecute that the request failed, and it cancels the
                // sign-in.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String url) {
            if (url == null) {
                done(RESULT_CANCELED);
            } else {
                // The activity stays alive behind the browser until the callback intent returns to
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... verifier) {
            try {
                AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier[0]);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                        PrepareRequestTokenActivity.this).edit();
                editor.putString("oauth_token", accessToken.getToken());
                editor.putString("oauth_token_secret", accessToken.getTokenSecret());
                // commit writes synchronously on this background thread, so the tokens are stored
                // before RESULT_OK reaches the caller.
                editor.commit();
                return true;
            } catch (TwitterException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            // A TwitterException during the exchange or the save ends as RESULT_CANCELED.
            done(signedIn ? RESULT_OK : RESULT_CANCELED);
        }
    }
}
