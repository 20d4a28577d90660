/*
 * Lists all trips from getTrips(), using each list position unchanged as item id and as SDK index.
 * It caches the position of the second trip with a positive score and recomputes it whenever
 * notifyDataSetChanged reloads the list. Trip status may be overridden only at positions after
 * that trip.
 */
package com.bralatix.apollo.trips;

import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.mydriveclasses.MyDriveTripProvider;
import com.bralatix.sdk.TripManager;
import com.bralatix.sdk.TripSummaryItem;

import java.util.ArrayList;

public class AllTripsProvider extends MyDriveTripProvider implements
Interfaces.TripListProvider {
	private ArrayList<TripSummaryItem> trips;
	private int indexOfSecondScoredTrip = -1;

	public AllTripsProvider(TripManager tripManager) {
		super(tripManager);
		this.trips = getTrips();
		indexOfSecondScoredTrip = getIndexOfScoredTrip(2);
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public TripSummaryItem getItem(int position) {
		return (position >= 0 && position < trips.size()) ? trips.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSdkIndex(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		this.trips = getTrips();
		indexOfSecondScoredTrip = getIndexOfScoredTrip(2);
	}

	/**
	 * Returns the position at which the count of trips scoring above zero reaches numeral. With
	 * scores 0, 3, 0, 4 and numeral 2, the result is 3; it is -1 if fewer trips are scored or
	 * trips is null.
	 */
	private int getIndexOfScoredTrip(int numeral) {
		int result = -1, index = 0, scoreCount = 0;
		if (trips != null) {
			for (TripSummaryItem trip : trips) {
				if (trip.getScore() > 0.0F) {
					++scoreCount;
				}
				if (scoreCount >= numeral) {
					result = index;
					break;
				}
				++index;
			}
		}
		return result;
	}

	@Override
	public boolean canOverrideTripStatusAtIndex(int index) {
		// With the second scored trip at 3, positions 4 and up return true; with -1, every
		// position returns false.
		return indexOfSecondScoredTrip != -1 && index > indexOfSecondScoredTrip;
	}
}
