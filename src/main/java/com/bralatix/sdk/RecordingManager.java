/*
 * Runs the life of one recorded trip. startRecording creates a Trip, stores it at the head of
 * DataAgent's list and asks SystemAccess for every GPS fix. The listener appends each fix with its
 * distance from the previous one. stopRecording stops the fixes, stamps the end, picks the final
 * state by distance, saves, and asks the helper to upload. Every step reports a RECORDING change,
 * and the steps that alter the stored list also report TRIPS. A failure is parked for the UI to
 * fetch once through getAndClearRecordingErrorCode.
 */
package com.bralatix.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.bralatix.drivekit.TelematicsHelper;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.internal.SystemAccess;
import com.bralatix.telematics.data.DataAgent;

/**
 * Records a trip from GPS between startRecording and stopRecording.
 */
public class RecordingManager extends ObservableManager {
    /** Shorter trips are not uploaded (error 301). */
    private static final float MIN_TRIP_KM = 0.5f;

    private final Context context;
    private final SystemAccess systemAccess;
    /**
     * Non-null exactly while recording; it is the same object DataAgent holds in its list, so
     * changes made here show in the stored trip.
     */
    private Trip currentTrip;
    /**
     * The previous fix of the current trip; reset at each start so a new trip's first leg is not
     * measured from the old trip's last fix.
     */
    private Location lastLocation;
    /**
     * Set by a failed start or a too-short stop and kept until read; a later error overwrites an
     * unread one.
     */
    private GeneralError recordingError;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A fix delivered after stopRecording cleared the trip is ignored.
            if (currentTrip == null) {
                return;
            }
            // Leg length in km: 0 for the first fix, else the straight-line distance from the
            // previous fix, e.g. fixes 0.01° of latitude apart give about 1.11 km.
            float km = lastLocation == null ? 0 : lastLocation.distanceTo(location) / 1000f;
            lastLocation = location;
            currentTrip.addPoint(new Trip.Point(location.getTime(), location.getLatitude(),
                    location.getLongitude(), location.getSpeed()), km);
            // Reported per fix so observers can refresh the live distance.
            telematicsHelper.reportChange(TelematicsHelper.Change.RECORDING);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    RecordingManager(Context context, TelematicsHelper telematicsHelper, SystemAccess systemAccess) {
        super(telematicsHelper, TelematicsHelper.Change.RECORDING);
        this.context = context;
        this.systemAccess = systemAccess;
    }

    /**
     * Starts a new trip that takes every GPS fix, with an ongoing notification. With the GPS
     * provider off nothing starts and the error is 302.
     */
    public void startRecording() {
        // A second start while recording does nothing, so no second trip or GPS listener is
        // created.
        if (currentTrip != null) {
            return;
        }
        // Checked before anything is created, so with GPS off no trip is stored and isRecording
        // stays false; the RECORDING report lets observers fetch error 302.
        if (!systemAccess.isGpsEnabled(context)) {
            recordingError = new GeneralError(302);
            telematicsHelper.reportChange(TelematicsHelper.Change.RECORDING);
        } else {
            // The start time comes from the same SystemAccess clock that TripSummaryItem uses for
            // the live duration.
            currentTrip = new Trip(systemAccess.currentTimeMillis());
            lastLocation = null;
            // Stored and saved at once, so the trip is index 0 of the trip list while it is still
            // being recorded.
            DataAgent.getInstance().addTrip(currentTrip);
            // Fixes are delivered on the main looper, as SystemAccess registers them.
            systemAccess.requestGpsUpdates(context, locationListener);
            systemAccess.showRecordingNotification(context);
            telematicsHelper.reportChange(TelematicsHelper.Change.RECORDING, TelematicsHelper.Change.TRIPS);
        }
    }

    /**
     * Ends the trip: under 0.5 km it is kept as DISCARDED_CLIENT_ERROR with error 301, else it is
     * ENDED and uploaded.
     */
    public void stopRecording() {
        // Stopping when not recording does nothing and reports no change.
        if (currentTrip == null) {
            return;
        }
        // Updates stop before the trip is measured, so the distance tested below is final.
        systemAccess.removeGpsUpdates(context, locationListener);
        systemAccess.cancelRecordingNotification(context);
        Trip trip = currentTrip;
        // Cleared before the state is decided, so isRecording is already false and any late fix is
        // dropped by the listener.
        currentTrip = null;
        trip.setEndTime(systemAccess.currentTimeMillis());
        // Example: two fixes 0.001° of latitude apart add about 0.11 km, below 0.5, so the trip is
        // kept but marked DISCARDED_CLIENT_ERROR and error 301 is set.
        if (trip.getDistanceKm() < MIN_TRIP_KM) {
            trip.setState(Trip.State.DISCARDED_CLIENT_ERROR);
            recordingError = new GeneralError(301);
        } else {
            trip.setState(Trip.State.ENDED);
        }
        // Persists the end time and state, which were set on the instance DataAgent stores, not on
        // a copy.
        DataAgent.getInstance().save();
        telematicsHelper.uploadPendingTrips();
        telematicsHelper.reportChange(TelematicsHelper.Change.RECORDING, TelematicsHelper.Change.TRIPS);
    }

    public boolean isRecording() {
        return currentTrip != null;
    }

    /** The trip being recorded, or null. */
    public TripSummaryItem getCurrentTrip() {
        // Read once into a local so the null check and the snapshot see the same trip; the clock
        // passed in ends the duration of a trip with no end time.
        Trip trip = currentTrip;
        return trip == null ? null : new TripSummaryItem(trip, systemAccess.currentTimeMillis());
    }

    /**
     * Returns the pending error, or null, and clears it, so each error is handed out once.
     */
    public GeneralError getAndClearRecordingErrorCode() {
        GeneralError error = recordingError;
        recordingError = null;
        return error;
    }
}
