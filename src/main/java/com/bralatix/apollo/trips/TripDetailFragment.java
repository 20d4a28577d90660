/*
 * Shows one trip in a list whose first three rows are fixed: a summary panel, an advice box, and
 * either a no-events panel or an event header. Each later row shows one event message. The summary
 * comes from setTripSummary or from saved state. While resumed, the fragment observes the SDK trip
 * manager helper, and refreshView copies the selected trip's route and event messages into the
 * summary when it matches before redrawing. Taps hand the selection listener a summary carrying
 * the chosen event index, where -1 means the whole trip.
 */
package com.bralatix.apollo.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.utils.Constants;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.apollo.views.MyDriveTextView;
import com.bralatix.apollo.views.ProfileInfoBox;
import com.bralatix.apollo.views.TripEventLayout;
import com.bralatix.apollo.views.TripNoEventsPanel;
import com.bralatix.apollo.views.TripSummaryPanel;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.TripManager;
import com.bralatix.sdk.TripSummaryItem;

import java.util.Date;
import java.util.HashMap;

public class TripDetailFragment extends MyDriveFragment {

	public static final String FRAGMENT_TAG = "TripDetailFragment";
	private ListView listView;
	private TripDetailAdapter tripDetailAdapter;

	private MyDriveTripSummary myDriveTripSummary;

	private class TripDetailAdapter extends BaseAdapter {

		private static final String TAG = "TripDetailAdapter";

		public TripDetailAdapter() {
			super();
		}

		private int getNumberOfMessages() {
			return myDriveTripSummary.getEventMessageCount();
		}

		private Trip.Message getMessageAtIndex(int index) {
			return myDriveTripSummary.getEventMessageAtIndex(index);
		}

		@Override
		public int getCount() {
			// With no summary the list is empty; otherwise there are three fixed rows plus one per
			// message, so 4 messages give 7 rows, with rows 3 to 6 holding messages 0 to 3.
			if (myDriveTripSummary == null) {
				return 0;
			} else {
				return getNumberOfMessages() <= 0 ? 3
						: getNumberOfMessages() + 3;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may be a summary panel carrying a tag and listener; only event rows
			// reuse convertView, so these are cleared before the view is used again.
			if (convertView != null) {
				convertView.setOnClickListener(null);
				convertView.setTag(null);
			}

			View v = null;
			switch (position) {
			case 0:
				TripSummaryPanel tripSummaryView = (TripSummaryPanel) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.trip_summary_panel, parent, false);
				tripSummaryView.initialise(myDriveTripSummary);
				v = tripSummaryView;
				// The tag carries the trip index, and the listener hands off to
				// onSummaryPanelClick.
				v.setTag(myDriveTripSummary.getTripIndex());
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSummaryPanelClick(v);
					}
				});
				break;
			case 1:
				ProfileInfoBox profileInfoBox = (ProfileInfoBox) LayoutInflater
						.from(getActivity()).inflate(
								R.layout.profile_infobox, parent, false);
				profileInfoBox.initialise();
				// The advice text is chosen from the trip's score and event counts by
				// getResourceForInfoPanelText.
				int res = getResourceForInfoPanelText();
				if(res != -1){
					profileInfoBox.setText(getString(res));
				} else{
					MyDriveLogger.Log("e", TAG, "getView", convertView.getContext(), "No resource returned for trip");
				}
				v = profileInfoBox;
				break;
			case 2:
				if (getNumberOfMessages() <= 0) {
					// Trips without events but scoring below 3 get the low-score layout instead of
					// the no-events panel.
					if (myDriveTripSummary.getScore() < 3) {
						v = LayoutInflater.from(getActivity()).inflate(
								R.layout.trip_no_events_low_score, parent,
								false);
					} else {
						TripNoEventsPanel noEventsPanel = (TripNoEventsPanel) LayoutInflater
								.from(getActivity()).inflate(
										R.layout.trip_no_events_panel, parent,
										false);
						v = noEventsPanel;
					}

				} else {
					v = LayoutInflater.from(getActivity()).inflate(
							R.layout.trip_event_header_layout, parent, false);
				}
				break;
			default:
				TripEventLayout tripEventLayout;
				if (convertView instanceof TripEventLayout) {
					tripEventLayout = (TripEventLayout) convertView;

				} else {
					tripEventLayout = (TripEventLayout) LayoutInflater.from(
							parent.getContext()).inflate(
							R.layout.trip_event_layout, parent, false);

				}
				// Message rows follow the three fixed rows, so position 5 shows message 2.
				int messageIndex = position - 3;
				Trip.Message message = getMessageAtIndex(messageIndex);

