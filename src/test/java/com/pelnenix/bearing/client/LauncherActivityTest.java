/*
 * Launches LauncherActivity under Robolectric to check that the tamper alert appears only once the
 * app is flagged debuggable. It also checks that package names are accepted only when they begin
 * with the expected app id.
 */
package com.pelnenix.bearing.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;

import com.pelnenix.bearing.R;
import com.pelnenix.util.security.AntiTamperingUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launchShowsTamperAlertOnlyWhenDebuggable() {
        // The first launch runs with the application's default flags, so no alert dialog may exist
        // yet.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Setting FLAG_DEBUGGABLE on the shared application info makes the next launch's check
        // raise the alert, which is recognised by its title string.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(LauncherActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.security_anti_tampering_alert_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void packageNameMustStartWithTheAppId() {
        // A name that adds a suffix after the app id passes, while one with a different prefix but
        // the same last segment fails.
        assertTrue(AntiTamperingUtility.INSTANCE.verifyPackageNameValid("com.pelnenix.appujuaUpHa7Y.debug"));
        assertFalse(AntiTamperingUtility.INSTANCE.verifyPackageNameValid("com.other.appujuaUpHa7Y"));
    }
}
