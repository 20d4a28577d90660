/*
 * Reads every trip the TripManager reports into a list for subclasses to use. getTrips asks for
 * the count, then fetches each index in turn.
 */
package com.bralatix.apollo.mydriveclasses;

import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.sdk.TripManager;
import com.bralatix.sdk.TripSummaryItem;

import java.util.ArrayList;

public abstract class MyDriveTripProvider {
    private TripManager tripManager;

    public MyDriveTripProvider(TripManager tripManager) {
        this.tripManager = tripManager;
    }

    protected ArrayList<TripSummaryItem> getTrips() {
        int numberOfTrips = tripManager.getNumberOfTrips();
        ArrayList<TripSummaryItem> items = new ArrayList<>(numberOfTrips);
        for (int i = 0; i < numberOfTrips; i++) {
            try {
                items.add(tripManager.getSingleTrip(i));
            } catch( ArrayIndexOutOfBoundsException ioe ) {
                MyDriveLogger.Log("e", TAG, "getTrips", null, ioe);
            }
        }
        return items;
    }

    public static final String TAG = "DriveSaveTripProvider";

}
