/*
 * Writes messages to the Android log, prefixed with the location and a colon, at the level chosen
 * by a one-letter errorType. "e" is always logged, and it is also reported to Crittercism as a
 * handled exception when debugMode is off. "w", "i" and "d" appear only in debugMode or, for text
 * messages, with forceThrough, and any other letter logs nothing. Every entry point is
 * synchronized on the class.
 */
package com.bralatix.apollo.utils;

import android.content.Context;
import android.util.Log;

import com.crittercism.app.Crittercism;

public class MyDriveLogger {

	/**
	 * Public and mutable. Setting it to true turns on warning, info and debug output and stops
	 * errors from being reported to Crittercism.
	 */
	public static boolean debugMode = false;

	/**
	 * A null exception logs only "location:" and reports the text "null" externally. An exception
	 * whose message is null also has "null" appended by the StringBuilder.
	 */
	public synchronized static void Log(String errorType, String TAG, String location, Context context, Exception messageException) {

		if (location == null)
			location = "Unknown";

		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(location).append(":");
		if (messageException != null)
			messageBuilder.append(messageException.getMessage());

		if ("e".equalsIgnoreCase(errorType)) {
			Log.e(TAG, messageBuilder.toString());
			logExternal(errorType, TAG, location, (messageException == null) ? "null" : messageException.getMessage());
		} else if ("w".equalsIgnoreCase(errorType) && debugMode) {
			Log.w(TAG, messageBuilder.toString());
		} else if ("i".equalsIgnoreCase(errorType) && debugMode) {
			Log.i(TAG, messageBuilder.toString());
		} else if ("d".equalsIgnoreCase(errorType) && debugMode) {
			Log.d(TAG, messageBuilder.toString());
		}
	}

	public synchronized static void Log(String errorType, String TAG, String location, Context context, String messageText) {
		Log(errorType, TAG, location, context, messageText, false);
	}

	/**
	 * forceThrough lets "w", "i" and "d" messages through even when debugMode is false; it has no
	 * effect on "e", which is always logged.
	 */
	public synchronized static void Log(String errorType, String TAG, String location, Context context, String messageText, boolean forceThrough) {

		if (location == null)
			location = "Unknown";

		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(location).append(":").append(messageText);

		if ("e".equalsIgnoreCase(errorType)) {
			Log.e(TAG, messageBuilder.toString());
			logExternal(errorType, TAG, location, messageText);
		} else if ("w".equalsIgnoreCase(errorType) && (debugMode || forceThrough)) {
			Log.w(TAG, messageBuilder.toString());
		} else if ("i".equalsIgnoreCase(errorType) && (debugMode || forceThrough)) {
			Log.i(TAG, messageBuilder.toString());
		} else if ("d".equalsIgnoreCase(errorType) && (debugMode || forceThrough)) {
			Log.d(TAG, messageBuilder.toString());
		}
	}

	/**
	 * The Exception serves only to carry the text. The concatenation puts no separator between the
	 * type and the tag, so type "e" with tag "Main" gives "Errortype:eTAG:Main".
	 */
	private static void logExternal(String errorType, String TAG, String location, String messageText) {

		if (!debugMode) {
			Crittercism.logHandledException(new Exception("Errortype:" + errorType + "TAG:" + TAG + "" + "\n" + "Location:" + location + "\n"
					+ "Error text:" + messageText));
		}
	}

}
