/*
 * Holds one trip as recorded on the device and as later scored by the server. Points and distance
 * build up through addPoint while recording. The helper then uploads toJson without its events,
 * and on success setResult stores the server's score, distance and events and marks the trip
 * PROCESSED. toJson and fromJson define the stored form, so the two must use the same keys. state
 * is volatile because several threads read and set it without a lock.
 */
package com.bralatix.drivekit;

import com.bralatix.apollo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored trip: its GPS points, state, and the server's score, distance and events.
 */
public class Trip {

    /** The ordinal travels in parcels: keep this order. */
    public enum State {
        CREATED, STARTED, ENDED, UPLOADING, UPLOADED, PROCESSED,
        DISCARDED_CLIENT_ERROR, DISCARDED_SERVER_REJECTED, DISCARDED_SERVER_ERROR
    }

    public enum MessageType {
        ACCELERATION("acceleration", R.string.event_acceleration),
        BRAKING("braking", R.string.event_braking),
        SPEED130KPH("speed130kph", R.string.event_speed130kph);

        private final String typeString;
        private final int displayStringResourceId;

        MessageType(String typeString, int displayStringResourceId) {
            this.typeString = typeString;
            this.displayStringResourceId = displayStringResourceId;
        }

        /** The word the server uses for this event. */
        public String typeString() {
            return typeString;
        }

        public int displayStringResourceId() {
            return displayStringResourceId;
        }

        /**
         * Returns null for a word not listed here, so a Message built from an unknown type has a
         * null type.
         */
        static MessageType fromString(String typeString) {
            for (MessageType type : values()) {
                if (type.typeString.equals(typeString)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** An event the server found on the trip. */
    public static class Message {
        private final long timeMillis;
        private final MessageType type;
        private final double longitude;
        private final double latitude;

        public Message(long timeMillis, String type, double longitude, double latitude) {
            this.timeMillis = timeMillis;
            // The server's word is converted once, here. The constructor takes longitude before
            // latitude, while toJson writes lat before lon.
            this.type = MessageType.fromString(type);
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public long getTimeMillis() {
            return timeMillis;
        }

        public MessageType getType() {
            return type;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("time", timeMillis).put("type", type.typeString())
                    .put("lat", latitude).put("lon", longitude);
        }

        static Message fromJson(JSONObject json) {
            // Missing keys read as 0 for the time and NaN for the coordinates, and a missing type
            // matches no MessageType, so the type becomes null.
            return new Message(json.optLong("time"), json.optString("type"), json.optDouble("lon"), json.optDouble("lat"));
        }
    }

    /** A GPS fix: time in ms, degrees, speed in m/s. */
    public static class Point {
        public final long time;
        public final double latitude;
        public final double longitude;
        public final float speed;

        public Point(long time, double latitude, double longitude, float speed) {
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
            this.speed = speed;
        }
    }

    private final long startTime;
    private long endTime;
    private volatile State state = State.STARTED;
    private float score;
    private float distanceKm;
    private final List<Point> points = new ArrayList<>();
    private List<Message> events = new ArrayList<>();

    public Trip(long startTime) {
        this.startTime = startTime;
    }

    public synchronized void addPoint(Point point, float km) {
        points.add(point);
        // distanceKm is the running sum of the kilometres passed in; for example, points adding
        // 0.2 and 0.35 km give 0.55 km. setResult later overwrites it with the server's figure.
        distanceKm += km;
    }

    public synchronized List<Point> getPoints() {
        // A copy is returned so callers can iterate while recording keeps adding points.
        return new ArrayList<>(points);
    }

    /** Takes the server's result: the trip becomes PROCESSED. */
    public synchronized void setResult(float score, float distanceKm, List<Message> events) {
        // The server's distance replaces the accumulated one rather than being added to it.
        this.score = score;
        this.distanceKm = distanceKm;
        this.events = events;
        state = State.PROCESSED;
    }

    public synchronized List<Message> getEvents() {
        // Returns the stored list itself, not a copy.
        return events;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public float getScore() {
        return score;
    }

    public float getDistanceKm() {
        return distanceKm;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONArray pointArray = new JSONArray();
        for (Point point : points) {
            pointArray.put(new JSONObject().put("time", point.time).put("lat", point.latitude)
                    .put("lon", point.longitude).put("speed", point.speed));
        }
        JSONArray eventArray = new JSONArray();
        for (Message event : events) {
            eventArray.put(event.toJson());
        }
        // The state is written by name, not by ordinal, so the stored form does not depend on the
        // enum's order.
        return new JSONObject().put("startTime", startTime).put("endTime", endTime).put("state", state.name())
                .put("score", score).put("distanceKm", distanceKm).put("points", pointArray).put("events", eventArray);
    }

    public static Trip fromJson(JSONObject json) {
        Trip trip = new Trip(json.optLong("startTime"));
        trip.endTime = json.optLong("endTime");
        // A missing state falls back to STARTED; a name that is not in the enum makes valueOf
        // throw IllegalArgumentException.
        trip.state = State.valueOf(json.optString("state", State.STARTED.name()));
        trip.score = (float) json.optDouble("score", 0);
        trip.distanceKm = (float) json.optDouble("distanceKm", 0);
        JSONArray pointArray = json.optJSONArray("points");
        // A missing points array leaves the list empty; missing numbers read as 0 for the time and
        // NaN for the other fields.
        for (int i = 0; pointArray != null && i < pointArray.length(); i++) {
            JSONObject point = pointArray.optJSONObject(i);
            trip.points.add(new Point(point.optLong("time"), point.optDouble("lat"), point.optDouble("lon"),
                    (float) point.optDouble("speed")));
        }
        // Events are read with the same parser as the server's answer, since the store writes them
        // in the same shape.
        trip.events = eventsFromJson(json.optJSONArray("events"));
        return trip;
    }

    /** Events as the server and the store write them: [{time, type, lat, lon}]. */
    public static List<Message> eventsFromJson(JSONArray eventArray) {
        List<Message> events = new ArrayList<>();
        // A null array, such as optJSONArray returns for a missing key, yields an empty list
        // rather than null.
        for (int i = 0; eventArray != null && i < eventArray.length(); i++) {
            events.add(Message.fromJson(eventArray.optJSONObject(i)));
        }
        return events;
    }
}
