/*
 * Stand-in for the old Facebook SDK's sign-in dialog error (see Facebook).
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
