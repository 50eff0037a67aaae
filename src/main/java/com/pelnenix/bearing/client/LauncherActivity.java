package com.pelnenix.bearing.client;

import android.app.Activity;
import android.os.Bundle;

import com.pelnenix.util.CrashReporter;
import com.pelnenix.util.security.AntiTamperingUtility;

/**
 * The launcher activity. On start it runs the tamper check and offers to send the report of an
 * earlier crash.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntiTamperingUtility.startDetection(this);

        if (CrashReporter.getInstance().crashReportExists()) {
            CrashReporter.getInstance().sendCrashReportViaEmail();
        }
    }
}
