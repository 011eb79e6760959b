/*
 * One end-to-end test of Twitter sharing from MenuActivity, run against a TwitterServer started
 * once for the class. The test saves a contact and its avatar PNG, then taps share, which starts
 * PrepareRequestTokenActivity for a result. It runs that activity itself: it reads the request
 * token from the browser intent, approves it on the server and sends the callback Uri through
 * newIntent. It then returns RESULT_OK to the menu, which posts the status and the image. The
 * stored tokens live in the default shared preferences that setUp opens.
 */
package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.ImageBuilder;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.twitter.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
	/**
	 * The fixed eight bytes that begin every PNG file.
	 */
	private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
	/**
	 * Shared by every test in the class because it is started only once, in startServer.
	 */
	private static TwitterServer sServer;
	private Context mContext;
	private SharedPreferences mPrefs;

	@BeforeClass
	public static void startServer() throws Exception {
		// Before any twitter4j use: it reads where the server is once per JVM
		sServer = TwitterServer.start();
	}

	@Before
	public void setUp() throws Exception {
		Fixtures.runTasksInline();
		mContext = RuntimeEnvironment.getApplication();
		// The same preferences where sign-in stores "oauth_token".
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	// no stored tokens, so the share signs in first and then posts the avatar
	@Test
	public void shareSignsInThenPostsStatusWithAvatar() throws Exception {
		DatabaseManager db = new DatabaseManager(mContext);
		db.createDatabase();
		// saveContact returns the new row id, which is narrowed to int for the "contactId" extra
		// and the file name.
		int id = (int) new ContactManager(db.open()).saveContact(new Contact(0, "Ann", "", "f", true,
				"Night Falcon", "Flies faster than thought itself", "Justice for every citizen"));
		// Closed before the menu opens the database itself.
		db.close();
		// 550 px wide, so the width of the posted media shows that the whole avatar was sent.
		Bitmap avatar = Bitmap.createBitmap(550, 960, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(Color.BLUE);
		// Saved as "<id>.png", the file the menu loads for this contact.
		new ImageBuilder().saveFile(mContext, new BitmapDrawable(mContext.getResources(), avatar), id + ".png");

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
				new Intent(mContext, MenuActivity.class).putExtra("contactId", id)).setup().get();
		idle();
		menu.findViewById(R.id.shareTwitterButton).performClick();
		// With no stored tokens, share starts sign-in for a result and does not post.
		ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(PrepareRequestTokenActivity.class.getName(), login.intent.getComponent().getClassName());

		ActivityController<PrepareRequestTokenActivity> signIn =
				Robolectric.buildActivity(PrepareRequestTokenActivity.class, login.intent).setup();
		idle();
		Intent browser = shadowOf(signIn.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Play the browser: the user signs in and the page sends them to the callback
		String requestToken = browser.getData().getQueryParameter("oauth_token");
		// Approving the token on the server returns the verifier a real callback would carry.
		String verifier = sServer.approve(requestToken);
		// The callback arrives through newIntent because the sign-in activity is already running.
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x-oauthflow-twitter://callback?oauth_token="
				+ requestToken + "&oauth_verifier=" + verifier)));
		idle();
		assertTrue(signIn.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
		// The access token is stored before the sign-in activity returns.
		assertFalse(mPrefs.getString("oauth_token", "").isEmpty());

		// Only after this result does the menu post the status.
		shadowOf(menu).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		idle();
		String status = sServer.getLastStatus();
		assertTrue(status, status.startsWith("Civilian Name: Ann. Hero Name: Night Falcon."));
		// The status is cut to at most 119 characters, with an ellipsis and the hashtag added at
		// the end.
		assertTrue(status, status.endsWith("... #AvatarStudioHeroes") && status.length() <= 119);
		byte[] media = sServer.getLastMedia();
		assertArrayEquals(PNG_SIGNATURE, Arrays.copyOf(media, 8));
		// The posted PNG decodes to the 550 px width saved above.
		assertEquals(550, BitmapFactory.decodeByteArray(media, 0, media.length).getWidth());
		assertEquals("Twitter updated", ShadowToast.getTextOfLatestToast());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
