/*
 * Keeps the one in-memory copy of the user profile and the trip list, loaded from
 * SharedPreferences when init runs and written back whole by save. New trips are inserted at 0,
 * which keeps the list newest first. getTrips returns a new list holding the same Trip objects, so
 * callers can change a trip and persist it with save, but cannot reorder the store. The list
 * methods are synchronized on the instance.
 */
package com.bralatix.telematics.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralatix.drivekit.Trip;
import com.bralatix.drivekit.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored user profile and trips (newest first), kept as JSON in the app's private storage.
 */
public class DataAgent {
    private static final String PREFS_NAME = "telematics_data";
    /**
     * Null until init runs; a second init replaces it with a freshly loaded instance.
     */
    private static DataAgent instance;

    private final SharedPreferences prefs;
    private final UserProfile userProfile;
    private final List<Trip> trips = new ArrayList<>();

    /** Loads the stored profile (the given one when none is stored) and trips. */
    public static synchronized void init(Context context, UserProfile defaultProfile) {
        instance = new DataAgent(context, defaultProfile);
    }

    public static synchronized DataAgent getInstance() {
        return instance;
    }

    private DataAgent(Context context, UserProfile defaultProfile) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        UserProfile stored = defaultProfile;
        try {
            String user = prefs.getString("user", null);
            if (user != null) {
                // A stored profile replaces the default; if it fails to parse, the default is
                // kept.
                stored = UserProfile.fromJson(new JSONObject(user));
            }
            // A missing "trips" key parses as an empty array.
            JSONArray tripArray = new JSONArray(prefs.getString("trips", "[]"));
            for (int i = 0; i < tripArray.length(); i++) {
                trips.add(Trip.fromJson(tripArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Any parse error drops all trips, even those read before it, while a profile already
            // parsed is kept.
            trips.clear();
        }
        userProfile = stored;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /** A copy of the trips, newest first. */
    public synchronized List<Trip> getTrips() {
        // A shallow copy: the list is new but its Trip objects are shared with the store.
        return new ArrayList<>(trips);
    }

    public synchronized void addTrip(Trip trip) {
        // Index 0 is always the newest trip, and every add is written out at once.
        trips.add(0, trip);
        save();
    }

    public synchronized void clearTrips() {
        trips.clear();
        save();
    }

    public synchronized void save() {
        try {
            JSONArray tripArray = new JSONArray();
            for (Trip trip : trips) {
                tripArray.put(trip.toJson());
            }
            // Both keys are rewritten each time; apply() updates the preferences in memory at once
            // and writes to disk in the background.
            prefs.edit().putString("user", userProfile.toJson().toString()).putString("trips", tripArray.toString()).apply();
        } catch (JSONException e) {
            // A trip or profile that cannot become JSON fails the save with an exception, and
            // nothing is written.
            throw new IllegalStateException(e);
        }
    }
}
