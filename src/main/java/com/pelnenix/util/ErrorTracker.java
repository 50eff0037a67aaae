package com.pelnenix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the facts about the build that error reports carry.
 */
public final class ErrorTracker {

    /**
     * The name of the application meta-data entry in the manifest that holds the build's sha.
     */
    private static final String BUILD_SHA_META_DATA = "com.pelnenix.util.BUILD_SHA";

    private ErrorTracker() {
    }

    /**
     * Loads the build's sha from the application's meta-data Bundle.
     *
     * @param context any context of the app
     * @return the build's sha, or null when the manifest gives none
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(BUILD_SHA_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
