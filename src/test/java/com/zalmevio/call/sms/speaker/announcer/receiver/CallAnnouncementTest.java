/*
 * Checks the path from the phone-state broadcast, through the app's receiver, to CallServices
 * speaking the caller. The helper phoneState sends the broadcast and returns the service the
 * receiver started. The helper runAnnouncer then builds that service and hands its TextToSpeech
 * the init callback. After that, the tests read what was spoken, the engine params, the volumes
 * and any started activity. Before each test the Contacts provider is set up to answer the name
 * lookup and the TTS shadow gets one available language. Where the receiver's running-service
 * check matters, the ActivityManager's service list is faked.
 */
package com.zalmevio.call.sms.speaker.announcer.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncementTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void phone() {
        // Registers the test provider under the contacts authority, so the service's PhoneLookup
        // query is answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Makes US English available to the engine. The announcing tests need the default language
        // to be found, while "deu" stays unavailable for the installer test.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /** The phone's PHONE_STATE broadcast; returns the service the app started, or null. */
    private Intent phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // started service can be read. getNextStartedService also removes that service from the
        // queue.
        idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    /** Starts the service as the system does for the intent, and gives it the TTS engine's init. */
    static TextToSpeech runAnnouncer(Class<? extends android.app.Service> service, Intent started) {
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Calls create and then startCommand with flags 0 and start id 1, the calls the system
        // makes for a started service.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initializes by itself, so onInit with SUCCESS is fired by hand.
        // Until then nothing is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void ringingCallIsAnnouncedByNameAtTheStoredRateAndRepeated() {
        prefs.edit().putInt("RepeatSpeakCount", 2).putInt("DelayInMilliSeconds", 1000).putFloat("rate", 1.5f)
                .putFloat("pitch", 2.0f).commit();
        TextToSpeech tts = runAnnouncer(CallServices.class, phoneState(TelephonyManager.EXTRA_STATE_RINGING, Contacts.NUMBER));
        assertEquals("Alice is calling you", shadowOf(tts).getLastSpokenText());
        assertTrue(Contacts.lastCursor.isClosed());
        assertNull(shadowOf(app).getNextStartedActivity()); // the voice data is there: no installer
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The stored floats reach the engine scaled by 100: rate 1.5 becomes 150 and pitch 2.0
        // becomes 200. The field is private, hence the reflective read.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // With two repeats stored, the second announcement comes exactly 2500 ms after the first.
        // At 2499 ms only one has been spoken and at 2500 ms two have. Another 2500 ms brings no
        // third announcement, only the service's stop.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
        assertEquals(CallServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unknownCallerIsAnnouncedAsUnknownAndVolumeBalanced() {
        prefs.edit().putBoolean("allowVolumeLower", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The provider does not know this number and returns an empty cursor, so the
        // unknown-caller text is spoken.
        TextToSpeech tts = runAnnouncer(CallServices.class, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550001"));
        assertEquals("An unknown caller is calling you", shadowOf(tts).getLastSpokenText());
        // With volume lowering allowed, the ring drops from 5 to 1 and music rises to its maximum
        // while speaking. The utterance's onDone puts back 5 and 3.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(tts).getUtteranceProgressListener().onDone("utteranceID");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void missingLanguageOpensTheVoiceDataInstallerInItsOwnTask() {
        prefs.edit().putString("key1", "deu").commit();
        TextToSpeech tts = runAnnouncer(CallServices.class, phoneState(TelephonyManager.EXTRA_STATE_RINGING, Contacts.NUMBER));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, installer.getAction());
        // The installer is asked for the stored code as it is. It needs NEW_TASK because it is
        // started from a service rather than an activity.
        assertEquals(Collections.singletonList("deu"), installer.getStringArrayListExtra("checkVoiceDataFor"));
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void ringerModeDecidesWhetherToAnnounce() {
        String ringing = TelephonyManager.EXTRA_STATE_RINGING;
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // In silent mode a ring starts no service unless the silent-mode flag is set. That flag
        // does not carry over to vibrate mode, which has its own flag.
        assertNull(phoneState(ringing, Contacts.NUMBER));
        prefs.edit().putBoolean("AnnouncewhileSilentMode", true).commit();
        assertTrue(phoneState(ringing, Contacts.NUMBER) != null);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(phoneState(ringing, Contacts.NUMBER));
        prefs.edit().putBoolean("AnnouncewhileVibrationMode", true).commit();
        assertTrue(phoneState(ringing, Contacts.NUMBER) != null);
    }

    @Test
    public void callStatusTracksOffhookAndIdleAndGatesAnnouncingDuringACall() {
        // Listing CallServices as running lets the receiver's already-running check be tested
        // without a real service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CallServices.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        String ringing = TelephonyManager.EXTRA_STATE_RINGING;

        // Off-hook stores CALL_STATUS as true and stops CallServices.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(prefs.getBoolean("CALL_STATUS", false));
        assertEquals(CallServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Already running: a ring starts no second one.
        prefs.edit().putBoolean("announceWhenCallReceived", true).commit();
        assertNull(phoneState(ringing, Contacts.NUMBER));

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        // With the list emptied, a ring during the call starts the service while the during-call
        // flag is on, and starts nothing once the flag is off.
        assertTrue(phoneState(ringing, Contacts.NUMBER) != null);
        prefs.edit().putBoolean("announceWhenCallReceived", false).commit();
        assertNull(phoneState(ringing, Contacts.NUMBER));

        // Idle clears CALL_STATUS. After that a ring is announced again, even with the during-call
        // flag off.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertFalse(prefs.getBoolean("CALL_STATUS", true));
        assertTrue(phoneState(ringing, Contacts.NUMBER) != null);
    }
}
