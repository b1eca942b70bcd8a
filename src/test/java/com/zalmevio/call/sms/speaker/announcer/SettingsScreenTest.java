/*
 * Checks the main settings screen: its checkboxes, the delay and repeat pickers, the reset dialog,
 * the ad banner and the launch counter. The launch helper starts MainActivity through the
 * manifest's launch intent. The other screen tests also use it, along with stoppedServices, which
 * drains the record of stopped services. Each test starts from an empty preferences file, so the
 * states checked first are the app's defaults.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

    /** Starts the activity the manifest names as launcher, as the phone's launcher does. */
    static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is fully built when it is returned.
        // Callers that need recreate keep the controller.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The services the app stopped since the last call, by class name, in order. */
    public static List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        // Each call empties the shadow's queue, so a later call reports only the stops made after
        // it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private int textColor(MainActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void settingsShowStoredFlagsAndStoreAToggleAtOnce() {
        MainActivity activity = launch().get();
        // Checked boxes are expected in black text and unchecked ones in the divider color. Both
        // colors are read from resources, not fixed here.
        int black = activity.getResources().getColor(R.color.black);
        int divider = activity.getResources().getColor(R.color.devider);
        // With empty preferences, call, SMS and volume-stop are on, and the other five boxes are
        // off.
        int[] on = {R.id.call_checkbox, R.id.sms_checkbox, R.id.volume_stop_announcement_chkbx};
        int[] off = {R.id.content_sms_checkbox, R.id.announce_in_silent_mode_chkBx,
                R.id.announce_in_vibrate_mode_chkBx, R.id.announce_in_call_active_chkBx,
                R.id.allow_volume_lower_announcing};
        for (int id : on) {
            assertTrue(((CheckBox) activity.findViewById(id)).isChecked());
            assertEquals(black, textColor(activity, id));
        }
        for (int id : off) {
            assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
            assertEquals(divider, textColor(activity, id));
        }
        // Launching the screen stops the SMS service, which shows up as the first recorded stop.
        assertEquals(SMSServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.content_sms_checkbox).performClick();
        activity.findViewById(R.id.call_checkbox).performClick();
        // Each click is stored at once, with no save button, and the text color follows the new
        // state.
        assertTrue(prefs.getBoolean("smsContent", false));
        assertFalse(prefs.getBoolean("call", true));
        assertEquals(black, textColor(activity, R.id.content_sms_checkbox));
        assertEquals(divider, textColor(activity, R.id.call_checkbox));

        // A fresh launch shows what was stored.
        MainActivity again = launch().get();
        assertTrue(((CheckBox) again.findViewById(R.id.content_sms_checkbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.call_checkbox)).isChecked());
        assertEquals(divider, textColor(again, R.id.call_checkbox));
    }

    @Test
    public void adBannerHidesWhenItsLoadFails() {
        MainActivity activity = launch().get();
        // Runs the banner's load callback, after which the banner is expected to be gone from the
        // layout.
        idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void delayPickStoresOptionAndMilliseconds() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.delayAnnounceBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCount());
        // With nothing stored, item 2 is preselected. Picking item 3 stores both the index and
        // 3000 ms, and the pick closes the dialog.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, prefs.getInt("DelaySpeakingOption", -1));
        assertEquals(3000, prefs.getInt("DelayInMilliSeconds", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void repeatPickStoresOptionAndCountWithContinuousAsHundred() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.repeatAnnounceBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCount());
        // Item 1 is the default. Item 0, the continuous option, is stored as a repeat count of
        // 100.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(0, prefs.getInt("RepeatSpeakingOption", -1));
        assertEquals(100, prefs.getInt("RepeatSpeakCount", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetYesClearsTheFileAndRelaunchesWithDefaults() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.call_checkbox).performClick();
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.reset_default).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button leaves the stored off state in place and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertFalse(prefs.getBoolean("call", true));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.reset_default).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The positive button clears the file, finishes this activity and starts MainActivity
        // again. The fresh screen shows the defaults, and the counter restarts at 1.
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertTrue(((CheckBox) fresh.findViewById(R.id.call_checkbox)).isChecked());
        assertEquals(1, prefs.getInt("COUNT_BACK", -1));
    }

    @Test
    public void launchCounterCyclesOverFreshLaunchesAndHoldsOnRecreation() {
        // Four fresh launches on one preferences file give 1, 2, 3 and then 1 again, so the
        // counter wraps after 3.
        int[] expected = {1, 2, 3, 1};
        for (int count : expected) {
            launch();
            assertEquals(count, prefs.getInt("COUNT_BACK", -1));
        }
        ActivityController<MainActivity> controller = launch();
        assertEquals(2, controller.get().count);
        // The fifth launch makes the counter 2. Recreating that activity keeps 2, both in its
        // field and in the file, so only a fresh launch advances it.
        controller.recreate();
        assertEquals(2, controller.get().count);
        assertEquals(2, prefs.getInt("COUNT_BACK", -1));
    }
}
