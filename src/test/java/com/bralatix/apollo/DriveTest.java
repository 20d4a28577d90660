/*
 * Records trips through the Drive tab's button and checks what the user sees: the notification,
 * the button text, the live status line and the dialogs for errors 301 and 302. The first test
 * follows a trip from start to processed upload. The second, without registering, checks that a
 * too-short trip is kept and shown in a dialog, and that a start with GPS off stores nothing.
 */
package com.bralatix.apollo;

import android.app.NotificationManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.drivekit.Trip;
import com.bralatix.telematics.data.DataAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording on the Drive tab. */
public class DriveTest extends AppHarness {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsWithLiveDurationAndDistance() throws Exception {
        register("ann@example.com");
        HomeActivity home = home();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.startRecording), text(home, R.id.driveSaveButton_recording));
        home.findViewById(R.id.driveSaveButton_recording).performClick();
        // Starting posts the single ongoing recording notification.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.stopRecording), text(home, R.id.driveSaveButton_recording));
        feed(CALM);
        // CALM covers about 4.45 km, and 4.45 / 1.609344 ≈ 2.77, shown as 2.8 miles; the duration
        // reads 00:00:00 because it runs on the wall clock, not on the fix times, and under a
        // second has passed.
        assertEquals("Recording: 00:00:00, 2.8 miles", text(home, R.id.driveSaveTextView_recordingStatus));
        // the trip's clock is the wall clock; the 5 s refresh comes from the fragment's timer
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After more than 1.1 s of real time and a 5 s idle for the refresh, the seconds have
        // moved past 0.
        assertTrue(text(home, R.id.driveSaveTextView_recordingStatus).matches("Recording: 00:00:0[1-9], 2.8 miles"));

        home.findViewById(R.id.driveSaveButton_recording).performClick();
        // Stopping cancels the notification by its fixed id.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(app.getString(R.string.notRecording), text(home, R.id.driveSaveTextView_recordingStatus));
        waitForSdk();
        // The trip's state moves on from ENDED only after the SDK's upload, hence the wait first.
        assertEquals(Trip.State.PROCESSED, DataAgent.getInstance().getTrips().get(0).getState());
        // one trip change reaches Home once, so the first trip leaves one list in the Journeys frame
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.frameLayout_tripListFragmentParent)).getChildCount());
    }

    @Test
    public void gpsOffAndTooShortShowTheirDialogs() {
        HomeActivity home = home();
        home.findViewById(R.id.driveSaveButton_recording).performClick();
        // The fixes are 0.001° of latitude apart, about 0.11 km, below the 0.5 km minimum, so
        // stopping gives error 301.
        feed(new double[][] {{0, 51.5, -0.1, 10}, {10, 51.501, -0.1, 10}});
        home.findViewById(R.id.driveSaveButton_recording).performClick();
        idle();
        assertEquals(app.getString(R.string.recording_failed_trip_to_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the provider off, the next start sets error 302 and creates no trip.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.driveSaveButton_recording).performClick();
        idle();
        assertEquals(app.getString(R.string.recording_failed_gps_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(app.getString(R.string.startRecording), text(home, R.id.driveSaveButton_recording));
        // Only the discarded short trip is stored; the failed start added none.
        assertTrue(DataAgent.getInstance().getTrips().size() == 1);
    }
}
