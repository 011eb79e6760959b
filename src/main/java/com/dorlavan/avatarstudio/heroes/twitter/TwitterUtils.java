/*
 * Checks a Twitter OAuth token pair kept in shared preferences, using twitter4j. Both methods read
 * the same two preference keys, build a client from the pair and call verifyCredentials, a network
 * request, so each call blocks until it finishes.
 */
package com.dorlavan.avatarstudio.heroes.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtils {

	public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString(
				"oauth_token", "");
		String secret = prefs.getString(
				"oauth_token_secret", "");

		// A missing key yields the empty default, so an absent or empty token or secret returns
		// false without any network call.
		if (token != null && !token.equals("") && secret != null
				&& !secret.equals("")) {
			AccessToken a = new AccessToken(token, secret);
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(
					"YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");
			twitter.setOAuthAccessToken(a);
			try {
				twitter.verifyCredentials();

				return true;
			} catch (TwitterException te) {
				return false;
			}
		} else {
			return false;
		}
	}

	public Twitter getTwitter(SharedPreferences prefs) {
		String token = prefs.getString(
				"oauth_token", "");
		String secret = prefs.getString(
				"oauth_token_secret", "");

		if (token != null && !token.equals("") && secret != null
				&& !secret.equals("")) {
			AccessToken a = new AccessToken(token, secret);
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(
					"YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");
			twitter.setOAuthAccessToken(a);
			try {
				twitter.verifyCredentials();
			} catch (TwitterException te) {
				twitter = null;
			}

			return twitter;
		} else {

			return null;
		}
	
	}
}
