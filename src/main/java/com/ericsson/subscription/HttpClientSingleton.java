/*
 * Provides one shared HTTP client that reads text responses into a string and saves response
 * bodies to files, carrying cookies between requests through a single CookieManager. Each request
 * method sends the stored cookies, connects, stores the cookies from the response, and records in
 * lastRequest the time it finished. The entry points first compare that time with a fifteen-minute
 * limit. When the limit has passed, they call Subscription.start with the device id and request
 * the URL it returns before making the real request. Request methods are synchronized on the
 * instance, so requests run one at a time on the shared connection field.
 */
package com.ericsson.subscription;

import android.content.Context;

import com.ericsson.debug.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class HttpClientSingleton {

	private static final String TAG = "HttpClientSingleton";
	private static HttpClientSingleton ourInstance = null;
	private HttpURLConnection connection;
	private CookieManager cookieManager;
	/**
	 * Session limit in milliseconds: 15 * 60 * 1000 = 900000, so a gap of 900001 ms since
	 * lastRequest triggers a restart, while exactly 900000 does not.
	 */
	private final long max_session_time = 15 * 60 * 1000;
	/**
	 * Time in milliseconds when the last request method finished, whether it succeeded or failed;
	 * it starts at construction time.
	 */
	private long lastRequest;
	private Context appContext;

	/**
	 * The constructor is private.
	 */
	private HttpClientSingleton() {
		lastRequest = getCurrentDate();
		cookieManager = new CookieManager();
	}

	/**
	 * Creates the instance lazily on the first call; the method is synchronized so that two
	 * threads calling at once cannot each build one.
	 */
	public static synchronized HttpClientSingleton getInstance() {
		if (ourInstance == null) {
			ourInstance = new HttpClientSingleton();
		}
		return ourInstance;
	}

	public void setAppContext(Context context) {
		this.appContext = context;
	}

	/**
	 * If the session has timed out, it is restarted through
	 * Subscription.start() first; then the json at the given url is returned
	 * to the client.
	 */
	public synchronized String getJsonFromUrl(String url) {
		if (getCurrentDate() - lastRequest > max_session_time ){
			Debug.log("subscription", ">>>>>>>>>>>>>session timeout dev id = " + Subscription.getInstance().getDevId());
			// The body of the restart response is discarded; what this call leaves behind is the
			// cookies it stores and the reset of lastRequest.
			getJsonFromUrlRequest(Subscription.getInstance().start(Subscription.getInstance().getDevId()));
		}
		return getJsonFromUrlRequest(url);
	}

	public synchronized String getJsonFromUrlRequest(String spec) {
		Debug.log(TAG, "getJsonFromUrl mn.toString (): " + cookieManager.toString());
		StringBuilder json = new StringBuilder();
		try {

			URL url = new URL(spec);
			connection = (HttpURLConnection) url
					.openConnection();
			 cookieManager.setCookies(connection);
			connection.connect();
			// Extract the cookies from connection response
			 cookieManager.storeCookies(connection);
			
			// Only a 200 response has its body read; any other status returns an empty string, and
			// lines are joined without their line breaks.
			if (connection.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(connection.getInputStream()),
						8192);

				String strLine = null;

				while ((strLine = in.readLine()) != null) {
					json.append(strLine);
				}
				in.close();
			}
			connection.disconnect();
			Debug.log(TAG, "getJsonFromUrl mn.toString (): " + cookieManager.toString());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			// A body cut off part way is no answer, like any other failure.
			json.setLength(0);
		}
		lastRequest = getCurrentDate();
		return json.toString();
	}

	public synchronized boolean loadContentFromUrl(final String url,
			final String filePath) {
		if (getCurrentDate() - lastRequest > max_session_time ){
			Debug.log("subscription", ">>>>>>>>>>>>>session timeout dev id = " + Subscription.getInstance().getDevId());
			getJsonFromUrlRequest(Subscription.getInstance().start(Subscription.getInstance().getDevId()));
		}
		// Because getJsonFromUrlRequest has just reset lastRequest, the same timeout check inside
		// loadContentFromUrlRequest does not fire a second time.
		return loadContentFromUrlRequest(url, filePath);
	}

	/** Returns true only when the whole file was saved. */
	public synchronized boolean loadContentFromUrlRequest(final String srcFilePath,
			final String dstFilePath) {
		boolean loaded = false;
		if (getCurrentDate() - lastRequest > max_session_time ){
			Debug.log("subscription", ">>>>>>>>>>>>>session timeout dev id = " + Subscription.getInstance().getDevId());
			Subscription.getInstance().start(Subscription.getInstance().getDevId());
		}
		Debug.log("download to", dstFilePath);
		Debug.log("subscription", cookieManager.toString());
		try {

			URL url = new URL(srcFilePath);
			connection= (HttpURLConnection) url
					.openConnection();
			// Only the connect timeout is set, to 1000 ms; reads keep the connection's default
			// timeout.
			connection.setConnectTimeout(1 * 1000);

			//setting cookies
			cookieManager.setCookies(connection);
			connection.connect();
			// Extract the cookies from connection response
			cookieManager.storeCookies(connection);
			//download
			InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
			OutputStream output = new FileOutputStream(dstFilePath);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			connection.disconnect();
			loaded = true;
			Debug.log("subscription", cookieManager.toString());
		} catch (Exception e) {
			// Any error is logged and reported to the caller as a failed download.
			Debug.log("Error: ",e.getMessage() );
		}
		// This is updated even after a failure, so a failed download still counts as activity for
		// the session timeout.
		lastRequest = getCurrentDate();
		return loaded;
	}

	/**
	 * Get the current time in milliseconds.
	 */
	private long getCurrentDate() {
		Date date = new Date();
		return date.getTime();
	}
	
	public synchronized CookieManager getCookieManager(){
		return cookieManager;
	}

}
