/*
 * Holds one trip's summary for display: score, distances, duration, start time, submit state,
 * route polyline and event messages, plus its index and the message the user picked. populateFrom
 * fills it from a TripSummaryItem, and matches pairs it with one by start time. writeToParcel and
 * the parcel constructor must use the same field order; copy relies on that round trip to build an
 * independent copy.
 */
package com.bralatix.apollo.mydriveclasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.PolylineOptions;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.TripSummaryItem;

import java.util.ArrayList;

public class MyDriveTripSummary implements Parcelable {
    private boolean validTrip;
    private Trip.State tripState;
    private float score;
    private float distanceInKilometers;
    private float distanceInMiles;
    private long duration;
    private long startTime;
    private PolylineOptions polyLineOptions;
    private ArrayList<Trip.Message> eventMessages;
    private int tripIndex;
    private int tripNumberForDisplay;
    /**
     * -1 means no message is selected; getEventMessageAtIndex turns it into null.
     */
    private int userSelectedEventMessage = -1;

    public MyDriveTripSummary() {
    }

    public MyDriveTripSummary(Parcel in) {
        // The flags say whether the trip is valid and whether the state and polyline were written;
        // those two fields are present only when their flag is set.
        boolean[] tripFlags = new boolean[3];
        in.readBooleanArray(tripFlags);
        validTrip = tripFlags[0];
        if ( tripFlags[1] ) {
            // The state travels as its ordinal, so the enum order must be the same when it is
            // written and read.
            tripState = Trip.State.values()[in.readInt()];
        }
        if ( tripFlags[2] ) {
            try {
                // Matches writeParcelable in writeToParcel, which also writes the class name
                polyLineOptions = in.readParcelable(PolylineOptions.class.getClassLoader());
            } catch( Exception e ) {
                // The map is then reported as unavailable through isMapAvailable.
                MyDriveLogger.Log("e", TAG, "Constructor (parcel)", null, e);
                polyLineOptions = null;
            }
        }

        // This fixed block must follow writeToParcel exactly: trip index, display number,
        // selection, score, miles, kilometres, duration, start time.
        this.tripIndex = in.readInt();
        this.tripNumberForDisplay = in.readInt();
        this.userSelectedEventMessage = in.readInt();
        this.score = in.readFloat();
        this.distanceInMiles = in.readFloat();
        this.distanceInKilometers = in.readFloat();
        this.duration = in.readLong();
        this.startTime = in.readLong();
        // Java evaluates the constructor's arguments left to right, so each message is read in
        // written order: time, type string, longitude, latitude.
        int count = in.readInt();
        for ( int i = 0; i < count; i++ ) {
            this.addEventMessage(new Trip.Message(in.readLong(), in.readString(), in.readDouble(), in.readDouble()));
        }
    }

    public MyDriveTripSummary copy() {
        // A bundle hands back the same instance until it is parceled, so the copy is read back
        // from a parcel.
        Parcel parcel = Parcel.obtain();
        // Flags of 0 ask for no special writing behaviour.
        writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first written value.
        parcel.setDataPosition(0);
        MyDriveTripSummary copy = CREATOR.createFromParcel(parcel);
        // The copy holds no reference to the parcel, so it can go back to the pool.
        parcel.recycle();
        return copy;
    }

    public static final Creator<MyDriveTripSummary> CREATOR = new
            Creator<MyDriveTripSummary>() {
                public MyDriveTripSummary createFromParcel(Parcel in) {
                    return new MyDriveTripSummary(in);
                }

                public MyDriveTripSummary[] newArray(int size) {
                    return new MyDriveTripSummary[size];
                }
            };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeBooleanArray stores the length before the values, which readBooleanArray checks
        // against the three-slot array.
        dest.writeBooleanArray(new boolean[] { validTrip, tripState != null, polyLineOptions != null });

        if ( tripState != null ) {
            dest.writeInt(tripState.ordinal());
        }
        if ( polyLineOptions != null ) {
            dest.writeParcelable(polyLineOptions, flags);
        }

