/*
 * Copies score, start, distance, state and a duration out of a Trip when built; later changes to
 * the trip, such as new fixes while recording, need a new item.
 */
package com.bralatix.sdk;

import com.bralatix.drivekit.Trip;

/**
 * A snapshot of one trip for display.
 */
public class TripSummaryItem {
    /**
     * Kilometres per statute mile; toMiles divides by it, e.g. 4.45 km gives about 2.77 miles.
     */
    private static final float KM_PER_MILE = 1.609344f;

    private final float score;
    private final long startTime;
    private final float distanceInKilometers;
    private final long duration;
    private final Trip.State tripSubmitStatus;

    /**
     * @param now the clock, which ends the duration of a trip still being recorded
     */
    TripSummaryItem(Trip trip, long now) {
        score = trip.getScore();
        startTime = trip.getStartTime();
        distanceInKilometers = trip.getDistanceKm();
        // An end time of 0 or less counts as still running, e.g. start 1000 with now 6000 gives
        // 5000 ms; once the trip has ended, now is ignored.
        duration = (trip.getEndTime() > 0 ? trip.getEndTime() : now) - startTime;
        tripSubmitStatus = trip.getState();
    }

    /** 0..5, 0 when the trip has no score. */
    public float getScore() {
        return score;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getDistanceInKilometers() {
        return distanceInKilometers;
    }

    public float getDistanceInMiles() {
        return toMiles(distanceInKilometers);
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public Trip.State getTripSubmitStatus() {
        return tripSubmitStatus;
    }

    static float toMiles(float km) {
        // Also used by ScoreManager for the total distance.
        return km / KM_PER_MILE;
    }
}
