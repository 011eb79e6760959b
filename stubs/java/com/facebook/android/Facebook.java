/*
 * Stand-in for the old Facebook Android SDK's session object. Facebook's sign-in and Graph API are
 * a service that cannot be had here, so this stand-in plays both: authorize signs in at once and
 * issues a session, request takes the post (kept for tests and runs to look at) when the session
 * is valid, and logout signs out.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Facebook {
	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	// The service's side: whether the user is signed in, the sessions it issued and the last post
	private static boolean sSignedIn;
	private static final Set<String> sIssuedTokens = new HashSet<String>();
	private static String sLastGraphPath;
	private static Bundle sLastPost;

	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		sSignedIn = true;
		mAccessToken = UUID.randomUUID().toString();
		sIssuedTokens.add(mAccessToken);
		mAccessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", Long.toString(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
		return false;
	}

	/**
	 * Takes a Graph API call. As the SDK does, a valid session's token is sent with it; a call
	 * without a session the service issued is refused.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		if (!isSessionValid() || !sIssuedTokens.contains(mAccessToken)) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token is required\"}}";
		}
		parameters.putString("access_token", mAccessToken);
		sLastGraphPath = graphPath;
		sLastPost = parameters;
		return "{\"id\":\"" + UUID.randomUUID() + "\"}";
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		sSignedIn = false;
		sIssuedTokens.remove(mAccessToken);
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	public static boolean isSignedIn() {
		return sSignedIn;
	}

	public static String getLastGraphPath() {
		return sLastGraphPath;
	}

	public static Bundle getLastPost() {
		return sLastPost;
	}
}
