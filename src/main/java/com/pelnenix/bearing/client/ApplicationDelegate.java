package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

import com.pelnenix.util.CrashReporter;

/**
 * The app's Application class. It keeps the application context for the code that has no other
 * and saves a crash report for every uncaught exception.
 */
public class ApplicationDelegate extends Application {

    private static Context context;

    /**
     * Returns the application context, set when the app is created.
     *
     * @return the application context
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The report is saved first, then the exception goes on to the handler that was there
        // before, which ends the process as usual.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            CrashReporter.getInstance().saveCrashReportToFile(e);
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, e);
            }
        });
    }
}
