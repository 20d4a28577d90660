/*
 * Placeholder screen for the Journeys tab, built entirely from its layout with no state set in
 * code.
 */
package com.bralatix.apollo.trips;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;

/**
 * Shown in the Journeys tab while no trips are recorded.
 */
public class NoTripsRecordedFragment extends MyDriveFragment {
	public static final String FRAGMENT_TAG = "NoTripsRecordedFragment";

	@Override
	public String getTitle() {
		return getString(R.string.journeys);
	}

	@Override
	protected int getViewResource() {
		return R.layout.fragment_no_trips;
	}

	@Override
	protected String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	protected boolean shouldRefreshOnTimer() {
		// Its content never changes, so it opts out of timer refreshes.
		return false;
	}
}
