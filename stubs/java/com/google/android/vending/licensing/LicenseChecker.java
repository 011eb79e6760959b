/*
 * Stand-in for the store's licensing service and the client library that asks it. The real
 * service needs the store (a host these machines lack) and the publisher's key, which the project
 * does not hold and no one may make, so this stand-in can only refuse: every check is answered
 * "not licensed".
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason given with every refusal. */
	public static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
