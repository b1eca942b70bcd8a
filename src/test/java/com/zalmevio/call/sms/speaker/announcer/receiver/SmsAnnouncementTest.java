/*
 * Robolectric tests that drive the app's SMS announcing from the outside: each one sends a
 * real-looking system broadcast, lets the main looper deliver it, then checks what the app
 * started, spoke, posted or stopped. A fake contacts provider and US voice data are set up before
 * each test, and prefs under "SpeakCallerName" switch behaviour per test. Started services and
 * activities are read from a queue that each read pops, and stoppedServices() is called and its
 * result dropped to clear what came before.
 */
package com.zalmevio.call.sms.speaker.announcer.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.zalmevio.call.sms.speaker.announcer.StopSmsSpeakingServices;
import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import static com.zalmevio.call.sms.speaker.announcer.SettingsScreenTest.stoppedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncementTest {
    /** GSM SMS-DELIVER from +31641600986 with the text "Hello toy 123". */
    private static final String PDU = "00040B911346610089F60000522171214305000DC8329BFD06D1DF79504C3603";
    /**
     * Shared preferences, notifications and the app are read straight from the Robolectric
     * environment, so every assertion sees the same state the code under test wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void phone() {
        // Registers the Contacts provider class under the contacts authority so contact queries
        // the app makes during a test are answered by it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Only US English is made available, which is what lets the German preference in the
        // installer test count as a missing language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /** The phone's SMS_RECEIVED broadcast; returns the service the app started, or null. */
    private Intent smsReceived(String pdu) {
        // Each pair of hex digits becomes one byte, e.g. "0B" parses to 11 and "C8" to 200, which
        // the cast stores as -56; an odd trailing digit would be dropped by the division.
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{bytes}).putExtra("format", "3gpp"));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver has
        // run and any service start can be read.
        idleMainLooper();
        // Reading pops the queue, so a later call in the same test only sees services started
        // after this one.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void smsIsAnnouncedWithItsTextAndTheNotificationStopsIt() {
        prefs.edit().putBoolean("smsContent", true).commit();
        TextToSpeech tts = CallAnnouncementTest.runAnnouncer(SMSServices.class, smsReceived(PDU));
        assertEquals("You have a message from Alice and the message is Hello toy 123", shadowOf(tts).getLastSpokenText());
        assertNull(shadowOf(app).getNextStartedActivity()); // the voice data is there: no installer
        Notification notification = shadowOf(notifications).getNotification(111);
        assertEquals("Announcing SMS", shadowOf(notification).getContentTitle().toString());

        // The last saved intent is the one a tap opens; any earlier ones would only sit behind it
        // in the back stack.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        Intent stop = tap[tap.length - 1];
        assertEquals(StopSmsSpeakingServices.class.getName(), stop.getComponent().getClassName());
        // Clears earlier stops so the assertion below sees only the one the stop screen causes.
        stoppedServices();
        assertTrue(Robolectric.buildActivity(StopSmsSpeakingServices.class, stop).create().get().isFinishing());
        assertEquals(Arrays.asList(SMSServices.class.getName()), stoppedServices());

        // The utterance id equals the notification id, so finishing that utterance is what takes
        // notification 111 away.
        shadowOf(tts).getUtteranceProgressListener().onDone("111");
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void unknownSenderIsAnnouncedWithoutText() {
        // One hex digit is changed so the broadcast no longer matches a stored contact and must be
        // announced as unknown.
        String unknown = PDU.replace("1346610089F6", "1346610089F7");
        TextToSpeech tts = CallAnnouncementTest.runAnnouncer(SMSServices.class, smsReceived(unknown));
        assertEquals("You have a message from an unknown number", shadowOf(tts).getLastSpokenText());
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void missingLanguageOpensTheVoiceDataInstallerInItsOwnTask() {
        prefs.edit().putString("key1", "deu").commit();
        CallAnnouncementTest.runAnnouncer(SMSServices.class, smsReceived(PDU));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, installer.getAction());
        // Without NEW_TASK, starting an activity from a service context is refused by Android, so
        // the flag must be set.
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void ringerModeAndCallStateDecide() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Prefs written earlier in a test persist, so each step below builds on the previous one
        // and the order of steps matters.
        assertNull(smsReceived(PDU));
        prefs.edit().putBoolean("AnnouncewhileSilentMode", true).commit();
        assertTrue(smsReceived(PDU) != null);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertNull(smsReceived(PDU));
        prefs.edit().putBoolean("AnnouncewhileVibrationMode", true).commit();
        assertTrue(smsReceived(PDU) != null);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        stoppedServices();
        // Going off-hook with the pref unset stops the SMS service rather than starting it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(stoppedServices().contains(SMSServices.class.getName()));
        prefs.edit().putBoolean("announceWhenCallReceived", true).commit();
        // With announceWhenCallReceived set, the same call state now starts SMSServices instead.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(SMSServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService()); // one listener, however many SMS came
    }

    @Test
    public void musicVolumeChangeStopsBothServicesOnlyWhenTurnedOn() {
        prefs.edit().putBoolean("smsContent", true).commit();
        CallAnnouncementTest.runAnnouncer(SMSServices.class, smsReceived(PDU));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        stoppedServices();

        // A settings change with the volume untouched must not stop anything.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idleMainLooper();
        assertEquals(Arrays.asList(), stoppedServices());

        prefs.edit().putBoolean("volumeUpDown", false).commit();
        // The volume is raised and stays raised, so the notification at the end also sees a
        // changed volume; here the pref is off, so nothing stops.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idleMainLooper();
        assertEquals(Arrays.asList(), stoppedServices());

        prefs.edit().putBoolean("volumeUpDown", true).commit();
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idleMainLooper();
        // Compared as sets, since the order in which the two services are stopped is not checked.
        assertEquals(new HashSet<>(Arrays.asList(CallServices.class.getName(), SMSServices.class.getName())),
                new HashSet<>(stoppedServices()));
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void bootStartsBothServices() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleMainLooper();
        // Boot starts the SMS service first and the call service second, as the two pops show.
        assertEquals(SMSServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CallServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
