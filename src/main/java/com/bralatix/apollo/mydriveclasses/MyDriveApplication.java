/*
 * Application object that builds the telematics core once at start-up and keeps one listener
 * helper per SDK manager, so every screen reaches the same core and helpers through getApp. It
 * also answers display and locale questions: screen width, version name, and which distance unit
 * and label to show.
 */
package com.bralatix.apollo.mydriveclasses;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bralatix.apollo.R;
import com.bralatix.apollo.home.HomeActivity;
import com.bralatix.apollo.utils.DisplayUtils;
import com.bralatix.apollo.utils.SDKCoreManagerListenerHelper;
import com.bralatix.apollo.utils.SDKRecordingManagerListenerHelper;
import com.bralatix.apollo.utils.SDKScoreManagerListenerHelper;
import com.bralatix.apollo.utils.SDKTripManagerListenerHelper;
import com.bralatix.sdk.TelematicsCore;

import java.util.Locale;

public class MyDriveApplication extends Application {

    public enum DistanceUnit {
        KM, MILES
    }

    private TelematicsCore telematicsCore;
    private SDKCoreManagerListenerHelper sdkCoreManagerListenerHelper;
    private SDKTripManagerListenerHelper sdkTripManagerListenerHelper;
    private SDKScoreManagerListenerHelper sdkScoreManagerListenerHelper;
    private SDKRecordingManagerListenerHelper sdkRecordingManagerListenerHelper;

    /**
     * Returns null for a null context.
     */
    public static MyDriveApplication getApp(Context context) {
        // Going through getApplicationContext means an activity, service or fragment context all
        // yield the same single instance.
        return context != null ? (MyDriveApplication) context.getApplicationContext() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The core is created and initialised before the helpers are built, and every getter here
        // returns null until onCreate has run.
        telematicsCore = new TelematicsCore(this);
        telematicsCore.initalise(getString(R.string.appToken), false, HomeActivity.class, getString(R.string.app_name));
        sdkCoreManagerListenerHelper = new SDKCoreManagerListenerHelper(this);
        sdkTripManagerListenerHelper = new SDKTripManagerListenerHelper(this);
        sdkScoreManagerListenerHelper = new SDKScoreManagerListenerHelper(this);
        sdkRecordingManagerListenerHelper = new SDKRecordingManagerListenerHelper(this);
    }

    public TelematicsCore getTelematicsCore() {
        return telematicsCore;
    }

    public SDKCoreManagerListenerHelper getSDKCoreManagerListenerHelper() {
        return sdkCoreManagerListenerHelper;
    }

    public SDKTripManagerListenerHelper getSDKTripManagerListenerHelper() {
        return sdkTripManagerListenerHelper;
    }

    public SDKScoreManagerListenerHelper getSDKScoreManagerListenerHelper() {
        return sdkScoreManagerListenerHelper;
    }

    public SDKRecordingManagerListenerHelper getSDKRecordingManagerListenerHelper() {
        return sdkRecordingManagerListenerHelper;
    }

    /**
     * False once the server has ended this user's service; SDK callbacks are then ignored.
     */
    public boolean isRunPermitted() {
        return !telematicsCore.getCoreManager().isTerminated();
    }

    public int getDisplayWidthPx() {
        return DisplayUtils.getScreenWidthPx(this);
    }

    /**
     * Falls back to an empty string when the package manager cannot find this package.
     */
    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Miles in the UK and the US, kilometres elsewhere.
     */
    public DistanceUnit getDistanceUnit() {
        // Only the country part of the default locale counts: en_US and en_GB give MILES, while
        // fr_FR or en_AU give KM. The locale is read on every call, so a change of system locale
        // takes effect at the next refresh.
        String country = Locale.getDefault().getCountry();
        return "GB".equals(country) || "US".equals(country) ? DistanceUnit.MILES : DistanceUnit.KM;
    }

    /**
     * Stays in step with getDistanceUnit, so the label always matches the figure DriveFragment
     * formats.
     */
    public int getStringResourceForDistanceUnit() {
        return getDistanceUnit() == DistanceUnit.MILES ? R.string.miles : R.string.km;
    }
}