        dest.writeInt(tripIndex);
        dest.writeInt(tripNumberForDisplay);
        dest.writeInt(userSelectedEventMessage);
        dest.writeFloat(score);
        dest.writeFloat(distanceInMiles);
        dest.writeFloat(distanceInKilometers);
        dest.writeLong(duration);
        dest.writeLong(startTime);
        // A null list and an empty one are both written as 0; reading either back calls
        // addEventMessage no times and leaves the list null.
        dest.writeInt( eventMessages != null ? eventMessages.size() : 0 );
        if ( eventMessages != null && eventMessages.size() > 0 ) {
            for ( Trip.Message message : eventMessages ) {
                dest.writeLong(message.getTimeMillis());
                // The type is stored as its type string, which the parcel constructor passes back
                // into Trip.Message.
                dest.writeString(message.getType().typeString());
                dest.writeDouble(message.getLongitude());
                dest.writeDouble(message.getLatitude());
            }
        }
    }

    /* Methods for Setting / Getting Information */

    public boolean matches(TripSummaryItem tsi) {
        // Trips match on start time alone; a NullPointerException from the item's getter is logged
        // and counts as no match.
        boolean match = false;

        if ( tsi != null ) {
            try {
                match = (this.startTime == tsi.getStartTime());
            } catch( NullPointerException npe ) {
                MyDriveLogger.Log("e", TAG, "matches", null, npe);
            }
        }

        return match;
    }

    /**
     * Copies six values and leaves the valid flag, polyline, messages and indexes untouched; a
     * null item is ignored.
     */
    public void populateFrom(TripSummaryItem tsi) {
        if ( tsi != null ) {
            this.score = tsi.getScore();
            this.startTime = tsi.getStartTime();
            this.distanceInKilometers = tsi.getDistanceInKilometers();
            this.distanceInMiles = tsi.getDistanceInMiles();
            this.duration = tsi.getDuration();
            this.tripState = tsi.getTripSubmitStatus();
        }
    }

    public ArrayList<Trip.Message> getEventMessages() {
        return eventMessages;
    }

    public void setEventMessages(ArrayList<Trip.Message> eventMessages) {
        this.eventMessages = eventMessages;
    }

    public void addEventMessage(Trip.Message message) {
        // The list is created lazily, and clearEventMessages sets it back to null.
        if (this.eventMessages == null) {
            this.eventMessages = new ArrayList<Trip.Message>();
        }
        this.eventMessages.add(message);
    }

    public PolylineOptions getPolyLineOptions() {
        return polyLineOptions;
    }

    public void setPolyLineOptions(PolylineOptions polyLineOptions) {
        this.polyLineOptions = polyLineOptions;
    }

    public boolean isValidTrip() {
        return validTrip;
    }

    public void setValidTrip(boolean validTrip) {
        this.validTrip = validTrip;
    }

    public boolean isTripValid() {
        // Worked from score and duration, not from the validTrip flag; for example score 0 with
        // duration 600 gives false.
        return score > 0 && duration > 0;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getDistanceInKilometers() {
        return distanceInKilometers;
    }

    public void setDistanceInKilometers(float distanceInKilometers) {
        this.distanceInKilometers = distanceInKilometers;
    }

    public float getDistanceInMiles() {
        return distanceInMiles;
    }

    public void setDistanceInMiles(float distanceInMiles) {
        this.distanceInMiles = distanceInMiles;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Trip.State getTripState() {
        return tripState;
    }

    public void setTripState(Trip.State tripState) {
        this.tripState = tripState;
    }

    public int getEventMessageCount() {
        return eventMessages == null ? 0 : eventMessages.size();
    }

    public void clearEventMessages() {
        eventMessages = null;
    }

    public Trip.Message getEventMessageAtIndex(int i) {
        // An index of -1, one past the end, or a null list all give null.
        return eventMessages != null && i >= 0 && i < eventMessages.size() ? eventMessages.get(i) : null;
    }

    public int getTripIndex() {
        return tripIndex;
    }

    public void setTripIndex(int tripIndex) {
        this.tripIndex = tripIndex;
    }

    public boolean isMapAvailable() {
        return polyLineOptions != null;
    }

    public int getUserSelectedEventMessageIndex() {
        return userSelectedEventMessage;
    }

    public void setUserSelectedEventMessageIndex(int userSelectedEventMessage) {
        this.userSelectedEventMessage = userSelectedEventMessage;
    }

    public Trip.Message getUserSelectedEventMessage() {
        // The index survives clearEventMessages, but the lookup then returns null because the list
        // is gone.
        return getEventMessageAtIndex(getUserSelectedEventMessageIndex());
    }

    public int getTripNumberForDisplay() {
        return tripNumberForDisplay;
    }

    public void setTripNumberForDisplay(int tripNumberForDisplay) {
        this.tripNumberForDisplay = tripNumberForDisplay;
    }

    public static final String TAG = "DriveSaveTripSummary";

}
