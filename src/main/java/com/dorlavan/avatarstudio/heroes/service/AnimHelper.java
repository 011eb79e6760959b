package com.dorlavan.avatarstudio.heroes.service;

import android.app.Activity;

/**
 * Sets the enter and exit animations of the screen change that was just started or finished.
 */
public class AnimHelper {

	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
