/*
 * Stops the call and SMS announcement services when the music-stream volume changes, so a volume
 * key press silences a running announcement. The constructor records the starting level. Each
 * onChange compares the live level with it and moves it forward only when the level moved. The
 * whole reaction depends on the 'volumeUpDown' preference, which is on by default.
 */
package com.zalmevio.call.sms.speaker.announcer.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

public class VolumeDetecor extends ContentObserver {

    /**
     * Baseline for the next comparison; it is updated after each reacted change so the same move
     * is not counted twice.
     */
    int previousVolume;
    public static boolean stopTalking = false;
    Context context;
    private SharedPreferences sharedPreferences;

    public VolumeDetecor(Context c, Handler handler) {
        super(handler);
        context = c;
        sharedPreferences = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        AudioManager audio =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Positive means volume went down and negative means up, e.g. previous 7 and current 5
        // gives 2. Both directions run the same steps, and zero does nothing.
        int delta=(previousVolume-currentVolume);

        if(sharedPreferences.getBoolean("volumeUpDown",true)) {
            if(delta>0) {
                previousVolume=currentVolume;
                try {
                    // Id 111 is cancelled through a static manager; a null manager is caught so
                    // both services are still stopped.
                    SMSServices.mNotificationManager.cancel(111);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
                context.stopService(new Intent(context, CallServices.class));
                context.stopService(new Intent(context, SMSServices.class));
            }
            else if(delta<0) {
                previousVolume=currentVolume;
                try {
                    SMSServices.mNotificationManager.cancel(111);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
                context.stopService(new Intent(context, CallServices.class));
                context.stopService(new Intent(context, SMSServices.class));
            }
        }


    }
}
