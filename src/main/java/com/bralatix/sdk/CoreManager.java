/*
 * Handles the user's side of the SDK: registration at the server, authentication state, acceptance
 * of the terms and whether the subscription has ended. All of this state lives in the user profile
 * stored through DataAgent. Registration runs on the helper's thread, stores its error in
 * userError until it is read once, and reports a CORE change.
 */
package com.bralatix.sdk;

import android.content.Context;

import com.bralatix.drivekit.TelematicsHelper;
import com.bralatix.drivekit.UserProfile;
import com.bralatix.sdk.internal.SystemAccess;
import com.bralatix.telematics.data.DataAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration, authentication, terms acceptance and the user's state at the server.
 */
public class CoreManager extends ObservableManager {
    private final String appLabel;
    /**
     * Volatile because registration writes it on the helper's thread, while another thread reads
     * and clears it.
     */
    private volatile GeneralError userError;

    CoreManager(Context context, TelematicsHelper telematicsHelper, SystemAccess systemAccess, String appLabel,
            TelematicsCore telematicsCore) {
        // Passing CORE ties this manager to the core changes that the helper reports.
        super(telematicsHelper, TelematicsHelper.Change.CORE);
        this.appLabel = appLabel;
    }

    /**
     * Registers the user at the server on the helper's thread. Success stores the subscription id
     * and authenticates the user; failure stores an error for getAndClearUserErrorCode. Observers
     * are notified either way.
     */
    public void registerAndAuthenticate(final String name, final String email, final HashMap<String, String> customFields) {
        telematicsHelper.execute(new Runnable() {
            @Override
            public void run() {
                TelematicsHelper.Response response = null;
                try {
                    JSONObject custom = new JSONObject();
                    for (Map.Entry<String, String> field : customFields.entrySet()) {
                        custom.put(field.getKey(), field.getValue());
                    }
                    JSONObject body = new JSONObject().put("appLabel", appLabel).put("name", name)
                            .put("email", email).put("custom", custom);
                    // post adds the app token and, on a 410 answer, marks the user terminated
                    // before returning.
                    response = telematicsHelper.post("/register", body);
                } catch (JSONException e) {
                    // not sent: reported below as no connection
                }
                // A JSON failure while building the body also leaves response null, so it is
                // reported the same way as no answer.
                if (response == null) {
                    userError = new GeneralError(100);
                } else if (response.code == 200) {
                    UserProfile user = getUser();
                    user.setName(name);
                    user.setEmail(email);
                    // The profile is changed in place and saved before the change is reported, so
                    // observers that read it see the new state.
                    user.setSubscriptionId(response.json.optString("subscriptionId"));
                    user.setAuthenticated(true);
                    DataAgent.getInstance().save();
                } else {
                    // The server's errorCode is preferred over the HTTP status; a 409 answer
                    // without one gives GeneralError(409).
                    userError = new GeneralError(response.json.optInt("errorCode", response.code));
                }
                telematicsHelper.reportChange(TelematicsHelper.Change.CORE);
            }
        });
    }

    public boolean isAuthenticated() {
        return getUser().isAuthenticated();
    }

    public void acceptTermsAndConditions(boolean accepted) {
        // Saved straight away on the calling thread, and no change is reported for it.
        getUser().setTermsAccepted(accepted);
        DataAgent.getInstance().save();
    }

    /** The last registration error, then null until the next one. */
    public GeneralError getAndClearUserErrorCode() {
        GeneralError error = userError;
        userError = null;
        return error;
    }

    public String getSubscriptionId() {
        return getUser().getSubscriptionId();
    }

    /** True once the server has answered that this subscription has ended (HTTP 410). */
    public boolean isTerminated() {
        return getUser().isTerminated();
    }

    private UserProfile getUser() {
        return DataAgent.getInstance().getUserProfile();
    }
}
