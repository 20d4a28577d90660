/*
 * Checks how the trip summary panel, the trip detail advice list and the copy of
 * MyDriveTripSummary behave under Robolectric, using the app, core, home() and later() inherited
 * from AppHarness. A panel is inflated from its layout and then fed one of two things: a
 * hand-built MyDriveTripSummary, or a Trip stored in DataAgent and read back through the trip
 * manager. The test then reads the panel's text, view visibility and the resource ids its
 * drawables were created from. The detail tests pass a summary to HomeActivity.itemSelected and
 * must call later() before the detail fragment can be found. A locale change is undone in a
 * finally block so that later assertions still see US formatting.
 */
package com.bralatix.apollo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.trips.TripListFragment;
import com.bralatix.apollo.views.TripNoEventsPanel;
import com.bralatix.apollo.views.TripSummaryPanel;
import com.bralatix.drivekit.Trip;
import com.bralatix.telematics.data.DataAgent;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip summary panel, the trip detail's advice and the trip summary's parcel. */
public class PanelsTest extends AppHarness {

    /**
     * One minute in milliseconds, used to place a stored trip's start and end relative to the
     * current time.
     */
    private static final long MINUTE = 60000;

    private TripSummaryPanel panel() {
        // Inflating with a null parent returns the layout root itself, so the cast holds only
        // while that root is a TripSummaryPanel.
        return (TripSummaryPanel) LayoutInflater.from(app).inflate(R.layout.trip_summary_panel, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Puts the same number into both kilometres and miles, so the text shows which unit the
     * current locale chose; returns the duration text and the distance text joined by one space.
     */
    private String shown(float km, long duration) {
        MyDriveTripSummary summary = new MyDriveTripSummary();
        summary.setTripState(Trip.State.PROCESSED);
        summary.setScore(4);
        summary.setDistanceInKilometers(km);
        summary.setDistanceInMiles(km);
        summary.setDuration(duration);
        TripSummaryPanel panel = panel();
        panel.initialise(summary);
        return text(panel, R.id.driveSaveTextView_tripDuration) + " " + text(panel, R.id.driveSaveTextView_profileDistance);
    }

    @Test
    public void durationAndDistanceFormats() {
        // Durations are milliseconds shown as hh:mm:ss, with the remainder cut off rather than
        // rounded: 3725000 ms is 3725 s, which is 1 h 2 min 5 s, and 999 ms shows 00:00:00. Hours
        // do not wrap, so 360000000 ms shows 100:00:00. Distances of 0 show "0", 12.34 shows one
        // decimal, 1500.6 rounds to a grouped 1,501, and a whole 5 still shows 5.0.
        assertEquals("01:02:05 0 miles", shown(0, 3725000));
        assertEquals("100:00:00 12.3 miles", shown(12.34f, 360000000));
        assertEquals("00:00:00 1,501 miles", shown(1500.6f, 999));
        assertEquals("00:00:01 5.0 miles", shown(5, 1000));
        // Under the German locale the same 12.34 is shown in km with a comma as the decimal mark.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("00:00:01 12,3 km", shown(12.34f, 1000));
        } finally {
            Locale.setDefault(Locale.US);
        }
        // An ENDED trip with a negative duration hides the duration view completely.
        MyDriveTripSummary summary = new MyDriveTripSummary();
        summary.setTripState(Trip.State.ENDED);
        summary.setDuration(-1);
        TripSummaryPanel panel = panel();
        panel.initialise(summary);
        assertEquals(View.GONE, panel.findViewById(R.id.driveSaveTextView_tripDuration).getVisibility());
    }

    /**
     * The trip lasts ten minutes and ends endedMinutesAgo minutes before now, and only a PROCESSED
     * trip gets a result. The override flag is set before initialise because the state the panel
     * reports depends on it. The panel is built from SDK trip 0 with display number 1.
     */
    private TripSummaryPanel stored(Trip.State state, float score, float km, long endedMinutesAgo, boolean canOverride) {
        long now = System.currentTimeMillis();
        Trip trip = new Trip(now - (endedMinutesAgo + 10) * MINUTE);
        trip.setEndTime(now - endedMinutesAgo * MINUTE);
        if (state == Trip.State.PROCESSED) {
            trip.setResult(score, km, new ArrayList<Trip.Message>());
        }
        trip.setState(state);
        DataAgent.getInstance().addTrip(trip);
        TripSummaryPanel panel = panel();
        panel.setCanOverrideTripStatus(canOverride);
        panel.initialise(core.getTripManager().getSingleTrip(0), 1);
        return panel;
    }

    /**
     * Gives the resource id the full-size picture was created from, or 0 when that picture is not
     * visible.
     */
    private static int picture(TripSummaryPanel panel) {
        ImageView image = panel.findViewById(R.id.imageView_noScoreImageFullSize);
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void staleUploadsShowAsErrorsAndStatesPickTheirPictures() {
        // An UPLOADING trip that ended 20 minutes ago, with override allowed, is reported as
        // DISCARDED_SERVER_ERROR, shows the error picture and hides the date. The next lines show
        // that an UPLOADED trip at 10 minutes keeps its state, and so does an UPLOADING trip at 20
        // minutes when override is off; the change needs both the age and the flag.
        TripSummaryPanel stale = stored(Trip.State.UPLOADING, 0, 0, 20, true);
        assertEquals(Trip.State.DISCARDED_SERVER_ERROR, stale.getTripState());
        assertEquals(R.drawable.error, picture(stale));
        assertEquals(View.GONE, stale.findViewById(R.id.relativeLayout_dateParent).getVisibility());
        assertEquals(Trip.State.UPLOADED, stored(Trip.State.UPLOADED, 0, 0, 10, true).getTripState());
        assertEquals(Trip.State.UPLOADING, stored(Trip.State.UPLOADING, 0, 0, 20, false).getTripState());
        assertEquals(View.VISIBLE, stored(Trip.State.UPLOADED, 0, 0, 20, false).findViewById(R.id.progressBar).getVisibility());

        // A processed trip with no distance shows couldntmaptrip, and one with distance but score
        // 0 shows nodata. A scored trip shows no picture, puts its score on the yellow circle and
        // is the only one of these that allows click-through.
        assertEquals(R.drawable.couldntmaptrip, picture(stored(Trip.State.PROCESSED, 0, 0, 1, false)));
        assertEquals(R.drawable.nodata, picture(stored(Trip.State.PROCESSED, 0, 2, 1, false)));
        TripSummaryPanel scored = stored(Trip.State.PROCESSED, 3, 2, 1, false);
        assertEquals(0, picture(scored));
        assertEquals(R.drawable.big_yellow_circle,
                shadowOf(scored.findViewById(R.id.driveSaveTextView_score).getBackground()).getCreatedFromResId());
        assertTrue(scored.canClickThrough());
        assertFalse(stored(Trip.State.PROCESSED, 0, 2, 1, false).canClickThrough());
        // An ENDED trip shows the stopped picture; a STARTED trip shows recording and hides its
        // distance row.
        assertEquals(R.drawable.stopped, picture(stored(Trip.State.ENDED, 0, 0, 1, false)));
        TripSummaryPanel recording = stored(Trip.State.STARTED, 0, 0, 1, false);
        assertEquals(R.drawable.recording, picture(recording));
        assertEquals(View.GONE, recording.findViewById(R.id.relativeLayout_distanceParent).getVisibility());
    }

    /**
     * The coordinate arguments are longitude then latitude, as the parcel test reads them back.
     */
    private static Trip.Message event(String type, long time) {
        return new Trip.Message(time, type, -0.1, 51.5);
    }

    /**
     * A new TripListFragment is passed in as the caller. later() runs the pending fragment work;
     * without it the lookup by tag finds no detail fragment.
     */
    private ListView detail(HomeActivity home, float score, Trip.Message... events) {
        MyDriveTripSummary summary = new MyDriveTripSummary();
        summary.setTripState(Trip.State.PROCESSED);
        summary.setScore(score);
        for (Trip.Message message : events) {
            summary.addEventMessage(message);
        }
        home.itemSelected(new TripListFragment(), summary);
        later();
        return home.getSupportFragmentManager().findFragmentByTag("PROFILE_TRIP_DETAIL_TAG").getView()
                .findViewById(R.id.listView_tripDetailList);
    }

    /**
     * Row 1 of the detail list holds the advice text.
     */
    private String advice(HomeActivity home, float score, Trip.Message... events) {
        ListView list = detail(home, score, events);
        return text(list.getAdapter().getView(1, null, list), R.id.driveSaveTextView_yourDetailsText);
    }

    @Test
    public void detailAdviceByScoreBandThenBrakingSpeedingAcceleration() {
        HomeActivity home = home();
        // Score 1.5 is the low band and 2 to 2.9 the medium band. Speeding wins over acceleration
        // and braking wins over acceleration even when acceleration comes first, so the event is
        // not chosen by time. From score 3 the high advice is used.
        assertEquals(app.getString(R.string.trip_advice_speeding_event_score_low),
                advice(home, 1.5f, event("acceleration", 1), event("speed130kph", 2)));
        assertEquals(app.getString(R.string.trip_advice_braking_event_score_med),
                advice(home, 2, event("acceleration", 1), event("braking", 2)));
        assertEquals(app.getString(R.string.trip_advice_no_events_score_med), advice(home, 2.9f));
        assertEquals(app.getString(R.string.trip_advice_acceleration_event_score_high), advice(home, 3, event("acceleration", 1)));
        assertEquals(app.getString(R.string.trip_advice_no_events_score_high), advice(home, 5));

        // With no events the list has three rows, and row 2 depends on the band: score 2.9 gives
        // the noEventsLowScore text, while score 3 gives a TripNoEventsPanel. Two events make five
        // rows, with the events at rows 3 and 4 in the order they were added.
        ListView list = detail(home, 2.9f);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.noEventsLowScore), ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        list = detail(home, 3);
        assertTrue(list.getAdapter().getView(2, null, list) instanceof TripNoEventsPanel);
        list = detail(home, 3, event("braking", 1), event("acceleration", 2));
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.event_braking), text(list.getAdapter().getView(3, null, list), R.id.driveSaveTextView_eventType));
        assertEquals(app.getString(R.string.event_acceleration), text(list.getAdapter().getView(4, null, list), R.id.driveSaveTextView_eventType));
    }

    @Test
    public void tripSummaryParcelRoundTrip() {
        // Every field set here must survive copy(). A selected index of 1 must then resolve to the
        // second message, with its time, type and coordinates intact.
        MyDriveTripSummary summary = new MyDriveTripSummary();
        summary.setValidTrip(true);
        summary.setTripState(Trip.State.DISCARDED_SERVER_REJECTED);
        summary.setPolyLineOptions(new PolylineOptions().add(new LatLng(51.5, -0.1)).add(new LatLng(51.6, -0.2)));
        summary.addEventMessage(new Trip.Message(1000, "braking", -0.1, 51.5));
        summary.addEventMessage(new Trip.Message(2000, "speed130kph", -0.2, 51.6));
        summary.setTripIndex(3);
        summary.setTripNumberForDisplay(7);
        summary.setUserSelectedEventMessageIndex(1);
        summary.setScore(4.5f);
        summary.setDistanceInMiles(6.2f);
        summary.setDistanceInKilometers(10);
        summary.setDuration(123456);
        summary.setStartTime(987654321);

        MyDriveTripSummary copy = summary.copy();
        assertTrue(copy.isValidTrip());
        assertEquals(Trip.State.DISCARDED_SERVER_REJECTED, copy.getTripState());
        assertEquals(2, copy.getPolyLineOptions().getPoints().size());
        assertEquals(-0.2, copy.getPolyLineOptions().getPoints().get(1).longitude, 0);
        assertEquals(3, copy.getTripIndex());
        assertEquals(7, copy.getTripNumberForDisplay());
        assertEquals(4.5f, copy.getScore(), 0);
        assertEquals(6.2f, copy.getDistanceInMiles(), 0);
        assertEquals(10, copy.getDistanceInKilometers(), 0);
        assertEquals(123456, copy.getDuration());
        assertEquals(987654321, copy.getStartTime());
        Trip.Message selected = copy.getUserSelectedEventMessage();
        assertEquals(2000, selected.getTimeMillis());
        assertEquals(Trip.MessageType.SPEED130KPH, selected.getType());
        assertEquals(51.6, selected.getLatitude(), 0);
        assertEquals(-0.2, selected.getLongitude(), 0);

        // An empty event list comes back from copy() as null, together with a null state, no map
        // and no selected message, so after a copy an empty list and null look the same.
        MyDriveTripSummary bare = new MyDriveTripSummary();
        bare.setEventMessages(new ArrayList<Trip.Message>());
        bare = bare.copy();
        assertNull(bare.getTripState());
        assertFalse(bare.isMapAvailable());
        assertNull(bare.getEventMessages());
        assertNull(bare.getUserSelectedEventMessage());
    }
}
