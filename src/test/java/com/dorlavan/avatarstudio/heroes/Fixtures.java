package com.dorlavan.avatarstudio.heroes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.dorlavan.avatarstudio.domain.Contact;
import com.dorlavan.avatarstudio.heroes.service.ContactManager;
import com.dorlavan.avatarstudio.heroes.service.DatabaseManager;
import com.dorlavan.avatarstudio.heroes.service.ImageBuilder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Shared test setup: the bundled database as the splash leaves it, and saved avatars.
 */
public class Fixtures {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Copies the bundled database on first use, as the splash does, and opens it. */
	static SQLiteDatabase database() {
		DatabaseManager databaseManager = new DatabaseManager(context());
		databaseManager.createDatabase();
		return databaseManager.open();
	}

	/** Saves an avatar as the builder does: a contact with hero info and its PNG, in one colour. */
	static int saveAvatar(String name, String gender, int color) {
		ContactManager contactManager = new ContactManager(database());
		Contact contact = contactManager.buildHeroInfo(new Contact(0, name, "", gender, true, "", "", ""));
		int contactId = (int) contactManager.saveContact(contact);
		Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		new ImageBuilder().saveFile(context(), new BitmapDrawable(bitmap), contactId + ".png");
		return contactId;
	}

	/**
	 * Lets the tasks the app's start queued end, then runs the screens' AsyncTasks inline: their
	 * results reach the UI thread at the next idle of the main looper.
	 */
	static void runTasksInline() throws Exception {
		FutureTask<Void> started = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(started);
		started.get(10, TimeUnit.SECONDS);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}
}
