/*
 * Stand-in for the error type of Facebook's old Android SDK (see Facebook.java).
 */
package com.facebook.android;

/**
 * No message, type or code constructors here, unlike the SDK's FacebookError.
 */
public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
