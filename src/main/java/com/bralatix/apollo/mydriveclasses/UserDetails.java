/*
 * Holds the registration details in a normalised form. The constructors trim each value and turn
 * null into an empty string, so the getters and validators never see null. The details are read
 * from and written to a private SharedPreferences file. Each validator returns a message ready to
 * show, or null when the value is valid.
 */
package com.bralatix.apollo.mydriveclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.bralatix.apollo.R;

/**
 * The user's name, email and optional phone, as entered at registration.
 */
public class UserDetails {
    private static final String PREFS_NAME = "userDetails";

    private final String name;
    private final String email;
    private final String phone;

    public UserDetails(String name, String email, String phone) {
        this.name = name == null ? "" : name.trim();
        this.email = email == null ? "" : email.trim();
        this.phone = phone == null ? "" : phone.trim();
    }

    /**
     * The saved details.
     */
    public UserDetails(Context context) {
        // A missing key reads as null, which the main constructor then turns into an empty string.
        this(getPrefs(context).getString("name", null), getPrefs(context).getString("email", null),
                getPrefs(context).getString("phone", null));
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Null when no phone was given.
     */
    public String getPhone() {
        // An empty phone, including one that was saved as empty, reads back as null.
        return phone.isEmpty() ? null : phone;
    }

    /** An error to show, or null when valid: the name is required. */
    public String validateName(Context context) {
        return name.isEmpty() ? context.getString(R.string.nameRequired) : null;
    }

    /** An error to show, or null when valid: the email is required and well formed. */
    public String validateEmail(Context context) {
        if (email.isEmpty()) {
            return context.getString(R.string.emailRequired);
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : context.getString(R.string.emailInvalid);
    }

    /** An error to show, or null when valid: the phone is optional, well formed when given. */
    public String validatePhone(Context context) {
        // A missing phone passes; otherwise the trimmed value must match Android's phone pattern.
        return getPhone() == null || Patterns.PHONE.matcher(phone).matches() ? null : context.getString(R.string.phoneInvalid);
    }

    public void save(Context context) {
        // commit writes synchronously, and when no phone was given the phone is stored as an empty
        // string.
        getPrefs(context).edit().putString("name", name).putString("email", email).putString("phone", phone).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
