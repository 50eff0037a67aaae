package com.pelnenix.util;

import android.util.Log;

/**
 * Writes the app's log messages to Android's log.
 */
public final class CCLogger {

    private CCLogger() {
    }

    /**
     * Logs a message at error level.
     *
     * @param tag     the tag naming the source of the message
     * @param message the message, which may be null (Android's log rejects a null message, so it
     *                is written as "null")
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
