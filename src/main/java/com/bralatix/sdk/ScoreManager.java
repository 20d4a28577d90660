/*
 * Reads the driver's scores and total distance from the profile JSON of DataAgent's UserProfile,
 * and can clear that profile. Nothing is cached: each getter looks the profile up again, so after
 * a SCORE change observers read the new values.
 */
package com.bralatix.sdk;

import android.content.Context;

import com.bralatix.drivekit.TelematicsHelper;
import com.bralatix.sdk.internal.SystemAccess;
import com.bralatix.telematics.data.DataAgent;

import org.json.JSONObject;

/**
 * The driver's profile scores from the server: "overall", "anticipation", "smoothness", "pace"
 * and "calmness", 0..100, and the total distance driven.
 */
public class ScoreManager extends ObservableManager {

    ScoreManager(Context context, CoreManager coreManager, TelematicsHelper telematicsHelper, SystemAccess systemAccess) {
        super(telematicsHelper, TelematicsHelper.Change.SCORE);
    }

    /** The score, or -1 while the server has sent no profile. */
    public float getScoreProperty(String property) {
        JSONObject profile = DataAgent.getInstance().getUserProfile().getProfile();
        // optDouble also falls back to -1 when the key is missing or not a number, so -1 means no
        // value either way.
        return profile == null ? -1 : (float) profile.optDouble(property, -1);
    }

    public float getTotalDistanceInKm() {
        JSONObject profile = DataAgent.getInstance().getUserProfile().getProfile();
        // A missing profile or a missing "distanceKm" entry gives 0 here, not -1.
        return profile == null ? 0 : (float) profile.optDouble("distanceKm", 0);
    }

    public float getTotalDistanceInMiles() {
        return TripSummaryItem.toMiles(getTotalDistanceInKm());
    }

    public void clearAllData() {
        // With the profile null, every score reads -1 and the distance 0 until a profile is set
        // again.
        DataAgent.getInstance().getUserProfile().setProfile(null);
        DataAgent.getInstance().save();
        telematicsHelper.reportChange(TelematicsHelper.Change.SCORE);
    }
}
