/*
 * Stand-in for the dialog error type of Facebook's old Android SDK (see Facebook.java).
 */
package com.facebook.android;

/**
 * No message, error code or failing URL here, unlike the SDK's DialogError.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
