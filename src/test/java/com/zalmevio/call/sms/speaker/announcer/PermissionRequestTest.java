/*
 * Drives the runtime-permission flow that starting the settings screen sets off through Dexter,
 * for three different answers from the user. Each test launches the app and takes the
 * DexterActivity that launch starts. It checks that the activity asks for exactly the four
 * permissions, answers every one with the same result, and then looks at what the app starts next.
 * The reset before each test matters, and so does the order inside launchAndAnswer: grant in the
 * shadow before the result is delivered, then idle the looper after it. Together they let the
 * answer's effects show up as started activities.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    /**
     * The four permissions the prompt must ask for. They are compared as a set, so their order in
     * the request does not matter.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetDexter() {
        // Dexter keeps one static instance; a request left pending by another test would block ours.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /** Starts the settings screen, lets Dexter's activity ask, and answers the system's prompt. */
    private void launchAndAnswer(int answer) {
        SettingsScreenTest.launch();
        Intent dexterIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexterIntent.getComponent().getClassName());
        // Building DexterActivity through setup runs its lifecycle, which makes the permission
        // request and records it on the activity's shadow.
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)), new HashSet<>(Arrays.asList(request.requestedPermissions)));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        shadowOf(app).clearNextStartedActivities(); // the system's own prompt
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow before the result arrives makes later permission checks agree
            // with the answer. On denial nothing is granted.
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs what the result posted to the main looper, such as a new request or the settings
        // intent, so the assertions can see it.
        idleMainLooper();
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        launchAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionsAreAskedAgain() {
        for (String permission : PERMISSIONS) {
            // With the rationale flag set, Dexter treats the denial as an ordinary one rather than
            // a permanent one. The app therefore asks again by starting DexterActivity exactly
            // once more.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        launchAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(DexterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void permanentlyDeniedPermissionOpensTheAppsDetailsSettings() {
        // Without the rationale flag, a denial counts as permanent, and the app sends the user to
        // its own details page in system settings.
        launchAndAnswer(PackageManager.PERMISSION_DENIED);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The system would refuse a new prompt at once, so asking again would only loop.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
