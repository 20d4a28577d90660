/*
 * Runs the SDK end to end through core as the application sets it up. register signs up against
 * the local HTTP server field, drive feeds a route and waits for upload and scoring, and feed only
 * supplies locations. Error codes are read with getAndClear methods, which return a code once and
 * then null. Tests that need another server answer point the SDK at a new address through the
 * telematics.server system property.
 */
package com.bralatix.apollo;

import android.location.LocationManager;

import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.CoreManager;
import com.bralatix.sdk.RecordingManager;
import com.bralatix.sdk.ScoreManager;
import com.bralatix.sdk.TripManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK through TelematicsCore as the application sets it up, against the server stand-in. */
public class SdkTest extends AppHarness {

    @Test
    public void registrationAuthenticatesAndRefusesTheSameEmailTwice() throws Exception {
        // A second registration with the same email records 201, and reading it clears it, so the
        // next read is null.
        CoreManager coreManager = register("ann@example.com");
        assertFalse(coreManager.getSubscriptionId().isEmpty());
        assertNull(coreManager.getAndClearUserErrorCode());
        coreManager.registerAndAuthenticate("Ann", "ann@example.com", new HashMap<String, String>());
        waitForSdk();
        assertEquals(201, coreManager.getAndClearUserErrorCode().getErrorCode());
        assertNull(coreManager.getAndClearUserErrorCode());
    }

    @Test
    public void registrationWithoutServerIsNoConnection() throws Exception {
        // With the server stopped, registration records 100 and leaves the user unauthenticated.
        server.stop();
        CoreManager coreManager = core.getCoreManager();
        coreManager.registerAndAuthenticate("Ann", "ann@example.com", new HashMap<String, String>());
        waitForSdk();
        assertEquals(100, coreManager.getAndClearUserErrorCode().getErrorCode());
        assertFalse(coreManager.isAuthenticated());
    }

    @Test
    public void calmTripIsUploadedAndScored() throws Exception {
        register("ann@example.com");
        Trip trip = drive(CALM);
        assertEquals(Trip.State.PROCESSED, trip.getState());
        assertEquals(5, trip.getScore(), 0);
        assertEquals(4.45, trip.getDistanceKm(), 0.05);
        assertTrue(trip.getEvents().isEmpty());
        ScoreManager scoreManager = core.getScoreManager();
        assertEquals(100, scoreManager.getScoreProperty("overall"), 0);
        assertEquals(4.45, scoreManager.getTotalDistanceInKm(), 0.05);
    }

    @Test
    public void harshTripHasItsEventsAndLowerProfile() throws Exception {
        register("ann@example.com");
        // The HARSH route scores 1. setSelectedTrip(0) has to succeed before the event and route
        // getters are used; they then give four events and a route of four points.
        Trip trip = drive(HARSH);
        assertEquals(Trip.State.PROCESSED, trip.getState());
        assertEquals(1, trip.getScore(), 0);
        TripManager tripManager = core.getTripManager();
        assertTrue(tripManager.setSelectedTrip(0));
        assertEquals(4, tripManager.getNumberOfEventMessages());
        assertEquals(Trip.MessageType.ACCELERATION, tripManager.getEventMessage(0).getType());
        assertEquals(Trip.MessageType.SPEED130KPH, tripManager.getEventMessage(1).getType());
        assertEquals(Trip.MessageType.BRAKING, tripManager.getEventMessage(3).getType());
        assertEquals(4, tripManager.getMapRoute().getPoints().size());
        ScoreManager scoreManager = core.getScoreManager();
        assertTrue(scoreManager.getScoreProperty("smoothness") < scoreManager.getScoreProperty("anticipation"));
        assertTrue(scoreManager.getScoreProperty("calmness") < scoreManager.getScoreProperty("pace"));
    }

    @Test
    public void recordingErrors() throws Exception {
        RecordingManager recordingManager = core.getRecordingManager();
        // Recording works without registration. Stopping after two close fixes records 301 and
        // marks the trip DISCARDED_CLIENT_ERROR.
        recordingManager.startRecording();
        feed(new double[][] {{0, 51.5, -0.1, 10}, {10, 51.501, -0.1, 10}});
        assertTrue(recordingManager.isRecording());
        recordingManager.stopRecording();
        assertEquals(301, recordingManager.getAndClearRecordingErrorCode().getErrorCode());
        assertEquals(Trip.State.DISCARDED_CLIENT_ERROR, core.getTripManager().getSingleTrip(0).getTripSubmitStatus());

        // With GPS disabled, startRecording refuses at once with 302 and stores no new trip, so
        // the count stays 1.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        recordingManager.startRecording();
        assertFalse(recordingManager.isRecording());
        assertEquals(302, recordingManager.getAndClearRecordingErrorCode().getErrorCode());
        assertEquals(1, core.getTripManager().getNumberOfTrips());
    }

    @Test
    public void unknownSubscriptionIsRejected() throws Exception {
        // Without registration the upload is rejected.
        assertEquals(Trip.State.DISCARDED_SERVER_REJECTED, drive(CALM).getState());
    }

    @Test
    public void serverFailureAndNoAnswer() throws Exception {
        register("ann@example.com");
        server.stop();
        Trip trip = drive(CALM);
        // With no server the trip stays ENDED and is not discarded.
        assertEquals(Trip.State.ENDED, trip.getState());

        // Port 0 lets the system choose a free port, and every request gets a 503 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("telematics.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        drive(CALM);
        failing.stop(0);
        // The assertion is on the first trip, so driving again retried its upload, and the 503
        // turned it into DISCARDED_SERVER_ERROR.
        assertEquals(Trip.State.DISCARDED_SERVER_ERROR, trip.getState());
    }

    @Test
    public void terminatedAfter410() throws Exception {
        CoreManager coreManager = register("ann@example.com");
        // After the server terminates the account, the next drive marks the core terminated and
        // the app stops permitting runs.
        server.terminate("ann@example.com");
        assertTrue(app.isRunPermitted());
        drive(CALM);
        assertTrue(coreManager.isTerminated());
        assertFalse(app.isRunPermitted());
    }

    @Test
    public void clearAllDataLeavesNoTripsAndNoScores() throws Exception {
        register("ann@example.com");
        drive(CALM);
        // After clearAllData there are no trips, the overall score reads -1 and the total distance
        // is 0.
        core.clearAllData();
        assertEquals(0, core.getTripManager().getNumberOfTrips());
        assertEquals(-1, core.getScoreManager().getScoreProperty("overall"), 0);
        assertEquals(0, core.getScoreManager().getTotalDistanceInKm(), 0);
    }
}
