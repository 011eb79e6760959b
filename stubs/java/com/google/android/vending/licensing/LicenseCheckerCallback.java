/*
 * Part of the licensing service stand-in (see LicenseChecker): how the answer reaches the app.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void dontAllow(int reason);
}
