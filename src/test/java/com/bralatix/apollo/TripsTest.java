/*
 * Walks the trips screens of HomeActivity through their levels. The trips tab's ViewFlipper shows
 * child 0 for no trips, 1 for the list, 2 for a trip's detail and 3 for its map; the profile tab
 * has its own flipper, which reaches the list at 2, the detail at 3 and the map at 4. Fragments
 * are looked up by tag, and list rows are built directly from their adapters and clicked. The
 * harness's later is called after each click and before the next check. The map fragment writes
 * its route, markers and camera as text, which mapText reads back.
 */
package com.bralatix.apollo;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.trips.TripDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Journeys, their detail and map, back and recreation. */
public class TripsTest extends AppHarness {

    /**
     * Throws NullPointerException if no fragment has this tag or its view has not been created
     * yet.
     */
    private static ListView list(HomeActivity home, String tag, int listId) {
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
    }

    /**
     * Asks the adapter for a brand-new row view with nothing to recycle. performClick on such a
     * row runs only a listener set on the row view itself, never the ListView's item click
     * listener, so the clicks below depend on the adapter attaching listeners to its rows.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(HomeActivity home, int flipperId) {
        return ((ViewFlipper) home.findViewById(flipperId)).getDisplayedChild();
    }

    private static String mapText(HomeActivity home) {
        View view = home.getSupportFragmentManager().findFragmentByTag("TripMapFragment").getView();
        // The fragment's view is a ViewGroup whose first child is the TextView the map writes
        // into.
        return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }

    private static boolean back(HomeActivity home) {
        // Sends only the ACTION_DOWN event. The result tells whether the activity consumed the
        // key, and later runs before returning, so callers check the screen after any pop the key
        // caused.
        boolean handled = home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        later();
        return handled;
    }

    /**
     * The CALM drive is recorded first, so it becomes Journey 1 and the HARSH drive becomes
     * Journey 2, which the list then shows at row 0.
     */
    private HomeActivity homeWithTwoTrips() throws Exception {
        register("ann@example.com");
        drive(CALM);
        drive(HARSH);
        HomeActivity home = home();
        tab(home, 1);
        return home;
    }

