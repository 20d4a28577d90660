/*
 * Stores trips straight into DataAgent and checks how the two list providers read them back
 * through the trip manager. Newest trips come first in a provider, and a provider must be told
 * notifyDataSetChanged before it sees trips stored after it was made. The last test swaps in a
 * CountingManager to count how often SDKListenerHelper registers and unregisters with its
 * IManager.
 */
package com.bralatix.apollo;

import android.content.Context;

import com.bralatix.apollo.profile.ProfileTripsProvider;
import com.bralatix.apollo.trips.AllTripsProvider;
import com.bralatix.apollo.utils.SDKListenerHelper;
import com.bralatix.drivekit.Trip;
import com.bralatix.sdk.IManager;
import com.bralatix.sdk.ObserverCallBack;
import com.bralatix.telematics.data.DataAgent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The trip lists' providers and the SDK listener helpers. */
public class ProvidersTest extends AppHarness {

    /** Stores trips, oldest first, so that the list shows them in the reverse order. */
    private static void store(Trip.State state, float score, float km) {
        // Every trip gets a result whatever its state, so a non-processed trip can carry a score,
        // as the rejected trip below does.
        Trip trip = new Trip(System.currentTimeMillis());
        trip.setResult(score, km, new ArrayList<Trip.Message>());
        trip.setState(state);
        DataAgent.getInstance().addTrip(trip);
    }

    @Test
    public void allTripsOverrideOnlyAfterTheSecondScoredTrip() {
        AllTripsProvider provider = new AllTripsProvider(core.getTripManager());
        // With no trips, index 0 cannot override.
        assertFalse(provider.canOverrideTripStatusAtIndex(0));
        // list, newest first: scores 0, 3, 0, 4, 0
        store(Trip.State.UPLOADING, 0, 0);
        store(Trip.State.PROCESSED, 4, 5);
        store(Trip.State.UPLOADED, 0, 0);
        store(Trip.State.PROCESSED, 3, 5);
        store(Trip.State.UPLOADING, 0, 0);
        provider.notifyDataSetChanged();
        assertEquals(5, provider.getCount());
        // The newest-first scores are 0, 3, 0, 4, 0: index 3 holds the second scored trip and
        // cannot override, while index 4, after it, can. An item past the end comes back as null.
        assertFalse(provider.canOverrideTripStatusAtIndex(3));
        assertTrue(provider.canOverrideTripStatusAtIndex(4));
        assertNull(provider.getItem(5));

        // A newer scored trip moves the second scored trip to index 2, so index 3 may now override
        // and index 2 may not.
        store(Trip.State.PROCESSED, 5, 5);
        provider.notifyDataSetChanged();
        // now 5, 0, 3, 0, 4, 0: the second scored trip is at 2
        assertTrue(provider.canOverrideTripStatusAtIndex(3));
        assertFalse(provider.canOverrideTripStatusAtIndex(2));
    }

    @Test
    public void profileTripsKeepProcessedTripsAndMapToTheSdkIndex() {
        // list, newest first: processed scored, rejected, processed distance only, processed empty, uploaded
        store(Trip.State.UPLOADED, 0, 3);
        store(Trip.State.PROCESSED, 0, 0);
        store(Trip.State.PROCESSED, 0, 2);
        store(Trip.State.DISCARDED_SERVER_REJECTED, 4, 3);
        store(Trip.State.PROCESSED, 4, 3);
        ProfileTripsProvider provider = new ProfileTripsProvider(core.getTripManager());
        // Only processed trips with a score or a distance are kept, SDK indexes 0 and 2. The
        // rejected trip is dropped despite its score 4. getSdkIndex turns a list position back
        // into an SDK index and gives -1 past the end.
        assertEquals(2, provider.getCount());
        assertEquals(0, provider.getSdkIndex(0));
        assertEquals(2, provider.getSdkIndex(1));
        assertEquals(-1, provider.getSdkIndex(2));
        assertEquals(2, provider.getItem(1).getDistanceInKilometers(), 0);
        assertFalse(provider.canOverrideTripStatusAtIndex(1));
    }

    /**
     * Counts calls only and keeps no observers.
     */
    private static class CountingManager implements IManager {
        int added, removed;

        public void addObserver(ObserverCallBack observer) {
            added++;
        }

        public void removeObserver(ObserverCallBack observer) {
            removed++;
        }
    }

    @Test
    public void listenerHelperRegistersWhileItHasObservers() {
        final CountingManager manager = new CountingManager();
        // Overriding getIManager hands the helper the counting manager instead of one found
        // through the context.
        SDKListenerHelper helper = new SDKListenerHelper(app) {
            public IManager getIManager(Context context) {
                return manager;
            }
        };
        final List<String> calls = new ArrayList<>();
        ObserverCallBack first = () -> calls.add("first");
        ObserverCallBack failing = () -> {
            throw new IllegalStateException("observer fault");
        };
        ObserverCallBack last = () -> calls.add("last");
        // Adding the same observer twice, plus two more, registers with the manager once.
        helper.addObserver(first);
        helper.addObserver(first);
        helper.addObserver(failing);
        helper.addObserver(last);
        assertEquals(1, manager.added);

        // The failing observer's exception does not stop the next one, and the twice-added
        // observer runs once, so two calls are recorded.
        helper.notifyCallBack();
        assertEquals(2, calls.size());

        // Once the user profile is terminated, notifying reaches no observer.
        DataAgent.getInstance().getUserProfile().setTerminated(true);
        helper.notifyCallBack();
        assertEquals(2, calls.size());

        // The helper unregisters only when its last observer goes, and adding an observer again
        // registers once more.
        helper.removeObserver(first);
        helper.removeObserver(failing);
        assertEquals(0, manager.removed);
        helper.removeObserver(last);
        assertEquals(1, manager.removed);
        helper.addObserver(first);
        assertEquals(2, manager.added);
    }
}
