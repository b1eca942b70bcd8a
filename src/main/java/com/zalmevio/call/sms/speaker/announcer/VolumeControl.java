/*
 * Shows seek bars that read and set the ring, alarm and notification volumes through AudioManager,
 * plus a banner ad and nine labels in a custom font. onCreate inflates the layout, styles the
 * labels and then calls the three setup methods in turn. Each method gives one bar the stream's
 * maximum as its range and the current volume as its position, and writes every change straight
 * back. The volumeSeekbar and audioManager fields are overwritten by each method, so they hold the
 * notification values once onCreate ends.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class VolumeControl extends Activity {
    /**
     * Reassigned by each setup method. The listeners receive their bar as a parameter rather than
     * reading this field.
     */
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    AdView adView;
    TextView labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix, labelSeven, labelEight, labelNine;
    Typeface face;
    Button header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception anywhere in setup, such as a missing view, shows as a long toast instead of
        // ending the activity. The steps after the failure are skipped.
        try {
            setContentView(R.layout.layout_volumecontrol);

            AdView adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            header = (Button) findViewById(R.id.topper);

            face = Typeface.createFromAsset(getAssets(), "fonts/Cronus Round.otf");
            labelOne = (TextView) findViewById(R.id.one);
            labelTwo = (TextView) findViewById(R.id.two);
            labelThree = (TextView) findViewById(R.id.three);
            labelFour = (TextView) findViewById(R.id.four);
            labelFive = (TextView) findViewById(R.id.five);
            labelSix = (TextView) findViewById(R.id.six);
            labelSeven = (TextView) findViewById(R.id.seven);
            labelEight = (TextView) findViewById(R.id.eight);
            labelNine = (TextView) findViewById(R.id.nine);


            labelOne.setTypeface(face);
            labelTwo.setTypeface(face);
            labelThree.setTypeface(face);
            labelFour.setTypeface(face);
            labelFive.setTypeface(face);
            labelSix.setTypeface(face);
            labelSeven.setTypeface(face);
            labelEight.setTypeface(face);
            labelNine.setTypeface(face);
            header.setTypeface(face, Typeface.BOLD);


            // Each setVolumeControlStream call replaces the previous one. After these three calls,
            // the hardware volume keys adjust the notification stream.
            RingToneControls();
            AlarmControls();
            NotificationControls();
        } catch (Exception e) {
            Toast.makeText(getApplication(), e.toString(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Binds the ringtone bar to the ring stream. For example, if that stream's maximum is 7 and
     * its volume is 5, the bar spans 0 to 7 and starts at 5; dragging it to 3 sets the ring volume
     * to 3.
     */
    private void RingToneControls() {
        setVolumeControlStream(AudioManager.STREAM_RING);

        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar_Ringtone);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    // Flag 0 changes the volume without showing the system volume panel. The
                    // listener reads the audioManager field when it fires.
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                }
            });
        } catch (Exception e) {
            // Failures here are only logged, so the toast in onCreate is not reached and the later
            // setup methods still run.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as RingToneControls, bound to the alarm stream and its own bar.
     */
    private void AlarmControls() {
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar_Alarm);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs last, so its stream is the one left on the volume keys, and its bar and manager stay in
     * the shared fields.
     */
    private void NotificationControls() {
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar_Notification);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
