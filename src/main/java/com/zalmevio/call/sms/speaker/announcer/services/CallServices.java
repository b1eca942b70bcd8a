/*
 * Builds a TTS engine in onCreate. When the engine is ready with the stored language, a handler
 * loop speaks the caller announcement RepeatSpeakCount times, DelayInMilliSeconds plus 1500 ms
 * apart. Each utterance flushes the queue. If 'allowVolumeLower' is on, it first lowers the ring
 * stream and raises music to maximum, and a progress listener restores both when speech ends. When
 * the count runs out the service stops itself, and onDestroy shuts down TTS and removes any
 * pending loop step.
 */
package com.zalmevio.call.sms.speaker.announcer.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.zalmevio.call.sms.speaker.announcer.R;
import com.zalmevio.call.sms.speaker.announcer.receiver.CallReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Once TTS initialises, repeatedly speaks the name held in CallReceiver.callerName, then stops
 * itself.
 */
public class CallServices extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    int currentRingVolume = 1;
    /**
     * count starts at 1, so a repeatAnnouncement of 4 gives four announcements.
     */
    int delayAnnouncement, repeatAnnouncement , count = 1 ;
    boolean PauseRingtone;
    private SharedPreferences sharedPreferences;
    private TextToSpeech textToSpeech;
    Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; onCreate then
        // builds a new engine, and count starts again at 1.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        mContext = this;
        textToSpeech = new TextToSpeech(this, this);
        PauseRingtone = true;
        sharedPreferences = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        // e.g. a stored 3000 gives 4500 ms between repeats.
        delayAnnouncement = sharedPreferences.getInt("DelayInMilliSeconds", 3000)+1500;
        repeatAnnouncement = sharedPreferences.getInt("RepeatSpeakCount", 4);
    }

    @Override
    public void onInit(int i) {
        int result =0;
        try {
            if (i == TextToSpeech.SUCCESS) {
                // The locale code comes from 'key1' (default 'eng'). Any result other than
                // LANG_AVAILABLE opens the install-voice-data activity, but setLanguage is still
                // tried right away.
                Locale locale = new Locale(sharedPreferences.getString("key1", "eng"));
                if (textToSpeech.isLanguageAvailable(locale) != TextToSpeech.LANG_AVAILABLE) {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> locales = new ArrayList<String>();
                    locales.add(sharedPreferences.getString("key1", "eng"));
                    installIntent.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR, locales);
                    // Required when starting an activity from a service context.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(installIntent);
                }
                result = textToSpeech.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                }else{
                    // The loop starts only if "call" is on (default true).
                    if (sharedPreferences.getBoolean("call", true)) {
                        // The first run speaks at once and schedules the next.
                        callRunnable.run();
                    }
                }
            } else if (i == TextToSpeech.ERROR) {
                Log.e("Engine", "Unable to initialize Text-To-Speech engine");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUtteranceCompleted(String s) {
        stopSelf();
    }

    private Handler handler = new Handler();
    private Runnable callRunnable=new Runnable() {

        @Override
        public void run() {
            // With repeatAnnouncement 4, runs with count 1 to 4 speak, and the fifth run stops the
            // service.
            if (count <= repeatAnnouncement) {
                speakOut();
                count++;
                try {
                    handler.postDelayed(callRunnable, delayAnnouncement);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }else{
                // Stopping runs onDestroy, which removes this callback and releases the engine.
                stopService(new Intent(CallServices.this, CallServices.class));
            }
        }
    };

    public void speakOut() {
        String text="", callerName="";
        try {
            callerName = CallReceiver.callerName;
            HashMap<String, String> utteranceParams = new HashMap();
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceID");
            boolean allowLower =  sharedPreferences.getBoolean("allowVolumeLower", false);
            // The contact lookup yields 'Unknown' when no contact matches, so that case uses the
            // generic unknown-caller string.
            if (callerName.equalsIgnoreCase("Unknown")) {
                text = getResources().getString(R.string.an_unknown) + " " + getResources().getString(R.string.is_calling_you);
                if(allowLower){
                    volumeBalancing();
                }else{
                    Log.d("Volumer", "False");
                }
                textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));
                // QUEUE_FLUSH drops any unfinished earlier repeat; the utterance id is what lets
                // the progress listener receive onDone.
                textToSpeech.speak(text,TextToSpeech.QUEUE_FLUSH, utteranceParams);
            }else{
                text = callerName + " " + getResources().getString(R.string.is_calling_you);
                if(allowLower){
                    volumeBalancing();
                }else{
                    Log.d("Volumer", "False");
                }
                textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1.0f));
                textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1.0f));
                textToSpeech.speak(text,TextToSpeech.QUEUE_FLUSH, utteranceParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void volumeBalancing(){
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Both levels are read before anything changes so onDone can put them back.
        int currentRinger = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int currentMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentRingVolume = currentRinger;
        System.out.println("Music Volume:"+currentMusic);

        // PauseRingtone is set true in onCreate and not changed here, so the ring stream drops to
        // 1 during speech.
        if(PauseRingtone) {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 1, AudioManager.FLAG_SHOW_UI);
        }else{
            audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRinger, AudioManager.FLAG_SHOW_UI);
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // A new listener replaces the previous one on every repeat; onDone restores the ring
        // stream to currentRingVolume and music to the level read in this call.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
            }
            @Override
            public void onDone(String s) {
                System.out.println("done");
                audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingVolume, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusic, 0);
            }
            @Override
            public void onError(String s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // stop halts any speech and shutdown releases the engine.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Removing the callback keeps a pending repeat from running after destruction.
        handler.removeCallbacks(callRunnable);
        super.onDestroy();
    }
}
