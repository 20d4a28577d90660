/*
 * Draws one trip on a map: the route polyline, start and end markers, and a marker for each event
 * message, then moves the camera to a user-selected event or to fit the whole route. renderMap
 * draws only after the first layout has set mapIsReady and while mapIsRendered is false. It is
 * called from the layout listener, onResume and setDriveSaveTripSummary, so whichever of these
 * comes last does the drawing. The trip summary is either injected through the setter, which
 * clears mapIsRendered, or pulled from a MapDataHelper activity on the first render.
 */
package com.bralatix.apollo.trips;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bralatix.apollo.R;
import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.drivekit.Trip;

import java.util.List;

public class TripMapFragment extends SupportMapFragment implements Interfaces.TitleProvider {
	public static final String FRAGMENT_TAG = "TripMapFragment";
	/**
	 * Zoom used when the camera centres on a single selected event rather than on the route
	 * bounds.
	 */
	private static final float MAP_EVENT_MARKER_ZOOM_LEVEL = 15.5f;	
	protected GoogleMap map;
	/**
	 * Set once drawing completes, so later resumes do not redraw until a new summary is set.
	 */
	private boolean mapIsRendered;
	private boolean mapIsReady;
	private MyDriveTripSummary myDriveTripSummary;
	private List<LatLng> points;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		if (map == null) {
			map = this.getMap();
			if (map != null) map.setMyLocationEnabled(true);
		}

		// The listener removes itself on the first layout pass, so mapIsReady is set and renderMap
		// is tried only once from here.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						mapIsReady = true;
						// removeOnGlobalLayoutListener exists only from API 16; older devices need
						// the deprecated removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT < 16) {
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						else {
							view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						renderMap();
					}
				});

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		renderMap();
	}

	private void renderMap() {

		if (mapIsReady && !mapIsRendered) {

			// The activity is asked only when no summary was injected through
			// setDriveSaveTripSummary.
			if (myDriveTripSummary == null && getActivity() instanceof Interfaces.MapDataHelper) {
				Interfaces.MapDataHelper mapDataHelper = (Interfaces.MapDataHelper) getActivity();  
				myDriveTripSummary = mapDataHelper.getDriveSaveTripSummary(this);
			}

			// check that drivesave trip summary is not null - this should not occur
			if (myDriveTripSummary == null) {
				MyDriveLogger.Log("e", FRAGMENT_TAG, "renderMap", getActivity(), "driveSaveTripSummary is null");
				return;
			}

			// clear the map
			map.clear();

			// get the polyline - this is what we add to the map as the trip route
			PolylineOptions polyLineOptions = myDriveTripSummary.getPolyLineOptions();
			// get the trip route points - this gives us the start point plus points to create the map bounds
			if (polyLineOptions != null)
				points = polyLineOptions.getPoints();
			else
				points = null;

			// Returning here leaves mapIsRendered false, so a later call such as
			// setDriveSaveTripSummary can still draw; the map has already been cleared by this
			// point.
			if (points == null || points.isEmpty()) {
				MyDriveLogger.Log("e", FRAGMENT_TAG, "renderMap", getActivity(), "No points found to render map");
				return;
			}

			// build the map bounds from the route points
			LatLngBounds.Builder mapBoundsBuilder = new LatLngBounds.Builder();
			// The bounds take in every route point, so the fitted camera shows the whole trip;
			// newLatLngBounds needs a laid-out map, which the mapIsReady check provides.
			for (LatLng pointDetail : points) {
				mapBoundsBuilder.include(pointDetail);
			}
			LatLngBounds bounds = mapBoundsBuilder.build();

			// add the polyline - this is the trip route
			map.addPolyline(polyLineOptions);

			// add markers for event messages so we can see where they were recorded
			updateMapEventMarkers();

			Trip.Message selectedEventMessage = myDriveTripSummary.getUserSelectedEventMessage();

			// A selected event wins over the route: the camera zooms to that event at
			// MAP_EVENT_MARKER_ZOOM_LEVEL instead of fitting the bounds.
			if (selectedEventMessage != null)
				animateToLatLng(new LatLng(selectedEventMessage.getLatitude(), selectedEventMessage.getLongitude()));
			else
				animateToLatLngBounds(bounds);

			mapIsRendered = true;
		}
	}

	private void animateToLatLng(LatLng latLng) {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, MAP_EVENT_MARKER_ZOOM_LEVEL);
		map.animateCamera(update);
	}

	private void animateToLatLngBounds(LatLngBounds latLngBounds) {
		// The padding comes from a dimension resource in pixels, rounded to the int that
		// newLatLngBounds takes.
		int padding = Math.round(getResources().getDimension(R.dimen.mapBoundary));

		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
		map.animateCamera(update);
	}


	private void updateMapEventMarkers() {
		// The start marker goes on the first route point and the end marker on the last, so a
		// one-point route puts both in the same place.
		if (points != null && points.size() > 0) {

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(points.get(0));
			markerOptions.title(getString(R.string.mapStartIconText));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_mapicon));
			map.addMarker(markerOptions);

			markerOptions = new MarkerOptions();
			markerOptions.position(points.get(points.size() - 1));
			markerOptions.title(getString(R.string.mapEndIconText));
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop_mapicon));
			map.addMarker(markerOptions);
		}

		for (int count = 0; count < myDriveTripSummary.getEventMessageCount(); count++) {

			Trip.Message message = myDriveTripSummary.getEventMessageAtIndex(count);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(message.getLatitude(),message.getLongitude()));
			markerOptions.title(getString(message.getType().displayStringResourceId()));

			// Types not listed in the switch keep -1 and get the default marker icon.
			int symbolId = -1;

			switch (message.getType()) { //message type
			case ACCELERATION:
				symbolId = R.drawable.triangle_icon;
				break;
			case BRAKING:
				symbolId = R.drawable.circle_icon;
				break;
			case SPEED130KPH:
				// The mph icon is used only when the app is reachable and set to miles; otherwise,
				// including when getApp returns null, the kmph icon is shown.
				if (getApp()!=null && getApp().getDistanceUnit() == MyDriveApplication.DistanceUnit.MILES)
					symbolId = R.drawable.mph_icon;
				else
					symbolId = R.drawable.kmph_icon;
				break;
			}

			if (symbolId != -1)
				markerOptions.icon(BitmapDescriptorFactory.fromResource(symbolId));

			map.addMarker(markerOptions);
		}
	}

	private MyDriveApplication getApp() {
		return MyDriveApplication.getApp(getActivity());
	}

	public MyDriveTripSummary getDriveSaveTripSummary() {
		return myDriveTripSummary;
	}

	/**
	 * A new summary clears mapIsRendered, so the map is redrawn now if the fragment is resumed, or
	 * else on the next onResume; both still need mapIsReady.
	 */
	public void setDriveSaveTripSummary(MyDriveTripSummary myDriveTripSummary) {
		this.myDriveTripSummary = myDriveTripSummary;
		mapIsRendered = false;
		if (isResumed())
			renderMap();
	}

	@Override
	public String getTitle() {
		return getString(R.string.TripMap);
	}

}
