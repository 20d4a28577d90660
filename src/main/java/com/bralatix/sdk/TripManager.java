/*
 * Presents DataAgent's trip list by index and keeps one selected trip for the detail screens,
 * which show its route polyline and event messages. Each call reads a fresh copy of the list, so
 * an index refers to the list at that moment. Starting a recording inserts at index 0 and shifts
 * every other trip down by one. The selection holds the Trip object, not its index, so it still
 * names the same trip after such a shift.
 */
package com.bralatix.sdk;

import android.content.Context;

import com.bralatix.drivekit.TelematicsHelper;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.internal.SystemAccess;
import com.bralatix.telematics.data.DataAgent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * The stored trips, newest first (index 0 is the newest), and the trip selected for detail.
 */
public class TripManager extends ObservableManager {
    private final SystemAccess systemAccess;
    /**
     * Null when nothing is selected, after an out-of-range selection, or after clearAllData.
     */
    private Trip selectedTrip;

    TripManager(Context context, TelematicsHelper telematicsHelper, SystemAccess systemAccess) {
        super(telematicsHelper, TelematicsHelper.Change.TRIPS);
        this.systemAccess = systemAccess;
    }

    public int getNumberOfTrips() {
        return DataAgent.getInstance().getTrips().size();
    }

    /**
     * @throws ArrayIndexOutOfBoundsException for an index out of range
     */
    public TripSummaryItem getSingleTrip(int index) {
        List<Trip> trips = DataAgent.getInstance().getTrips();
        // Checked here so an out-of-range index raises ArrayIndexOutOfBoundsException rather than
        // the list's own exception; on an empty list every index throws.
        if (index < 0 || index >= trips.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return new TripSummaryItem(trips.get(index), systemAccess.currentTimeMillis());
    }

    /** Selects the trip at the index; false, and no trip selected, when out of range. */
    public boolean setSelectedTrip(int index) {
        List<Trip> trips = DataAgent.getInstance().getTrips();
        // An out-of-range index also clears any earlier selection.
        selectedTrip = index >= 0 && index < trips.size() ? trips.get(index) : null;
        return selectedTrip != null;
    }

    public TripSummaryItem getSelectedTrip() {
        return selectedTrip == null ? null : new TripSummaryItem(selectedTrip, systemAccess.currentTimeMillis());
    }

    public boolean isMapRouteAvailable() {
        // A selected trip with no recorded fixes, such as one stopped before its first fix, has no
        // route.
        return selectedTrip != null && !selectedTrip.getPoints().isEmpty();
    }

    /** The selected trip's GPS points in order. */
    public PolylineOptions getMapRoute() {
        // Needs a selected trip, since selectedTrip is used unchecked; call isMapRouteAvailable
        // first.
        PolylineOptions route = new PolylineOptions();
        for (Trip.Point point : selectedTrip.getPoints()) {
            route.add(new LatLng(point.latitude, point.longitude));
        }
        return route;
    }

    public int getNumberOfEventMessages() {
        return selectedTrip == null ? 0 : selectedTrip.getEvents().size();
    }

    /**
     * @throws IndexOutOfBoundsException for an index out of range
     */
    public Trip.Message getEventMessage(int index) {
        if (selectedTrip == null) {
            throw new IndexOutOfBoundsException("no trip selected");
        }
        // An index outside the events list throws IndexOutOfBoundsException from List.get.
        return selectedTrip.getEvents().get(index);
    }

    public void clearAllData() {
        // The selection is dropped too, so no detail screen keeps a deleted trip.
        selectedTrip = null;
        DataAgent.getInstance().clearTrips();
        telematicsHelper.reportChange(TelematicsHelper.Change.TRIPS);
    }
}
