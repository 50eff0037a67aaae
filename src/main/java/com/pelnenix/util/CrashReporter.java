/*
 * Keeps a single crash report file in the app's files directory and lets the user email it.
 * saveCrashReportToFile replaces any earlier report with a header of UTC time, app, build, release
 * and selected-event details, then the stack trace. crashReportExists checks for that file, and
 * sendCrashReportViaEmail attaches it through a FileProvider URI when present, then opens an app
 * chooser. Every method locates the file through getCrashFile, so all of them agree on its path.
 */
package com.pelnenix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.User;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CrashReporter {

    private static CrashReporter instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CrashReporter getInstance(){
        if(instance == null){
            instance = new CrashReporter();
        }
        return instance;
    }

    public void saveCrashReportToFile(Throwable e){
        // Date and time at which the crash occurred.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        // Setting UTC on the formatter makes both the printed time and its z suffix UTC, whatever
        // the device's zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String thisCrashDateMessage = "CC App Crash Date: " + dateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());

        String appOidMessage = "CC App Oid: " + ApplicationDelegate.getContext().getString(R.string.cc_application_oid);
        String flavorEnvMessage = "CC Build Environment: " + ApplicationDelegate.getContext().getString(R.string.cc_environment);
        String buildMessage = "CC Build Sha: " + ErrorTracker.loadBuildVersionFromBundle(ApplicationDelegate.getContext());
        String releaseVersionMessage = "CC Release Version: " + ApplicationDelegate.getContext().getString(R.string.cc_release_version);
        // Built on every call, but written only when the selected event oid is non-empty.
        String eventOidMessage = "CC Event Oid: " + Event.getSelectedEventOid();

        File crashFile = getCrashFile();

        // example: if we already had a crash we could have multiple crashes within the same session
        // for now the new crash will be what we save to the file
        if (crashFile.exists()) {
            // Only the newest report is kept, so an earlier crash in the same session is
            // overwritten.
            crashFile.delete();
        }

        // create the necessary directories
        if ((crashFile.getParentFile()!=null) && (!crashFile.getParentFile().exists())) {
            // Creates the parent directories so that createNewFile below does not fail on a
            // missing directory.
            crashFile.getParentFile().mkdirs();
        }
        try {
            // An IOException here or from the PrintWriter is swallowed, so the crash leaves no
            // report or only a partial one.
            crashFile.createNewFile();
            PrintWriter crashHistoryWriter = new PrintWriter(crashFile);
            crashHistoryWriter.println(thisCrashDateMessage);
            crashHistoryWriter.println(appOidMessage);
            crashHistoryWriter.println(flavorEnvMessage);
            crashHistoryWriter.println(buildMessage);
            crashHistoryWriter.println(releaseVersionMessage);
            if(!TextUtils.isEmpty(Event.getSelectedEventOid())) {
                crashHistoryWriter.println(eventOidMessage);
            }
            // println adds its own line break after the two in the string, leaving blank lines
            // between the header and the trace.
            crashHistoryWriter.println("\n\n");
            e.printStackTrace(crashHistoryWriter);
            crashHistoryWriter.close();
        } catch (IOException ioe) {
            // ignore
        }
    }

    public boolean crashReportExists(){
        return getCrashFile().exists();
    }

    @NonNull
    private File getCrashFile() {
        return new File(ApplicationDelegate.getContext().getFilesDir(), "crash_report.txt");
    }

    public void sendCrashReportViaEmail(){
        Context context = ApplicationDelegate.getContext();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getEmailRecipient() });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getCrashReportEmailSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, getCrashReportEmailBody());
        // Lets the app that receives the intent read the attachment URI, which it could not open
        // otherwise.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File crashFile = getCrashFile();
        if (crashFile.exists()) {
            // FileProvider throws IllegalArgumentException if the file lies outside the paths
            // configured for this authority.
            Uri attachmentUri = FileProvider.getUriForFile(context, "com.pelnenix.appujuaUpHa7Y.file.provider", crashFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        }

        try {
            Intent chooserIntent = Intent.createChooser(emailIntent, context.getString(R.string.universal_action_chooser));
            // NEW_TASK is required when an activity is started from a context that is not an
            // activity.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the chooser intent.
            Toast.makeText(context, R.string.no_email_app_toast, Toast.LENGTH_SHORT).show();
        }

    }

    protected String getEmailRecipient() {
        // App-level admins get the report at their own display email, and every other user sends
        // it to the support address.
        if(User.getInstance().isAdminAtAppLevel()){
            return User.getInstance().getDisplayEmail();
        } else {
            return "support@mail.example";
        }
    }

    protected String getCrashReportEmailSubject(){
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        // The subject string resource receives the app display name as its format argument, and
        // the body below is built the same way.
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_subject, appName);
    }

    protected String getCrashReportEmailBody(){
        String appName = ApplicationDelegate.getContext().getString(R.string.app_display_name);
        return ApplicationDelegate.getContext().getString(R.string.crash_report_email_body, appName);
    }
}