    @Test
    public void noTripsScreen() {
        HomeActivity home = home();
        tab(home, 1);
        // With no registration and no drives, the flipper stays on child 0, the no-trips fragment.
        assertEquals(0, shown(home, R.id.viewFlipper_tripsFragmentParent));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("NoTripsRecordedFragment"));
    }

    @Test
    public void listShowsNewestFirst() throws Exception {
        HomeActivity home = homeWithTwoTrips();
        assertEquals(1, shown(home, R.id.viewFlipper_tripsFragmentParent));
        assertEquals(app.getString(R.string.allTrips), home.getTitle().toString());
        ListView list = list(home, "TRIP_LIST_TAG", R.id.listView_tripList);
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("Journey 2", text(newest, R.id.driveSaveTextView_tripTitle));
        // The harsh trip has the lowest score, 1, and gets the red circle drawable as its
        // background; the calm trip below scores 5.
        assertEquals("1", text(newest, R.id.driveSaveTextView_score));
        assertEquals(R.drawable.big_red_circle,
                shadowOf(newest.findViewById(R.id.driveSaveTextView_score).getBackground()).getCreatedFromResId());
        View oldest = row(list, 1);
        assertEquals("Journey 1", text(oldest, R.id.driveSaveTextView_tripTitle));
        assertEquals("5", text(oldest, R.id.driveSaveTextView_score));
        // The calm trip's distance is shown in miles with one decimal place.
        assertEquals("2.8 miles", text(oldest, R.id.driveSaveTextView_profileDistance));
    }

    @Test
    public void detailThenMapThenBack() throws Exception {
        HomeActivity home = homeWithTwoTrips();
        row(list(home, "TRIP_LIST_TAG", R.id.listView_tripList), 0).performClick();
        later();
        assertEquals(2, shown(home, R.id.viewFlipper_tripsFragmentParent));
        assertEquals(app.getString(R.string.TripDetail), home.getTitle().toString());
        ListView detail = list(home, "TRIP_DETAIL_TAG", R.id.listView_tripDetailList);
        // The detail has 7 rows: row 0 frames the whole route on the map, row 1 gives braking
        // advice, row 2 is another fixed row, and rows 3 to 6 are the harsh trip's four events,
        // first an acceleration and last a braking.
        assertEquals(7, detail.getAdapter().getCount());
        assertEquals(app.getString(R.string.trip_advice_braking_event_score_low), text(row(detail, 1), R.id.driveSaveTextView_yourDetailsText));
        assertEquals(app.getString(R.string.event_acceleration), text(row(detail, 3), R.id.driveSaveTextView_eventType));
        assertEquals(app.getString(R.string.event_braking), text(row(detail, 6), R.id.driveSaveTextView_eventType));

        // The click goes to the event row's inner layout, not the row itself. It opens the map
        // centred on that event at zoom 15.5, instead of fitting the whole route.
        row(detail, 6).findViewById(R.id.relativeLayout_innerLayout).performClick();
        later();
        assertEquals(3, shown(home, R.id.viewFlipper_tripsFragmentParent));
        assertEquals(app.getString(R.string.TripMap), home.getTitle().toString());
        String map = mapText(home);
        // The route has four points, and the braking marker sits on the last one, which is also
        // where the End marker is.
        assertTrue(map, map.contains("Route: (51.5,-0.1) (51.51,-0.1) (51.52,-0.1) (51.53,-0.1)"));
        assertTrue(map, map.contains("Marker Start at (51.5,-0.1)"));
        assertTrue(map, map.contains("Marker End at (51.53,-0.1)"));
        assertTrue(map, map.contains("Marker Harsh braking at (51.53,-0.1)"));
        assertTrue(map, map.contains("Camera: (51.53,-0.1) zoom 15.5"));
        // the map got a copy, so the detail's own summary has no event selected
        TripDetailFragment detailFragment = (TripDetailFragment) home.getSupportFragmentManager().findFragmentByTag("TRIP_DETAIL_TAG");
        assertEquals(-1, detailFragment.getTripSummary().getUserSelectedEventMessageIndex());

        // The first back goes from the map to the detail, and the activity reports the key as
        // handled.
        assertTrue(back(home));
        assertEquals(2, shown(home, R.id.viewFlipper_tripsFragmentParent));
        row(detail, 0).performClick();
        later();
        // Row 0 instead fits the camera to bounds running from the south-west corner (51.5,-0.1)
        // to the north-east corner (51.53,-0.1), with 40 pixels of padding.
        assertTrue(mapText(home), mapText(home).contains("Camera: (51.5,-0.1)-(51.53,-0.1) padding 40"));
        assertTrue(back(home));
        // Two more backs: the first goes from the map to the detail, the second from the detail to
        // the list.
        assertTrue(back(home));
        assertEquals(1, shown(home, R.id.viewFlipper_tripsFragmentParent));
        // At the list level the result of back is not asserted; the only requirement is that the
        // flipper stays on the list.
        back(home);
        assertEquals(1, shown(home, R.id.viewFlipper_tripsFragmentParent));

        // After the menu item is chosen, back must be handled and must leave the home screen's
        // horizontal scroll view at offset 0.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        later();
        assertTrue(back(home));
        assertEquals(0, home.findViewById(R.id.driveSaveHorizontalScrollView_homeActivity).getScrollX());
    }

    @Test
    public void recreateKeepsTabLevelsAndSummaries() throws Exception {
        register("ann@example.com");
        drive(HARSH);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        tab(home, 1);
        row(list(home, "TRIP_LIST_TAG", R.id.listView_tripList), 0).performClick();
        later();
        row(list(home, "TRIP_DETAIL_TAG", R.id.listView_tripDetailList), 0).performClick();
        later();
        // After recreate, tab 1, the map level 3, the drawn route and the detail fragment's
        // summary with the harsh trip's four events must all still be there.
        controller.recreate();
        later();
        home = controller.get();
        assertEquals(1, ((TabHost) home.findViewById(R.id.tabHost_homePage)).getCurrentTab());
        assertEquals(3, shown(home, R.id.viewFlipper_tripsFragmentParent));
        assertTrue(mapText(home).contains("Route:"));
        TripDetailFragment detail = (TripDetailFragment) home.getSupportFragmentManager().findFragmentByTag("TRIP_DETAIL_TAG");
        assertEquals(4, detail.getTripSummary().getEventMessageCount());
        // Back still returns to the detail, so the levels survived the recreate as well as the
        // views.
        assertTrue(back(home));
        assertEquals(2, shown(home, R.id.viewFlipper_tripsFragmentParent));
    }

    @Test
    public void profileTripsOpenDetailAndMapInTheProfileTab() throws Exception {
        HomeActivity home = homeWithTwoTrips();
        tab(home, 2);
        // The profile's trips entry is found by its view tag, not by an id.
        home.getSupportFragmentManager().findFragmentByTag("ProfileFragment").getView()
                .findViewWithTag("tripsListStateKey").performClick();
        later();
        assertEquals(2, shown(home, R.id.viewFlipper_profileFragmentParent));
        assertEquals(app.getString(R.string.profileTrips), home.getTitle().toString());
        // Row 1 is the older trip, Journey 1, so the profile list keeps the same newest-first
        // order as the trips tab.
        row(list(home, "PROFILE_TRIP_LIST_TAG", R.id.listView_tripList), 1).performClick();
        later();
        assertEquals(3, shown(home, R.id.viewFlipper_profileFragmentParent));
        row(list(home, "PROFILE_TRIP_DETAIL_TAG", R.id.listView_tripDetailList), 0).performClick();
        later();
        // Row 0 of the detail opens the map one level deeper in the profile flipper than in the
        // trips tab.
        assertEquals(4, shown(home, R.id.viewFlipper_profileFragmentParent));
        assertTrue(mapText(home).contains("Route: (51.5,-0.1) (51.51,-0.1)"));
    }
}
