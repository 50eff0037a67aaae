/*
 * Tests the crash reporting path. Calling the default uncaught exception handler writes
 * crash_report.txt in the files directory. A later LauncherActivity launch then opens a chooser
 * around a plain-text send intent, with the report attached through a file provider. The admin
 * preference changes the recipient, and when no activity can take the intent a toast appears
 * instead.
 */
package com.pelnenix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.LauncherActivity;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void uncaughtExceptionSavesReportReplacingTheLastOne() throws Exception {
        // Calling the installed default handler directly runs the same save step that a real crash
        // would.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        File report = new File(app.getFilesDir(), "crash_report.txt");

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        String first = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(first.startsWith("CC App Crash Date: "));
        // With no event selected, the header has fixed lines for app oid, build environment, sha
        // and release version, followed by blank lines and no event line.
        assertTrue(first.contains("\nCC App Oid: bearing-app\nCC Build Environment: production\n"
                + "CC Build Sha: local\nCC Release Version: 1.0\n\n\n\n"));
        assertTrue(first.contains("java.lang.IllegalStateException: first crash"));

        // Once an event oid is stored, the next report adds an event line right after the release
        // version. The new report replaces the file instead of appending to it, so the first
        // message is gone.
        preferences.edit().putString(Event.SELECTED_EVENT_OID_KEY, "event-7").commit();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
        String second = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(second.contains("CC Release Version: 1.0\nCC Event Oid: event-7\n"));
        assertTrue(second.contains("second crash"));
        assertFalse(second.contains("first crash"));
    }

    @Test
    public void launchOffersTheReportByEmailOrToastsWithoutAnEmailApp() throws Exception {
        CrashReporter.getInstance().saveCrashReportToFile(new IllegalStateException("boom"));

        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent send = nextSendIntent();
        assertEquals("text/plain", send.getType());
        assertArrayEquals(new String[]{"support@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.crash_report_email_subject, "Bearing"),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.crash_report_email_body, "Bearing"),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI from the file provider, and reading it through the
        // resolver must give back the saved report.
        assertEquals("com.pelnenix.appujuaUpHa7Y.file.provider", attachment.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(attachment)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("boom"));
        }

        // For an app-level admin, the send intent goes to the user's stored display email instead
        // of the default support address.
        preferences.edit().putBoolean(User.ADMIN_AT_APP_LEVEL_KEY, true)
                .putString(User.DISPLAY_EMAIL_KEY, "admin@mail.example").commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertArrayEquals(new String[]{"admin@mail.example"},
                nextSendIntent().getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With checkActivities on, Robolectric refuses to start an intent that nothing resolves,
        // so the reporter must fall back to the no-email-app toast.
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(app.getString(R.string.no_email_app_toast), ShadowToast.getTextOfLatestToast());
    }

    private Intent nextSendIntent() {
        // Each launch is expected to start a chooser that wraps the actual send intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
