package com.pelnenix.bearing.client.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Stand-in for the sign-in's stored profile: sign-in is not part of this app, so the signed-in
 * user's admin flag and display email are read from the app's default SharedPreferences.
 */
public class User {

    /**
     * The key of the signed-in user's app-level admin flag.
     */
    public static final String ADMIN_AT_APP_LEVEL_KEY = "user_admin_at_app_level";
    /**
     * The key of the signed-in user's display email.
     */
    public static final String DISPLAY_EMAIL_KEY = "user_display_email";

    private static User instance;

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * @return true if the signed-in user is an admin of the whole app, false when not or when no
     * one is signed in
     */
    public boolean isAdminAtAppLevel() {
        return getPreferences().getBoolean(ADMIN_AT_APP_LEVEL_KEY, false);
    }

    /**
     * @return the signed-in user's display email, or null when none is stored
     */
    public String getDisplayEmail() {
        return getPreferences().getString(DISPLAY_EMAIL_KEY, null);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
    }
}
