/*
 * Sends one blocking HTTP request and reports the outcome to a ResponseCallback. post and get both
 * go through request, which writes a UTF-8 JSON body only when one is given. Any status outside
 * 200–299 and any IOException go to onFailure; otherwise the whole body is read as UTF-8 and
 * passed to onSuccess.
 */
package com.sdk.rewardlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls of JSON. They run on the caller's thread, so callers start a worker thread.
 */
public class NetClient {

	public static void post(String url, String body, ResponseCallback callback) {
		request("POST", url, body, callback);
	}

	public static void get(String url, ResponseCallback callback) {
		request("GET", url, null, callback);
	}

	private static void request(String method, String url, String body, ResponseCallback callback) {
		HttpURLConnection connection = null;
		String response;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode performs the exchange. A 404, for example, gives onFailure("HTTP
			// 404") and the body is never read.
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				callback.onFailure("HTTP " + status);
				return;
			}
			response = read(connection.getInputStream());
		} catch (IOException e) {
			callback.onFailure(String.valueOf(e));
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Called only after the finally block has disconnected, outside the try, so an exception
		// thrown by onSuccess is not turned into onFailure.
		callback.onSuccess(response);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
