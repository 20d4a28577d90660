package com.bralatix.apollo.utils;

import java.text.SimpleDateFormat;

/*
 * This class holds application static values.
 */
public class Constants {

	/*
	 * Integers for comparison of fragments.
	 */
	public static final int allTripsFragmentId = 1000;
	/**
	 * Fragments are compared by these IDs, so the two values must stay distinct.
	 */
	public static final int profileTripsFragmentId = 1001;

	/*
	 * Interpolator type for animations
	 * 0 - AccelerateInterpolator
	 * 1 - DecelerateInterpolator
	 * 2 - AccelerateDecelerateInterpolator
	 * 3 - AnticipateInterpolator
	 * 4 - OvershootInterpolator
	 * 5 - AnticipateOvershootInterpolator
	 * 6 - BounceInterpolator
	 */
	public static final int interpolatorType = 2;
	
	/*
	 * Speeds in milliseconds for animation of views.
	 * Corresponds to 7 interpolator types above.
	 */
	public static final int[] viewFlipSpeedMS = { 400, 400, 600, 400, 400, 1000, 400 };

	/*
	 * Value to store error int state recovery.
	 */
	public static final int errorInt = -1;

	/*
	 * State recovery keys
	 */
	public static final String tripIndexStateKey = "tripIndexStateKey";
	/**
	 * Each key must be unique. A duplicate would overwrite another value in the same saved state.
	 */
	public static final String tripEventIndexStateKey = "tripEventIndexStateKey";
	public static final String driveSaveTripSummaryStateKey = "driveSaveTripSummaryStateKey";
	public static final String tripTabMapTripSummaryStateKey = "tripTabMapTripSummaryStateKey";
	public static final String profileTabMapTripSummaryStateKey = "profileTabMapTripSummaryStateKey";
	public static final String autostartEnabledStateKey = "autostartEnabledStateKey";
	public static final String autostartBatteryThresholdStateKey = "autostartBatteryThresholdStateKey";
	public static final String uploadWifiOnlyStateKey = "uploadWifiOnlyStateKey";
	public static final String displayedTripResourceStateKey = "displayedTripResourceStateKey";
	public static final String displayedProfileResourceStateKey = "displayedProfileResourceStateKey";
	public static final String selectedTabStateKey = "selectedTabStateKey";
	public static final String fragmentIdStateKey = "fragmentIdStateKey";
	public static final String sharedPrefsStateKey = "sharedPrefsStateKey";
	public static final String displayTitleStateKey = "displayTitleStateKey";
	public static final String tripsListStateKey = "tripsListStateKey";
	
	/*
	 * The fade down alpha
	 */
	public static final float fadeDownAlpha = 0.6f;
	
	/*
	 * Thresholds for showing the score, in km and in miles
	 */
	public static final int thresholdToShowScoreInKm = 400;
	/**
	 * These two thresholds apply the same check in different units, and they are close but not
	 * exact equivalents. For example, 250 miles is about 402 km, not 400.
	 */
	public static final int thresholdToShowScoreInMiles = 250;

	/*
	 * The date format used for display. Format: yyyy/MM/dd HH:mm:ss
	 */
	public static final SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	 
	/*
	 * The date and time format used for journey information. Format: dd/MM/yyyy HH:mm
	 */
	public static final SimpleDateFormat journeyDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	 
	/*
	 * The date format used for journey information. Format: dd/MM/yyyy
	 */
	public static final SimpleDateFormat journeyDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	 
	/*
	 * The time format used for journey information. Format: HH:mm
	 */
	public static final SimpleDateFormat journeyTimeFormat = new SimpleDateFormat("HH:mm");

	/*
	 * The date and time format used for events. Format: HH:mm
	 */
	public static final SimpleDateFormat eventDateTimeFormat = new SimpleDateFormat("HH:mm");

}
