package com.dorlavan.avatarstudio.heroes;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host (README: "Start"): launches the manifest's launcher activity, lets
 * the splash hand over to the home screen and saves a screenshot of each screen under
 * target/screenshots. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The host loads its classes slowly the first time: warm it up so the splash runs in time
		Activity warmUp = Robolectric.buildActivity(Activity.class).setup().get();
		warmUp.setContentView(R.layout.splash);
		AnimationUtils.loadAnimation(warmUp, R.anim.zoom_enter).getTransformation(0, new Transformation());
		warmUp.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		settle(1000);
		screenshot(splash, null, "1-splash");

		Intent next = null;
		long end = System.currentTimeMillis() + 30000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash opens the home screen", next);
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		settle(1000);
		screenshot(home, ShadowDialog.getLatestDialog(), "2-home");
	}

	// Lets background tasks finish and animations run to their end
	static void settle(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void screenshot(Activity activity, Dialog dialog, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The first draw starts any running animation; the second shows where it has got to
		root.draw(canvas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		bitmap.eraseColor(0);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File dir = new File("target/screenshots");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
