/*
 * Groups the small callback and provider contracts that screens implement. Through them, screens
 * pass selections, trip lists, titles and scroll events to each other without depending on each
 * other's classes.
 */
package com.bralatix.apollo.interfaces;

import android.support.v4.app.Fragment;

import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.profile.ProfileTripsProvider;
import com.bralatix.apollo.views.MyDriveHorizontalScrollView;
import com.bralatix.sdk.TripSummaryItem;

/**
 * The interfaces through which the screens talk to each other.
 */
public class Interfaces {

    /**
     * sender is the object raising the selection and item is the chosen value; both are untyped,
     * so receivers must cast them.
     */
    public interface SelectionListener {
        void itemSelected(Object sender, Object item);
    }

    public interface MapDataHelper {
        MyDriveTripSummary getDriveSaveTripSummary(Fragment requester);
    }

    public interface TripListProviderSource {
        TripListProvider getTripListProvider(Object requester);

        ProfileTripsProvider getProfileTripsProvider(Object requester);
    }

    public interface TripListProvider {
        int getCount();

        TripSummaryItem getItem(int position);

        long getItemId(int position);

        int getSdkIndex(int position);

        void notifyDataSetChanged();

        boolean canOverrideTripStatusAtIndex(int index);
    }

    public interface TitleProvider {
        String getTitle();
    }

    /**
     * Passes the new and the previous scroll offsets together in one call.
     */
    public interface ScrollViewListener {
        void onScrollChanged(MyDriveHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
