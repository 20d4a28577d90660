/*
 * Base for the app tests under Robolectric. Before each test it starts a TelematicsServer on a
 * port it picks, points the SDK at it through the telematics.server property, takes the
 * application's TelematicsCore, and waits for the SDK's start-up work to end. The helpers then act
 * as a user would: register signs up through CoreManager, feed pushes GPS fixes through the shadow
 * LocationManager, drive records a whole trip, and home and tab open screens. Work crosses two
 * threads, so a step that hands work to the SDK ends with waitForSdk, and one that posts to the
 * main looper ends with idle or later.
 */
package com.bralatix.apollo;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TabHost;

import com.bralatix.apollo.home.HomeActivity;

import com.bralatix.apollo.mydriveclasses.MyDriveApplication;
import com.bralatix.drivekit.TelematicsHelper;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.CoreManager;
import com.bralatix.sdk.RecordingManager;
import com.bralatix.sdk.TelematicsCore;
import com.bralatix.server.TelematicsServer;
import com.bralatix.telematics.data.DataAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it joins itself, with the server stand-in on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Given to the server as its list of silenced accounts.
     */
    protected static final String SILENCED = "silenced@example.com";
    /** {seconds, latitude, longitude, speed m/s}: 4.4 km at a steady speed, no events. */
    protected static final double[][] CALM = {{0, 51.50, -0.1, 15}, {100, 51.51, -0.1, 15}, {200, 51.52, -0.1, 15},
            {300, 51.53, -0.1, 15}, {400, 51.54, -0.1, 15}};
    /** An acceleration, a speeding with an acceleration, then a braking. */
    protected static final double[][] HARSH = {{0, 51.50, -0.1, 10}, {1, 51.51, -0.1, 20}, {2, 51.52, -0.1, 40},
            {3, 51.53, -0.1, 10}};

    protected TelematicsServer server;
    protected MyDriveApplication app;
    protected TelematicsCore core;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports.
        server = new TelematicsServer(0, Collections.singletonList(SILENCED));
        // Set after the application was created; this works because StaticConfig reads the
        // property at each request.
        System.setProperty("telematics.server", "http://127.0.0.1:" + server.getPort());
        app = (MyDriveApplication) RuntimeEnvironment.getApplication();
        core = app.getTelematicsCore();
        // The upload of pending trips that the SDK starts with ends before a test stores its own.
        waitForSdk();
    }

    @After
    public void stopServer() {
        // Each test starts its own server in startServer, so each one is stopped here.
        server.stop();
    }

    protected static void idle() {
        // Runs every task already due on the main looper, including observer callbacks that
        // ObservableManager posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected CoreManager register(String email) throws Exception {
        CoreManager coreManager = core.getCoreManager();
        coreManager.registerAndAuthenticate("Ann Driver", email, new HashMap<String, String>());
        // Registration runs on the SDK's thread, so it must finish before isAuthenticated is
        // checked.
        waitForSdk();
        assertTrue(coreManager.isAuthenticated());
        return coreManager;
    }

    /** Feeds the fixes to the recording, as the GPS would. */
    protected void feed(double[][] fixes) {
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        long start = System.currentTimeMillis();
        for (double[] fix : fixes) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // Fix times are offsets from the wall clock at the call, e.g. a first value of 100 is
            // stamped 100000 ms after start.
            location.setTime(start + (long) (fix[0] * 1000));
            location.setLatitude(fix[1]);
            location.setLongitude(fix[2]);
            location.setSpeed((float) fix[3]);
            shadowOf(locationManager).simulateLocation(location);
            // Idled after each fix so the main-looper work it caused runs before the next fix.
            idle();
        }
    }

    /** Waits until the SDK's background thread has done all it was given, then runs the main looper. */
    protected void waitForSdk() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a task that counts the latch down; the check relies on it running only after the
        // tasks queued before it.
        TelematicsHelper.getInstance(app).execute(done::countDown);
        // Fails the test if the SDK has not reached the task within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Then delivers what the SDK posted to the main thread meanwhile.
        idle();
    }

    /** Runs what the main looper has due within the next second (titles, menu slides). */
    protected static void later() {
        // Advances the main looper's clock by one second, so delayed posts such as title updates
        // and menu slides run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the new activity's delayed posts run before the test inspects it.
        later();
        return home;
    }

    protected static void tab(HomeActivity home, int index) {
        ((TabHost) home.findViewById(R.id.tabHost_homePage)).setCurrentTab(index);
        later();
    }

    /** Records a trip of these fixes and waits until the SDK has finished with it. */
    protected Trip drive(double[][] fixes) throws Exception {
        RecordingManager recordingManager = core.getRecordingManager();
        // Start and stop are called on the manager directly, not through the Drive tab's button.
        recordingManager.startRecording();
        feed(fixes);
        recordingManager.stopRecording();
        waitForSdk();
        // Index 0 is the trip just recorded, since DataAgent inserts new trips at the head.
        return DataAgent.getInstance().getTrips().get(0);
    }
}
