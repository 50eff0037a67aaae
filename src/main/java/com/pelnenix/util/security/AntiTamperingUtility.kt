package com.pelnenix.util.security

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.pm.ApplicationInfo

import androidx.annotation.VisibleForTesting

import com.pelnenix.bearing.R

/**
 * Utility Class used to somewhat combat applications being tampered with
 *
 * This utility class uses simple checks to try to identify if an application has
 * been tampered with. It looks at information like the package name and debuggable flag and
 * identifies if it was tampered with.
 *
 * If this utility class identifies an application has one of the trace methods of an application
 * being tampered with, it springs a pop up identifying this.
 */
object AntiTamperingUtility {

    /**
     * Verifies that the package name for this application starts with our package name.
     *
     * @param packageName The name of this application gotten from [Application.getPackageName]
     * @return true if package is valid, false if it is not.
     */
    @VisibleForTesting
    fun verifyPackageNameValid(packageName: String) =
            packageName.startsWith("com.pelnenix.appujuaUpHa7Y")

    /**
     * Verifies that this application is not debuggable.
     *
     * Verifies that the application flag for our actual package is not debuggable.
     *
     * @param applicationInfo The application info of this application gotten from
     * [Application.getApplicationInfo]
     * @return true if debuggable flag is off, false if it is not.
     */
    @VisibleForTesting
    fun verifyDebuggableFlagOff(applicationInfo: ApplicationInfo) =
            ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)) == 0

    /**
     * Verifies that multiple elements of the application have not been tampered with.
     *
     * This function only returns false if all the individual elements are verified as being correct.
     *
     * @param context The context used to reference the needed portions.
     * @return true if it was tampered with, false if it was not.
     */
    private fun wasApplicationTamperedWith(context: Application): Boolean {
        val packageName = context.packageName
        // Any name that does not begin with the expected prefix counts as tampering, while
        // suffixed variants of it still pass. The debuggable flag is read only after the name
        // passes.
        if (verifyPackageNameValid(packageName)) {
            val applicationInfo = context.applicationInfo
            // Only the FLAG_DEBUGGABLE bit is tested. Other flags are masked out, so a debuggable
            // build makes the AND nonzero and fails.
            if (verifyDebuggableFlagOff(applicationInfo)) {
                return false
            }
        }
        // Reached when either check fails, so false comes back only when both pass.
        return true
    }

    /**
     * Triggers a Tampering Alert Dialog.
     *
     * Triggers an AlertDialog to let the user know that the application was detected as tampered with.
     */
    private fun triggerTamperingAlert(activity: Activity) {
        // The builder takes the Activity rather than the Application, because a dialog must attach
        // to an activity window.
        AlertDialog.Builder(activity)
                .setTitle(R.string.security_anti_tampering_alert_title)
                .setMessage(R.string.security_anti_tampering_alert_message)
                .setCancelable(false)
                .setNegativeButton(R.string.universal_ok) { dialog, _ -> dialog.dismiss() }
                .setOnCancelListener { dialog -> dialog.dismiss() }
                .create()
                .show()
    }

    /**
     * Begins the process of detecting that we have been tampered with.
     */
    @JvmStatic fun startDetection(activity: Activity?) {
        // A null activity skips detection without showing anything.
        if (activity != null) {
            // Checks run against the owning Application, so every activity of the app gives the
            // same result.
            val application = activity.application
            if (wasApplicationTamperedWith(application)) {
                triggerTamperingAlert(activity)
            }
        }
    }
}
