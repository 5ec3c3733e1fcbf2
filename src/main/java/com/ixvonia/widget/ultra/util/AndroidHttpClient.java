/*
 * Wraps one DefaultHttpClient whose parameters carry the user agent given at construction. execute
 * hands GET requests straight to it, so the response entity comes back unread and callers must
 * consume or close it.
 */
package com.ixvonia.widget.ultra.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * ImageCache's HTTP client: a DefaultHttpClient that sends the given user agent.
 */
public class AndroidHttpClient {

	private final DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * Private so instances come only from newInstance.
	 */
	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpGet request) throws IOException {
		return client.execute(request);
	}
}
