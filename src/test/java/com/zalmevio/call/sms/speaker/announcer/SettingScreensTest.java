/*
 * Checks the main screen's exit dialog and the pitch, rate, language and volume screens that its
 * buttons open. The helper open launches the app, clicks one button, checks that the started
 * intent names the expected screen, and builds that screen from it. The helper pick then clicks a
 * list row and requires that exactly the SMS and call services were stopped by it, before reading
 * the label. Because open drains the stopped-service record first, stops made by the main screen's
 * launch never reach pick's check.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leave-the-app dialog and the screens the settings screen's buttons open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the screens write. Each test begins with it empty, because
     * Robolectric gives every test a fresh application.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

    /** Launches the app, clicks the button and starts the screen it asked for. */
    private <T extends Activity> T open(int buttonId, Class<T> screen) {
        MainActivity main = SettingsScreenTest.launch().get();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        SettingsScreenTest.stoppedServices(); // only the stops that the screen makes are looked at
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks a row of the screen's list and returns the label it shows then. */
    private String pick(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.listView1);
        // The row's child view is passed so the click reaches the item click listener the screen
        // installed on the list. The row index doubles as the id.
        list.performItemClick(list.getChildAt(row), row, row);
        // Compared as a set: both services must be stopped, in either order, and nothing else.
        assertEquals(new HashSet<>(Arrays.asList(SMSServices.class.getName(), CallServices.class.getName())),
                new HashSet<>(SettingsScreenTest.stoppedServices()));
        return ((TextView) screen.findViewById(R.id.textView1)).getText().toString();
    }

    private int rows(Activity screen) {
        return ((ListView) screen.findViewById(R.id.listView1)).getAdapter().getCount();
    }

    @Test
    public void backKeyAsksBeforeLeavingAndNoStays() {
        MainActivity main = SettingsScreenTest.launch().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so only the dialog's two buttons can close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(R.style.DialogTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertEquals("Yes", ((TextView) dialog.findViewById(R.id.dialog_yes)).getText().toString());
        dialog.findViewById(R.id.dialog_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pitchPickStoresValueAndName() {
        SpeechPitch screen = open(R.id.btn_pitch, SpeechPitch.class);
        assertEquals(7, rows(screen));
        // Before any pick, the screen shows the default label. Rows 6 and 0 are the two ends of
        // the seven rows and store 4.0 and -2.0 as pitch.
        assertEquals("Normal", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Very high", pick(screen, 6));
        assertEquals(4.0f, prefs.getFloat("pitch", 0), 0);
        assertEquals("Very high", prefs.getString("pitchName", null));
        assertEquals("Very low", pick(screen, 0));
        assertEquals(-2.0f, prefs.getFloat("pitch", 0), 0);
    }

    @Test
    public void ratePickStoresValueAndName() {
        SpeechRate screen = open(R.id.btn_rate, SpeechRate.class);
        // There are five rate rows, from 0.5 at row 0 to 2.0 at row 4. The name shown is stored
        // next to the value.
        assertEquals(5, rows(screen));
        assertEquals("Very slow", pick(screen, 0));
        assertEquals(0.5f, prefs.getFloat("rate", 0), 0);
        assertEquals("Very slow", prefs.getString("rateName", null));
        assertEquals("Very fast", pick(screen, 4));
        assertEquals(2.0f, prefs.getFloat("rate", 0), 0);
    }

    @Test
    public void languagePickStoresTheCodeTheServicesRead() {
        SpeechLanguage screen = open(R.id.btn_language, SpeechLanguage.class);
        assertEquals("English", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        assertEquals("French", pick(screen, 1));
        assertEquals("fra", prefs.getString("key1", null));
        // A second screen built with no intent still reads the stored "fra" and maps it back to
        // its name through the code list.
        SpeechLanguage again = Robolectric.buildActivity(SpeechLanguage.class).setup().get();
        assertEquals("French", ((TextView) again.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void volumeBarsStartAtAndSetTheStreamVolumes() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int[] streams = {AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION};
        int[] bars = {R.id.seekBar_Ringtone, R.id.seekBar_Alarm, R.id.seekBar_Notification};
        for (int i = 0; i < 3; i++) {
            // Gives each stream a different start volume (2, 3 and 4), so a bar that read the
            // wrong stream would fail.
            audio.setStreamVolume(streams[i], i + 2, 0);
        }
        VolumeControl screen = open(R.id.btn_volume, VolumeControl.class);
        for (int i = 0; i < 3; i++) {
            SeekBar bar = screen.findViewById(bars[i]);
            assertEquals(audio.getStreamMaxVolume(streams[i]), bar.getMax());
            assertEquals(i + 2, bar.getProgress());
            // Moving a bar writes the stream volume at once, with no save step.
            bar.setProgress(1);
            assertEquals(1, audio.getStreamVolume(streams[i]));
        }
    }
}
