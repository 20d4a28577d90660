/*
 * Shows whether a trip is being recorded and lets the user start or stop recording with one
 * button. onCreateView binds the views, and the button switches the recording manager between
 * start and stop. Every path then ends in updateViews, which reads the current trip again. While
 * the fragment is resumed it is registered with the application's recording listener helper. Those
 * callbacks reach notifyCallBack and are posted to the fragment's handler before any view is
 * touched.
 */
package com.bralatix.apollo.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.views.MyDriveButton;
import com.bralatix.apollo.views.MyDriveTextView;
import com.bralatix.sdk.RecordingManager;
import com.bralatix.sdk.TripSummaryItem;

import java.util.Locale;

/**
 * The Drive tab: starts and stops recording, and shows the duration and distance of the trip
 * being recorded.
 */
public class DriveFragment extends MyDriveFragment {
	public static final String FRAGMENT_TAG = "DriveFragment";

	private MyDriveTextView statusText;
	private MyDriveButton recordingButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		statusText = (MyDriveTextView) view.findViewById(R.id.driveSaveTextView_recordingStatus);
		recordingButton = (MyDriveButton) view.findViewById(R.id.driveSaveButton_recording);
		// The views are refreshed right after the toggle, so the button label changes at once
		// instead of waiting for a recording callback.
		recordingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getRecordingManager().isRecording()) {
					getRecordingManager().stopRecording();
				} else {
					getRecordingManager().startRecording();
				}
				updateViews();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is paired with the removal in onPause, so callbacks reach the fragment only while
		// it is resumed; the immediate updateViews picks up any change made while it was paused.
		getApp().getSDKRecordingManagerListenerHelper().addObserver(this);
		updateViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		getApp().getSDKRecordingManagerListenerHelper().removeObserver(this);
	}

	@Override
	public synchronized void notifyCallBack() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The posted task may run after the fragment has been detached, when getString and
				// the views can no longer be used, so in that case it does nothing.
				if (getActivity() != null) {
					handleRecordingError(getRecordingManager().getAndClearRecordingErrorCode(), R.string.recording_failed);
					updateViews();
				}
			}
		});
	}

	private void updateViews() {
		TripSummaryItem trip = getRecordingManager().getCurrentTrip();
		if (trip == null) {
			statusText.setText(R.string.notRecording);
			recordingButton.setText(R.string.startRecording);
		} else {
			// The duration is in milliseconds. For example, 3725000 ms is 3725 s, formatted as
			// 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, giving 01:02:05. Locale.US keeps
			// these digits fixed, while the distance below uses the device locale, so 12.34 shows
			// as 12.3, or as 12,3 in a German locale.
			long seconds = trip.getDuration() / 1000;
			String duration = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
			float distance = getApp().getDistanceUnit() == MyDriveApplication.DistanceUnit.MILES
					? trip.getDistanceInMiles() : trip.getDistanceInKilometers();
			String distanceText = String.format(Locale.getDefault(), "%.1f %s", distance,
					getString(getApp().getStringResourceForDistanceUnit()));
			statusText.setText(getString(R.string.recordingStatus, duration, distanceText));
			recordingButton.setText(R.string.stopRecording);
		}
	}

	private RecordingManager getRecordingManager() {
		return getApp().getTelematicsCore().getRecordingManager();
	}

	@Override
	public String getTitle() {
		return getString(R.string.drive);
	}

	@Override
	protected int getViewResource() {
		return R.layout.fragment_drive;
	}

	@Override
	protected String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	protected boolean shouldRefreshOnTimer() {
		return true;
	}
}
