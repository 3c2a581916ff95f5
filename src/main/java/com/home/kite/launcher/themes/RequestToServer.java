/*
 * Runs blocking HTTP GET requests for the theme and weather code and returns each response body as
 * a UTF-8 string. requestServer first passes every URL through serverUrl, which reads the system
 * property on each call, so a change to the property affects the very next request. Both methods
 * are static and keep no state; the constructor only stores a Context, and neither static method
 * reads it.
 */
package com.home.kite.launcher.themes;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every request to the theme and weather servers goes through here. The Java system property
 * "kite.server" (e.g. http://127.0.0.1:8099) points them all at another server: it replaces the
 * URL's scheme://host[:port] and keeps the path and query. Unset, the URL is used as written.
 */
public class RequestToServer {
	public static final String SERVER_PROPERTY = "kite.server";
	Context context;

	public RequestToServer(Context context) {
		this.context = context;
	}

	/** HTTP GET: the body, or null on a non-2xx answer or any failure. */
	public static String requestServer(Context context, String url) {
		HttpURLConnection connection = null;
		try {
			// Blocks the calling thread for up to 15 seconds while connecting, and for up to
			// another 15 seconds on each read.
			connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// getResponseCode sends the request. Any status outside 200 to 299, such as 304 or
			// 404, returns null without reading a body.
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The whole body is collected as bytes before it is decoded, so a multi-byte character
			// split across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including the non-2xx return and the IOException return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The URL with its scheme://host[:port] replaced by the "kite.server" property, when set. */
	static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int hostStart = url.indexOf("://");
		// A URL without "://" is treated as starting with its host, so everything before the first
		// '/', '?' or '#' is replaced. A URL with none of these characters is replaced entirely by
		// the server value.
		hostStart = hostStart < 0 ? 0 : hostStart + 3;
		int end = hostStart;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return server + url.substring(end);
	}
}
