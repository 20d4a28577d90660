/*
 * Wraps the system services the managers need: the GPS provider's state and updates through
 * LocationManager, the ongoing recording notification through NotificationManager, and the wall
 * clock. Each method fetches its service from the Context it is given, so the class holds no state
 * and one instance can serve every manager.
 */
package com.bralatix.sdk.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.bralatix.apollo.R;
import com.bralatix.telematics.data.StaticConfig;

/**
 * The device as the managers use it: GPS, the recording notification and the clock.
 */
public class SystemAccess {
    /**
     * One fixed id, so a second show replaces the notification and cancel removes it whichever
     * show posted it.
     */
    private static final int RECORDING_NOTIFICATION_ID = 1;

    public boolean isGpsEnabled(Context context) {
        return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void requestGpsUpdates(Context context, LocationListener listener) {
        // A minimum time and distance of 0 ask for every fix; passing the main looper makes the
        // listener run on the main thread.
        getLocationManager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener,
                Looper.getMainLooper());
    }

    public void removeGpsUpdates(Context context, LocationListener listener) {
        getLocationManager(context).removeUpdates(listener);
    }

    /** An ongoing notification that opens StaticConfig's notification start class. */
    @SuppressWarnings("deprecation")
    public void showRecordingNotification(Context context) {
        // Tapping the notification opens the class set in StaticConfig.init, through an immutable
        // PendingIntent with request code 0.
        Intent intent = new Intent(context, StaticConfig.getNotificationStartClass());
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.recording)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.recordingNotification))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        getNotificationManager(context).notify(RECORDING_NOTIFICATION_ID, notification);
    }

    public void cancelRecordingNotification(Context context) {
        getNotificationManager(context).cancel(RECORDING_NOTIFICATION_ID);
    }

    public long currentTimeMillis() {
        // Every trip timestamp and live duration in the managers comes from here.
        return System.currentTimeMillis();
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
