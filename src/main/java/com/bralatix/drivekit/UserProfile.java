/*
 * Plain holder for the stored user, with toJson and fromJson as its stored form. The managers and
 * the helper reach it through DataAgent, change it, then save. The profile object holds the
 * server's latest scores and is replaced as a whole after each processed trip.
 */
package com.bralatix.drivekit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored user: details, subscription, terms, terminated state and the server's latest
 * profile scores.
 */
public class UserProfile {
    private String name;
    private String email;
    private String subscriptionId;
    private boolean authenticated;
    private boolean termsAccepted;
    private boolean terminated;
    /** {overall, anticipation, smoothness, pace, calmness, distanceKm}, or null before any. */
    private JSONObject profile;

    public UserProfile() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public JSONObject getProfile() {
        return profile;
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put removes a key whose value is null, so an unset name, email, subscription
        // id or profile is simply left out.
        return new JSONObject().put("name", name).put("email", email).put("subscriptionId", subscriptionId)
                .put("authenticated", authenticated).put("termsAccepted", termsAccepted)
                .put("terminated", terminated).put("profile", profile);
    }

    public static UserProfile fromJson(JSONObject json) {
        UserProfile user = new UserProfile();
        // Passing null as the fallback keeps absent strings null, matching how toJson leaves them
        // out; absent booleans read as false.
        user.name = json.optString("name", null);
        user.email = json.optString("email", null);
        user.subscriptionId = json.optString("subscriptionId", null);
        user.authenticated = json.optBoolean("authenticated");
        user.termsAccepted = json.optBoolean("termsAccepted");
        user.terminated = json.optBoolean("terminated");
        // A missing or non-object profile reads as null, the state before any trip has been
        // processed.
        user.profile = json.optJSONObject("profile");
        return user;
    }
}
