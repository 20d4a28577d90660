/*
 * Runs all server traffic and trip uploads on one daemon background thread, so tasks never overlap
 * and run in the order they were submitted. Each upload moves a trip to UPLOADING and then to
 * PROCESSED, back to ENDED, or to a discarded state. After each step the trip is saved through
 * DataAgent and TRIPS is reported. post adds the app token, sends the JSON and handles the
 * terminated answer for every caller. Listeners are called on whichever thread reports, usually
 * the helper's own.
 */
package com.bralatix.drivekit;

import android.content.Context;

import com.bralatix.telematics.data.DataAgent;
import com.bralatix.telematics.data.StaticConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The engine the managers share: talks to the server on one background thread, uploads ended
 * trips, stores the results through DataAgent and reports each change, by what it concerns, to
 * its listeners.
 */
public class TelematicsHelper {

    /** What a change concerns: each manager tells its observers of its own changes only. */
    public enum Change { CORE, TRIPS, SCORE, RECORDING }

    /** Told of each change to the stored user or trips, with what it concerns. */
    public interface Listener {
        void onTelematicsChanged(Change change);
    }

    /** A server answer: the HTTP code and the JSON body ({} when empty). */
    public static final class Response {
        public final int code;
        public final JSONObject json;

        Response(int code, JSONObject json) {
            this.code = code;
            this.json = json;
        }
    }

    private static TelematicsHelper instance;

    private final Context context;
    /**
     * Copy-on-write lets reportChange iterate while listeners are added from another thread, and
     * addIfAbsent keeps one entry per listener so none is told twice.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TelematicsHelper");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** One helper per application; trips left ENDED or UPLOADING are uploaded when it starts. */
    public static synchronized TelematicsHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A call with a different application context replaces the helper, and each new helper
        // immediately queues an upload pass over pending trips.
        if (instance == null || instance.context != applicationContext) {
            instance = new TelematicsHelper(applicationContext);
            instance.uploadPendingTrips();
        }
        return instance;
    }

    private TelematicsHelper(Context context) {
        this.context = context;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void reportChange(Change... changes) {
        // Every listener hears the first change before any hears the second; reportChange(TRIPS,
        // SCORE) sends TRIPS to all listeners, then SCORE.
        for (Change change : changes) {
            for (Listener listener : listeners) {
                listener.onTelematicsChanged(change);
            }
        }
    }

    /** Runs the task on the helper's background thread. */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Uploads, in turn, every stored trip that is ENDED or UPLOADING. */
    public void uploadPendingTrips() {
        execute(new Runnable() {
            @Override
            public void run() {
                for (Trip trip : DataAgent.getInstance().getTrips()) {
                    // UPLOADING is included because a trip left in that state never got an answer
                    // recorded, for example when the process stopped during the request.
                    if (trip.getState() == Trip.State.ENDED || trip.getState() == Trip.State.UPLOADING) {
                        upload(trip);
                    }
                }
            }
        });
    }

    private void upload(Trip trip) {
        DataAgent dataAgent = DataAgent.getInstance();
        // The UPLOADING state is saved and reported before the network call, so the store never
        // shows a trip in flight as merely ENDED.
        trip.setState(Trip.State.UPLOADING);
        dataAgent.save();
        reportChange(Change.TRIPS);
        try {
            JSONObject body = trip.toJson();
            // Events are left out of the request because the server finds them and returns them in
            // its answer.
            body.remove("events");
            body.put("subscriptionId", dataAgent.getUserProfile().getSubscriptionId());
            Response response = post("/trips", body);
            // No answer (a timeout, an IO failure or an unreadable body) returns the trip to
            // ENDED, so the next uploadPendingTrips pass tries it again.
            if (response == null) {
                trip.setState(Trip.State.ENDED);
            } else if (response.code == 200) {
                // UPLOADED is first saved and reported on its own. setResult then moves the trip
                // straight on to PROCESSED, and the server's profile replaces the stored one, even
                // when that key is absent and optJSONObject gives null.
                trip.setState(Trip.State.UPLOADED);
                dataAgent.save();
                reportChange(Change.TRIPS);
                trip.setResult((float) response.json.optDouble("score", 0), (float) response.json.optDouble("distanceKm", 0),
                        Trip.eventsFromJson(response.json.optJSONArray("events")));
                dataAgent.getUserProfile().setProfile(response.json.optJSONObject("profile"));
            } else {
                // Any other code discards the trip for good: a code of 500 or above, such as 503,
                // gives DISCARDED_SERVER_ERROR, while 400, 410 or 302 give
                // DISCARDED_SERVER_REJECTED.
                trip.setState(response.code >= 500 ? Trip.State.DISCARDED_SERVER_ERROR : Trip.State.DISCARDED_SERVER_REJECTED);
            }
        } catch (JSONException e) {
            trip.setState(Trip.State.ENDED);
        }
        dataAgent.save();
        reportChange(Change.TRIPS);
        // SCORE is reported only after a successful answer, because that is the only path that
        // reaches PROCESSED.
        if (trip.getState() == Trip.State.PROCESSED) {
            reportChange(Change.SCORE);
        }
    }

    /**
     * Posts the JSON body, with the app token, to the server. A 410 answer marks the user
     * terminated. Returns null when the server gives no answer.
     */
    public Response post(String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // The token is put into the caller's own object, so the body passed in is changed.
            body.put("appToken", StaticConfig.getAppToken());
            connection = (HttpURLConnection) new URL(StaticConfig.getServerUrl() + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream for error codes, so codes of 400 and
            // above are read from the error stream instead.
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code == 410) {
                DataAgent.getInstance().getUserProfile().setTerminated(true);
                DataAgent.getInstance().save();
                reportChange(Change.CORE);
            }
            // An empty or blank body becomes {}, so callers can use the opt methods on json
            // without a null check; a body that is not JSON throws, and post returns null.
            return new Response(code, text.trim().isEmpty() ? new JSONObject() : new JSONObject(text));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            // in.read returns -1 at the end of the stream, which ends the loop; a null stream
            // gives an empty string.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