				MyDriveTextView eventTime = (MyDriveTextView) tripEventLayout
						.findViewById(R.id.driveSaveTextView_eventTime);
				MyDriveTextView eventType = (MyDriveTextView) tripEventLayout
						.findViewById(R.id.driveSaveTextView_eventType);

				Date dt = new Date(message.getTimeMillis());
				eventTime.setText(Constants.eventDateTimeFormat.format(dt));

				Trip.MessageType messageType = message.getType();
				eventType.setText(messageType.displayStringResourceId());
				v = tripEventLayout;
				RelativeLayout innerLayout = (RelativeLayout)tripEventLayout.findViewById(R.id.relativeLayout_innerLayout);
				// The message index is stored on the inner layout and read back by
				// onMessageEventClick when the row is tapped.
				innerLayout.setTag(messageIndex);
				innerLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onMessageEventClick(v);						
					}
				});
				
				break;

			}

			return v;

		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A summary set through setTripSummary before the view is created takes precedence over
		// the saved copy.
		if (myDriveTripSummary == null && savedInstanceState != null && savedInstanceState.containsKey(Constants.driveSaveTripSummaryStateKey)){
			myDriveTripSummary = savedInstanceState.getParcelable(Constants.driveSaveTripSummaryStateKey);
		}
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) rootView
				.findViewById(R.id.listView_tripDetailList);		
		tripDetailAdapter = new TripDetailAdapter();
		listView.setAdapter(tripDetailAdapter);
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (myDriveTripSummary != null){
			outState.putParcelable(Constants.driveSaveTripSummaryStateKey, myDriveTripSummary);			
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with addObserver in onResume, so trip manager callbacks arrive only while the
		// fragment is resumed.
		getApp().getSDKTripManagerListenerHelper().removeObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getApp().getSDKTripManagerListenerHelper().addObserver(this);
		// Refreshing here picks up any trip changes made while the fragment was paused.
		refreshView();
	}

	@Override
	protected boolean shouldRefreshOnTimer() {
		return false;
	}

	@Override
	public synchronized void notifyCallBack() {
			// refreshView runs on the thread of getHandler() rather than on the thread that
			// delivered the callback.
			getHandler().post(new Runnable() {
				
				@Override
				public void run() {
					refreshView();																			
				}
			});
	}

	private void refreshView() {
		// A detached fragment has no activity, so nothing is refreshed.
		if (getActivity() != null) {
			TripManager tripManager = MyDriveApplication.getApp(getActivity()).getTelematicsCore().getTripManager();
			if (myDriveTripSummary != null) {
				TripSummaryItem tsi = tripManager.getSelectedTrip();
				// SDK data is copied only when the SDK's selected trip matches the held summary;
				// the list is redrawn either way.
				if (myDriveTripSummary.matches(tsi)){
					myDriveTripSummary.populateFrom(tsi);
					if (tripManager.isMapRouteAvailable()){
						myDriveTripSummary.setPolyLineOptions(tripManager.getMapRoute());
					}					
							
					int eventMessageCount = tripManager.getNumberOfEventMessages();
					// A zero count leaves the existing messages untouched; otherwise they are
					// replaced with the SDK's list, and messages that throw on read are left out.
					if (eventMessageCount > 0){
						myDriveTripSummary.clearEventMessages();
						for (int i=0; i < eventMessageCount; i++){
							try{
							Trip.Message message = tripManager.getEventMessage(i);
							myDriveTripSummary.addEventMessage(message);
							} catch (IndexOutOfBoundsException ioobe){
								// skip messages that cannot be read
							}
						}
					}
				}
				if (tripDetailAdapter != null) {
					tripDetailAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected int getViewResource() {
		return R.layout.fragment_trip_detail;
	}

	@Override
	public String getTitle() {
		return getString(R.string.TripDetail);
	}
	
	private void onSummaryPanelClick(View v){
		if (getSelectionListener() != null){
			// The index is reset on the held summary itself before copying, so -1 means the whole
			// trip was chosen.
			myDriveTripSummary.setUserSelectedEventMessageIndex(-1);
			getSelectionListener().itemSelected(this, myDriveTripSummary.copy());
		}
	}
	
	private void onNotARealTripClick(View v){
		// do nothing
	}
	
	private void onMessageEventClick(View v){
		if (getSelectionListener() != null){
			// Only the copy gets the event index from the row's tag; the held summary keeps its
			// own.
			MyDriveTripSummary copyTripSummary = myDriveTripSummary.copy();
			copyTripSummary.setUserSelectedEventMessageIndex((Integer)v.getTag());
			getSelectionListener().itemSelected(this, copyTripSummary);
		}
	}

	@Override
	protected String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	public MyDriveTripSummary getTripSummary() {
		return myDriveTripSummary;		
	}

	public void setTripSummary(MyDriveTripSummary myDriveTripSummary) {
		this.myDriveTripSummary = myDriveTripSummary;
		// When not resumed, onResume performs the refresh instead.
		if (isResumed()){
			refreshView();			
		}
	}
	
	/**
	 * Counts messages by type string, skipping null messages, then picks advice by score band
	 * (below 2, below 3, otherwise high) and by the first event type present, in the order
	 * braking, speeding, acceleration. For example, score 2.5 with one acceleration and two
	 * speeding events gives the medium speeding advice, and a trip with no events gives the
	 * no-events text for its band.
	 */
	private int getResourceForInfoPanelText(){
		int result;
		int messageCount = myDriveTripSummary.getEventMessageCount();
		HashMap<String, Integer> eventMap = new HashMap<String, Integer>();
		for (int i = 0; i < messageCount; i++){
			Trip.Message message = myDriveTripSummary.getEventMessageAtIndex(i);
			if (message != null){
				if (eventMap.containsKey(message.getType().typeString())){
					Integer counter = eventMap.get(message.getType().typeString());
					eventMap.put(message.getType().typeString(), counter + 1);
				} else{
					eventMap.put(message.getType().typeString(), 1);
				}
			}
		}
		int braking = 0, acceleration = 0, speed = 0;
		if (eventMap.containsKey(Trip.MessageType.BRAKING.typeString())){
			braking = eventMap.get(Trip.MessageType.BRAKING.typeString());
		}
		if (eventMap.containsKey(Trip.MessageType.ACCELERATION.typeString())){
			acceleration = eventMap.get(Trip.MessageType.ACCELERATION.typeString());
		}
		if (eventMap.containsKey(Trip.MessageType.SPEED130KPH.typeString())){
			speed = eventMap.get(Trip.MessageType.SPEED130KPH.typeString());
		}
		
		float score = myDriveTripSummary.getScore();
		if (score < 2){
			if (braking > 0){
				result = R.string.trip_advice_braking_event_score_low;
			} else if (speed > 0){
				result = R.string.trip_advice_speeding_event_score_low;
			} else if (acceleration > 0){
				result = R.string.trip_advice_acceleration_event_score_low;
			}else{
				result = R.string.trip_advice_no_events_score_low;
			}
		} else if (score < 3){
			if (braking > 0){
				result = R.string.trip_advice_braking_event_score_med;
			} else if (speed > 0){
				result = R.string.trip_advice_speeding_event_score_med;
			} else if (acceleration > 0){
				result = R.string.trip_advice_acceleration_event_score_med;
			} else{
				result = R.string.trip_advice_no_events_score_med;
			}
		} else{
			if (braking > 0){
				result = R.string.trip_advice_braking_event_score_high;
			} else if (speed > 0){
				result = R.string.trip_advice_speeding_event_score_high;
			} else if (acceleration > 0){
				result = R.string.trip_advice_acceleration_event_score_high;
			} else{
				result = R.string.trip_advice_no_events_score_high;
			}
		}
		
		return result;
		
	}
	
}
