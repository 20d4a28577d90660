/*
 * Turns an SDK GeneralError into a user-facing string by mapping known error codes to string
 * resources. Any other code falls back to the resource id the caller supplies.
 */
package com.bralatix.apollo.utils;

import android.content.Context;

import com.bralatix.apollo.R;
import com.bralatix.sdk.GeneralError;

public class CoreErrorHelper {
	
	/**
	 * Returns null for a null error. Codes 301 and 302 get their own messages and every other code
	 * uses defaultId.
	 */
	public static String getDisplayStringForRecordingError(Context context, GeneralError error, int defaultId) {
		if(error == null) { return null; }
		
		int resourceId = defaultId;
 
    	// SDK error codes
    	switch (error.getErrorCode()) {
		case 301:
			resourceId = R.string.recording_failed_trip_to_short;
			break;
		case 302:
			resourceId = R.string.recording_failed_gps_disabled;
			break;
		}
 
		return context.getString(resourceId);  	
	}
	
	/**
	 * Codes 100, 201 and 202 have dedicated messages, and a null error again yields null.
	 */
	public static String getDisplayStringForActivationError(Context context, GeneralError error, int defaultId) {
		if(error == null) { return null; }
		
		int resourceId = defaultId;
 
    	// SDK error codes
    	switch (error.getErrorCode()) {
		case 100:
			resourceId = R.string.activation_failed_no_connection;
			break;
    	case 201:
    		resourceId = R.string.activation_failed_duplicate_email;
    		break;
		case 202:
			resourceId = R.string.activation_failed_silenced;
			break;
		}
 
		return context.getString(resourceId);  	
	}
}
