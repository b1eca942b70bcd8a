/*
 * Reads out an incoming SMS with the platform TextToSpeech engine and shows a notification while a
 * message's text is being spoken. onCreate loads the preferences, starts the engine and registers
 * VolumeDetecor to watch system settings. The engine later calls onInit, which attaches a
 * completion listener, checks the stored language and then calls speakOut. speakOut reads the
 * sender and body from SMSReceiver's static fields, speaks them, and may post the notification.
 * When the utterance tagged with mId finishes, the listener cancels that notification through the
 * static mNotificationManager, and onDestroy releases the engine and the observer.
 */
package com.zalmevio.call.sms.speaker.announcer.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.zalmevio.call.sms.speaker.announcer.R;
import com.zalmevio.call.sms.speaker.announcer.StopSmsSpeakingServices;
import com.zalmevio.call.sms.speaker.announcer.listener.VolumeDetecor;
import com.zalmevio.call.sms.speaker.announcer.receiver.SMSReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SMSServices extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private TextToSpeech textToSpeech;

    private Context mContext;
    private SharedPreferences sharedPreferences;
    /**
     * One value with three roles: the notification id, the PendingIntent request code, and, as the
     * string "111", the utterance id that the completion listeners match against.
     */
    public  int mId =111;
    /**
     * Static and set only in postNotification, so it stays null until a content announcement has
     * been posted.
     */
    public static NotificationManager mNotificationManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; its Handler is built on the thread
     * that runs onCreate.
     */
    private VolumeDetecor volumeDetecor;

    public SMSServices() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        // Engine setup is asynchronous, so nothing can be spoken here; speech starts only once
        // onInit receives the result.
        textToSpeech = new TextToSpeech(this, this);
        volumeDetecor = new VolumeDetecor(this, new Handler());
        // The true flag also reports changes to URIs below the system settings URI, not just the
        // exact one.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeDetecor);

    }


    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                // Devices above API 15 get the progress listener, and older ones fall back to the
                // deprecated completed callback in onUtteranceCompleted; both cancel the
                // notification for the same id.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {

                        }

                        @Override
                        public void onDone(String s) {

                            // Only the id set in speakOut matches; other utterances leave the
                            // notification alone.
                            if (s.equals("" +mId)) {
                                if (mNotificationManager != null) {
                                    mNotificationManager.cancel(mId);
                                }
                                Log.d("testing", s);

                            }
                        }

                        @Deprecated
                        @Override
                        public void onError(String s) {

                        }
                    });

                } else {
                    textToSpeech.setOnUtteranceCompletedListener(this);
                }
                // The stored language code under "key1" is used directly as the Locale language,
                // with "eng" as the default.
                Locale loc = new Locale(sharedPreferences.getString("key1", "eng"));
                // Only an exact LANG_AVAILABLE result skips the prompt; any other result,
                // including a country-level match, opens the engine's voice-data install screen
                // for that code.
                if ( textToSpeech.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
                } else {
                    Intent intent = new Intent();
                    intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(sharedPreferences.getString("key1", "eng"));
                    intent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, list);
                    // A Service is not an Activity, so starting an activity from it needs a new
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                int result = textToSpeech.setLanguage(loc);

                // When the language is missing or unsupported, nothing is spoken at all.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.i("Language: ", "Language is not Available");
                } else {
                    boolean smsContent = sharedPreferences.getBoolean("smsContent", false);
                    // "sms" defaults to true, so speakOut runs unless the user has turned both
                    // announcements off.
                    if(sharedPreferences.getBoolean("sms", true) || smsContent){
                        speakOut();
                    }
                }

            } else if (status == TextToSpeech.ERROR) {
                Log.i("Not Initialize: ", "Text-To-Speech engine");
            }
        }catch (Exception e){e.printStackTrace();}
    }



    /**
     * Both branches use QUEUE_FLUSH. If "sms" and "smsContent" are both on, the content
     * announcement replaces the sender-only one that was just queued. Any exception, such as a
     * null sender, is caught and printed, so nothing is spoken.
     */
    private void speakOut() {
        try{
            HashMap<String, String> utteranceParams = new HashMap();
            // Both possible speak calls share this id, so completion of either one clears the
            // notification.
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + mId);

            if (sharedPreferences.getBoolean("sms", true)) {

                 String senderName = SMSReceiver.senderName;

                // The match ignores case, so "unknown" also becomes the localized unknown-number
                // phrase and is not read as a name.
                if (senderName.equalsIgnoreCase("Unknown")) {
                    String finalName = (getResources().getString(R.string.you_have_a_message_from) + " " + getResources().getString(R.string.unknown_number));
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));
                    // Hyphens become spaces before speaking; for example, "555-0100" is sent as
                    // "555 0100".
                    textToSpeech.speak(finalName.replace("-", " "), TextToSpeech.QUEUE_FLUSH, utteranceParams);


                } else {
                    String finalName = (getResources().getString(R.string.you_have_a_message_from) + " " + senderName);
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));
                    textToSpeech.speak(finalName.replace("-", " "), TextToSpeech.QUEUE_FLUSH, utteranceParams);

                }
            }

            // Only content announcements post a notification, giving the user a way to stop the
            // longer speech.
            if (sharedPreferences.getBoolean("smsContent", false)) {
                 String senderName = SMSReceiver.senderName;
                String message = SMSReceiver.message;
                if (senderName.equalsIgnoreCase("Unknown")) {
                    String finalName = (getResources().getString(R.string.you_have_a_message_from) + " " + getResources().getString(R.string.unknown_number) + " " + getResources().getString(R.string.and_the_message_is) + " " + message);
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));
                    textToSpeech.speak(finalName.replace("-", " "), TextToSpeech.QUEUE_FLUSH, utteranceParams);
                    postNotification();


                } else {
                    String finalName = (getResources().getString(R.string.you_have_a_message_from) + " " + senderName + " " + getResources().getString(R.string.and_the_message_is) + " " + message);
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));
                    textToSpeech.speak(finalName.replace("-", " "), TextToSpeech.QUEUE_FLUSH, utteranceParams);

                    postNotification();
                }
            }
        }catch (Exception e){e.printStackTrace();}
   }

    /**
     * Tapping the notification opens StopSmsSpeakingServices with its declared parent stack behind
     * it. The manager is kept statically so the completion callbacks can cancel it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void postNotification(){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SMSServices.this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getResources().getString(R.string.announcing));
        mBuilder.setContentText(getResources().getString(R.string.remove_tab));
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent(SMSServices.this, StopSmsSpeakingServices.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(SMSServices.this);
        stackBuilder.addParentStack(StopSmsSpeakingServices.class);
// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code mId and replaces
        // its extras, rather than creating a second one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        mId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
        Notification notification = mBuilder.build();
        // AUTO_CANCEL removes the notification on tap. ONLY_ALERT_ONCE keeps a re-post under the
        // same id from sounding again while it is still shown.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        mNotificationManager.notify(mId, notification);

    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }



    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            // stop halts the current utterance before shutdown frees the engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        try {
            // An unregister failure is printed, so it does not stop super.onDestroy from running.
            getContentResolver().unregisterContentObserver(volumeDetecor);
        }catch (IllegalStateException e){e.printStackTrace();}


        super.onDestroy();
    }

    @Override
    public void onUtteranceCompleted(String s) {

        // The legacy callback applies the same id check and null guard as onDone.
        if (s.equals(""+mId) && mNotificationManager != null) {
            mNotificationManager.cancel(mId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may recreate the service after killing it. The recreated
        // instance runs onCreate again and so makes another announcement attempt through onInit.
        return START_STICKY;
    }
}
