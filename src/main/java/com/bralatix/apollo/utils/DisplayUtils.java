/*
 * Reads the current screen width in pixels from the display metrics.
 */
package com.bralatix.apollo.utils;

import android.content.Context;

public class DisplayUtils {

	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
