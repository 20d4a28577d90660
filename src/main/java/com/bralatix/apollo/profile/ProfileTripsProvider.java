/*
 * Builds the profile's trip list from the trip manager's trips, keeping only trips in the
 * PROCESSED state that have either a positive distance in miles or a positive score. filterTrips
 * runs in the constructor and on every notifyDataSetChanged. It pairs each kept trip with its
 * index in the unfiltered list, so list positions refer to the filtered list while getSdkIndex
 * converts a position back to the original index.
 */
package com.bralatix.apollo.profile;

import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.mydriveclasses.MyDriveTripProvider;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.TripManager;
import com.bralatix.sdk.TripSummaryItem;

import java.util.ArrayList;

/**
 * Trips provider for the profile fragment.
 */
public class ProfileTripsProvider extends MyDriveTripProvider implements Interfaces.TripListProvider {

    /**
     * Holds the last unfiltered list returned by getTrips.
     */
    private ArrayList<TripSummaryItem> tripsFromSdk;

    private ArrayList<FilteredTripItem> filteredTrips;


    public ProfileTripsProvider(TripManager tripManager) {
        super(tripManager);
        filterTrips();
    }

    @Override
    public int getCount() {
        // Counts only trips that passed the filter.
        return filteredTrips.size();
    }

    @Override
    public TripSummaryItem getItem(int position) {
        if (position < 0 || position >= filteredTrips.size()) {
            return null;
        }

        return filteredTrips.get(position).getTripSummaryItem();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * For trips [A processed, B pending, C processed], the filtered list is A (index 0) and C
     * (index 2), so getSdkIndex(1) returns 2. A position outside the filtered list returns -1.
     */
    @Override
    public int getSdkIndex(int position) {
        return position >= 0 && position < filteredTrips.size() ? filteredTrips.get(position).getSdkTripIndex() : -1;
    }

    @Override
    public boolean canOverrideTripStatusAtIndex(int tripIndex) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        filterTrips();
    }


    private boolean tripSummaryItemPassesFilter(TripSummaryItem tripSummaryItem){
        // Null entries are skipped. A processed trip with zero miles and a zero score is skipped
        // as well.
        return tripSummaryItem != null && tripSummaryItem.getTripSubmitStatus() == Trip.State.PROCESSED &&
                (tripSummaryItem.getDistanceInMiles() > 0 || tripSummaryItem.getScore() > 0);
    }

    private void filterTrips() {
        tripsFromSdk = getTrips();

        // The new list is built in a local variable, so the field switches from the old list to
        // the complete new one in a single assignment.
        ArrayList<FilteredTripItem> workingFilteredTrips = new ArrayList<>(tripsFromSdk.size());

        int sdkTripIndex = 0;
        for (TripSummaryItem tripSummaryItem : tripsFromSdk) {
            if(tripSummaryItemPassesFilter(tripSummaryItem)){
                workingFilteredTrips.add(new FilteredTripItem(tripSummaryItem, sdkTripIndex));
            }
            // The index counts every trip, including null ones and ones that were filtered out, so
            // it matches the position in the unfiltered list.
            sdkTripIndex++;
        }
        filteredTrips = workingFilteredTrips;

    }


    /**
     * Returns a new list on each call, holding the kept summaries in filtered order.
     */
    public ArrayList<TripSummaryItem> getFilteredTrips(){
        ArrayList<TripSummaryItem> result = new ArrayList<>(getCount());
        for(FilteredTripItem filteredTripItem : filteredTrips){
            result.add(filteredTripItem.getTripSummaryItem());
        }
        return result;
    }

    private class FilteredTripItem{
        private TripSummaryItem tripSummaryItem;
        private int sdkTripIndex;

        public FilteredTripItem(TripSummaryItem tripSummaryItem, int sdkTripIndex) {
            this.tripSummaryItem = tripSummaryItem;
            this.sdkTripIndex = sdkTripIndex;
        }

        public TripSummaryItem getTripSummaryItem() {
            return tripSummaryItem;
        }

        public int getSdkTripIndex() {
            return sdkTripIndex;
        }
    }
}
