package com.pelnenix.bearing.client.model;

import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The events of the app.
 */
public class Event {

    /**
     * The key in the app's default SharedPreferences under which the selected event's oid is stored.
     */
    public static final String SELECTED_EVENT_OID_KEY = "selected_event_oid";

    /**
     * Returns the oid of the event that the user selected.
     *
     * @return the selected event's oid, or null when none is selected
     */
    public static String getSelectedEventOid() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString(SELECTED_EVENT_OID_KEY, null);
    }
}
