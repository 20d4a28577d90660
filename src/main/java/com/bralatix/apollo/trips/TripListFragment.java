/*
 * Shows a list of trip summaries whose count, items, ids and per-row flags all come from a
 * TripListProvider, and turns a click on a row into a MyDriveTripSummary handed to the selection
 * listener. The provider is either set directly or taken from the hosting activity in onStart,
 * where the adapter is also created once. A click selects the trip in the SDK TripManager by the
 * row's SDK index, then reads that selected trip's summary, route and event messages back from the
 * same manager. While resumed, the fragment is an observer of the SDK trip manager helper, and
 * notifyCallBack posts a list refresh. The display title and fragment id survive recreation
 * through the saved-state bundle.
 */
package com.bralatix.apollo.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bralatix.apollo.R;
import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.utils.Constants;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.apollo.views.TripSummaryPanel;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.TripManager;
import com.bralatix.sdk.TripSummaryItem;

public class TripListFragment extends MyDriveFragment {
	public static final String FRAGMENT_TAG = "TripListFragment";

	private ListView listView;
	private TripListAdapter tripListAdapter;
	/**
	 * Every adapter method reads this provider directly, so it must be set by setTripListProvider
	 * or in onStart before the list asks for rows.
	 */
	private Interfaces.TripListProvider tripListProvider;
	private TripManager tripManager;
	private String displayTitle;
	/**
	 * Always written to the saved state, so a fragment whose id was never set restores as 0.
	 */
	private int fragmentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView_tripList);
		// A view rebuilt for this fragment gets the adapter it kept; a first view gets it in onStart.
		listView.setAdapter(tripListAdapter);

		// itemSelected reads trips through this manager, so clicks depend on the view having been
		// created.
		tripManager = getApp().getTelematicsCore().getTripManager();
		// Only keys that are present are restored; a missing key keeps whatever the setters
		// assigned before the view was built.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(Constants.displayTitleStateKey))
				displayTitle = savedInstanceState.getString(Constants.displayTitleStateKey);
			
			if (savedInstanceState.containsKey(Constants.fragmentIdStateKey))
				fragmentId = savedInstanceState.getInt(Constants.fragmentIdStateKey);
		}
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// A null title is left out of the bundle, so restoring leaves the field as it was.
		if (displayTitle != null)
			outState.putString(Constants.displayTitleStateKey, displayTitle);
		
		outState.putInt(Constants.fragmentIdStateKey, fragmentId);
	}

	@Override
	public void onStart() {

		super.onStart();

		// The activity is asked only when no provider was injected; an activity that is not a
		// TripListProviderSource leaves the provider null.
		if (tripListProvider == null
				&& getActivity() instanceof Interfaces.TripListProviderSource) {
			Interfaces.TripListProviderSource tripListProviderSource = (Interfaces.TripListProviderSource) getActivity();
			tripListProvider = tripListProviderSource.getTripListProvider(this);
		}

		// The adapter is made once per fragment instance, so later onStart calls keep the same
		// one; listView must already exist from onCreateView.
		if (tripListAdapter == null) {
			tripListAdapter = new TripListAdapter();
			listView.setAdapter(tripListAdapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with addObserver in onResume, so trip manager callbacks reach this fragment only
		// while it is resumed.
		getApp().getSDKTripManagerListenerHelper().removeObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getApp().getSDKTripManagerListenerHelper().addObserver(this);
	}

	private class TripListAdapter extends BaseAdapter {
		public static final String TAG = "TripListAdapter";

		public TripListAdapter() {
		}

		@Override
		public int getCount() {
			return tripListProvider.getCount();
		}

		@Override
		public Object getItem(int position) {
			return tripListProvider.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return tripListProvider.getItemId(position);
		}

		/**
		 * The provider refreshes its data first, so the getCount and getItem calls triggered by
		 * the super call see the new data.
		 */
		@Override
		public void notifyDataSetChanged() {
			tripListProvider.notifyDataSetChanged();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(
						R.layout.trip_summary_panel, parent, false);
			}

			TripSummaryPanel tripSummaryPanel = (TripSummaryPanel) convertView;
			// Rows are numbered from the bottom: with 5 trips, position 0 shows 5 and position 4
			// shows 1.
			tripSummaryPanel.initialise(
					(TripSummaryItem) getItem(position), getCount() - position);
			tripSummaryPanel.setCanOverrideTripStatus(tripListProvider
					.canOverrideTripStatusAtIndex(position));
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemSelected((TripSummaryPanel) v);
				}
			});
			// A click uses this SDK index, not the list position, to pick the trip in the
			// TripManager.
			tripSummaryPanel.setSdkTripIndex(tripListProvider
					.getSdkIndex(position));
			return convertView;
		}

	}

	private void itemSelected(TripSummaryPanel tripSummaryPanel) {
		if (getSelectionListener() == null) {
			MyDriveLogger.Log("e", FRAGMENT_TAG, "itemSelected",
					getActivity(),
					"Item selected but getSelectionListener() returned null");
			return;
		}

		// Panels that refuse click-through do nothing and no listener is called.
		if (tripSummaryPanel.canClickThrough()) {
			int sdkTripIndex = tripSummaryPanel.getSdkTripIndex();
			MyDriveTripSummary driveSaveTripSummary = new MyDriveTripSummary();
			// setSelectedTrip must run first because getSelectedTrip, getMapRoute and the event
			// message calls below all read the trip it selects; its result records whether the
			// trip is valid.
			driveSaveTripSummary.setValidTrip(tripManager
					.setSelectedTrip(sdkTripIndex));
			driveSaveTripSummary.setTripIndex(sdkTripIndex);
			driveSaveTripSummary.setTripNumberForDisplay(tripSummaryPanel
					.getTripNumber());

			TripSummaryItem tripSummaryItem = tripManager.getSelectedTrip();
			driveSaveTripSummary.populateFrom(tripSummaryItem);
			driveSaveTripSummary.setTripState(driveSaveTripSummary.getTripState());
			if (tripManager.isMapRouteAvailable()) {
				driveSaveTripSummary.setPolyLineOptions(tripManager
						.getMapRoute());
			}

			// load all of the message objects to the trip summary object
			int numberOfMessages = tripManager.getNumberOfEventMessages();
			// Null messages and indexes that throw are skipped, so the summary may hold fewer
			// messages than numberOfMessages.
			if (numberOfMessages > 0) {
				for (int loop = 0; loop < numberOfMessages; loop++) {
					try {
						Trip.Message message = tripManager.getEventMessage(loop);
						if (message != null)
							driveSaveTripSummary.addEventMessage(message);
					} catch (IndexOutOfBoundsException e) {
						// messages that are no longer available are skipped
					}
				}
			}

			getSelectionListener().itemSelected(this, driveSaveTripSummary);
		}
	}

	/**
	 * Before the first onStart there is no adapter, so early callbacks are dropped instead of
	 * posted.
	 */
	@Override
	public synchronized void notifyCallBack() {
		// refresh the list on the UI thread
		if (tripListAdapter == null)
			return;

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				tripListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected int getViewResource() {
		return R.layout.fragment_trip_list;
	}

	@Override
	protected String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	protected boolean shouldRefreshOnTimer() {
		return false;
	}

	public void setTripListProvider(Interfaces.TripListProvider tripListProvider) {
		this.tripListProvider = tripListProvider;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	/**
	 * Returns the same value as getDisplayTitle, which is null until set or restored.
	 */
	@Override
	public String getTitle() {
		return displayTitle;
	}

	public int getFragmentId() {
		return fragmentId;
	}

	public void setFragmentId(int fragmentId) {
		this.fragmentId = fragmentId;
	}

}
