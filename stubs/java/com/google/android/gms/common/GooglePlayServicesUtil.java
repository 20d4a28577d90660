// Stand-in for Google Play services' availability check (not served here). The stand-in map in
// com.google.android.gms.maps is always there, so the services count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // This returns SUCCESS for any non-null context without checking the device, unlike Play
        // services, which reports whether the services are installed and up to date.
        return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
