/*
 * Settings screen for an app that speaks caller names and SMS details. It reads flags and numeric
 * choices from the private "SpeakCallerName" preferences file, shows them as checkboxes and choice
 * dialogs, and writes every change straight back with commit. onCreate requests phone, SMS and
 * contacts permissions, loads a banner and an interstitial ad, sets each checkbox from its stored
 * value and only then attaches the listeners. Checkbox changes go through onCheckedChanged, and
 * button taps go through onClick. onClick opens the delay and repeat dialogs, a reset
 * confirmation, or other settings activities. Several of these actions first show the interstitial
 * when one has loaded.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * The activity is its own click and checked-change listener, so one onClick and one
 * onCheckedChanged handle every button and checkbox, switching on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Handle to the "SpeakCallerName" preferences file. Every read and write on this screen goes
     * through it, except clear(), which opens the same file by name.
     */
    private SharedPreferences sharedPreferences;
    private CheckBox callCheckBox, smsCheckBox, contentSMSCheckBox, announceSilentModeCB, announceVibrateModeCB,
            announceWhenCallActiveCB,
            stopAnnouncementVolumeBtnCB, allowAnnouncementLowerVolumeCB;
    private Button delayAnnounceBtn, repeatAnnounceBtn, resetAllBtn,rateSetting;
    private boolean singleGrid;
    boolean startActivity = false;
    private Button pitchBtn, volumeControlBtn,languageBtn;
    /**
     * A fresh editor is taken before each write and each write path commits at once, so nothing
     * stays pending in it between calls.
     */
    private SharedPreferences.Editor prefEditor;
    /**
     * Holds the single-choice dialog opened last, so the item listener of the delay or repeat
     * dialog can dismiss it after saving.
     */
    AlertDialog levelDialog;
   private Button header;
    /**
     * Launch counter, restored from instance state or stepped through preferences at the end of
     * onCreate.
     */
    int count =0;
    /**
     * Preference key under which the launch counter persists across cold starts.
     */
    String COUNT="COUNT_BACK";
    /**
     * Bundle key under which the counter survives a recreate such as a rotation.
     */
    String KEY="myKEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // Set first because stopService below and clear() both go through context.
        context=MainActivity.this;
        singleGrid = true;
        // The permission request starts before the views are wired. Its callback may send the user
        // to the system app settings screen.
        permissionCheck();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()  .build();
        adView.loadAd(adRequest);
        // The banner is made visible only once an ad arrives and is hidden when the request fails,
        // so the layout keeps no empty slot.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                // Code to be executed when an ad request fails.
            }
        });
        // One interstitial instance serves the whole activity. It is loaded here and shown from
        // several handlers, and each handler checks isLoaded first, so show is never called before
        // an ad has arrived.
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.adid));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // An interstitial is spent once it is closed, so a new request is made straight
                // away to have one ready for the next action.
                interstitialAds.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });
        // Opened before any checkbox is restored, because every block below reads from it.
        sharedPreferences = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        callCheckBox = (CheckBox) findViewById(R.id.call_checkbox);
        smsCheckBox = (CheckBox) findViewById(R.id.sms_checkbox);
        contentSMSCheckBox = (CheckBox) findViewById(R.id.content_sms_checkbox);
        announceSilentModeCB = (CheckBox) findViewById(R.id.announce_in_silent_mode_chkBx);
        announceVibrateModeCB = (CheckBox) findViewById(R.id.announce_in_vibrate_mode_chkBx);
        announceWhenCallActiveCB = (CheckBox) findViewById(R.id.announce_in_call_active_chkBx);
        stopAnnouncementVolumeBtnCB = (CheckBox) findViewById(R.id.volume_stop_announcement_chkbx);
        allowAnnouncementLowerVolumeCB = (CheckBox) findViewById(R.id.allow_volume_lower_announcing);

        delayAnnounceBtn = (Button) findViewById(R.id.delayAnnounceBtn);
        repeatAnnounceBtn = (Button) findViewById(R.id.repeatAnnounceBtn);

        resetAllBtn = (Button) findViewById(R.id.reset_default);

        pitchBtn = (Button) findViewById(R.id.btn_pitch);
        volumeControlBtn = (Button) findViewById(R.id.btn_volume);
          languageBtn = (Button) findViewById(R.id.btn_language);
          rateSetting = (Button) findViewById(R.id.btn_rate);
          header=(Button)findViewById(R.id.topper);

        //apply typeface
        face = Typeface.createFromAsset(getAssets(), "fonts/Cronus Round.otf");
        // The font is loaded from assets once and applied to every control. The header alone gets
        // the bold style, and onBackPressed reuses the same typeface.
        callCheckBox.setTypeface(face);
        smsCheckBox.setTypeface(face);
        contentSMSCheckBox.setTypeface(face);
        announceSilentModeCB.setTypeface(face);
        announceVibrateModeCB.setTypeface(face);
        announceWhenCallActiveCB.setTypeface(face);
        stopAnnouncementVolumeBtnCB.setTypeface(face);
        allowAnnouncementLowerVolumeCB.setTypeface(face);
        delayAnnounceBtn.setTypeface(face);
        repeatAnnounceBtn.setTypeface(face);
        resetAllBtn.setTypeface(face);
        pitchBtn.setTypeface(face);
        volumeControlBtn.setTypeface(face);
        languageBtn.setTypeface(face);
        rateSetting.setTypeface(face);
        header.setTypeface(face,Typeface.BOLD);

        // The call and SMS labels are built from two strings joined by a space, with a period at
        // the end.
        callCheckBox.setText(getResources().getString(R.string.callerhelp) + " "
                + getResources().getString(R.string.otherwise_unknown) + ".");
        smsCheckBox.setText(getResources().getString(R.string.smsNamehelp) + " "
                + getResources().getString(R.string.otherwise_unknown) + ".");
        contentSMSCheckBox.setText(getResources().getString(R.string.speaksmsnamecontent));

        // Each block sets one checkbox from its stored flag and colours the label black when on
        // and with the devider colour when off. The getBoolean defaults decide the state on first
        // run or after a reset: call, sms and volumeUpDown start on, and the other five start off.
        if (sharedPreferences.getBoolean("call", true)) {
            callCheckBox.setChecked(true);
            callCheckBox.setTextColor(getResources().getColor(R.color.black));
        } else {

            callCheckBox.setChecked(false);
            callCheckBox.setTextColor(getResources().getColor(R.color.devider));

        }

        if (sharedPreferences.getBoolean("sms", true)) {
            smsCheckBox.setChecked(true);
            smsCheckBox.setTextColor(getResources().getColor(R.color.black));
        } else {

            smsCheckBox.setChecked(false);
            smsCheckBox.setTextColor(getResources().getColor(R.color.devider));
        }

        if (sharedPreferences.getBoolean("smsContent", false)) {
            contentSMSCheckBox.setChecked(true);
            contentSMSCheckBox.setTextColor(getResources().getColor(R.color.black));
        } else {

            contentSMSCheckBox.setChecked(false);
            contentSMSCheckBox.setTextColor(getResources().getColor(R.color.devider));
        }

        if (sharedPreferences.getBoolean("AnnouncewhileSilentMode", false)) {
            announceSilentModeCB.setChecked(true);
            announceSilentModeCB.setTextColor(getResources().getColor(R.color.black));
        } else {

            announceSilentModeCB.setChecked(false);
            announceSilentModeCB.setTextColor(getResources().getColor(R.color.devider));
        }

        if (sharedPreferences.getBoolean("AnnouncewhileVibrationMode", false)) {
            announceVibrateModeCB.setChecked(true);
            announceVibrateModeCB.setTextColor(getResources().getColor(R.color.black));
        } else {

            announceVibrateModeCB.setChecked(false);
            announceVibrateModeCB.setTextColor(getResources().getColor(R.color.devider));
        }

        if (sharedPreferences.getBoolean("announceWhenCallReceived", false)) {

            announceWhenCallActiveCB.setChecked(true);
            announceWhenCallActiveCB.setTextColor(getResources().getColor(R.color.black));
        } else {

            announceWhenCallActiveCB.setChecked(false);
            announceWhenCallActiveCB.setTextColor(getResources().getColor(R.color.devider));
        }

        if (sharedPreferences.getBoolean("volumeUpDown", true)) {

            stopAnnouncementVolumeBtnCB.setChecked(true);
            stopAnnouncementVolumeBtnCB.setTextColor(getResources().getColor(R.color.black));
        } else {

            stopAnnouncementVolumeBtnCB.setChecked(false);
            stopAnnouncementVolumeBtnCB.setTextColor(getResources().getColor(R.color.devider));
        }

        if (sharedPreferences.getBoolean("allowVolumeLower", false)) {
            allowAnnouncementLowerVolumeCB.setChecked(true);
            allowAnnouncementLowerVolumeCB.setTextColor(getResources().getColor(R.color.black));

        } else {
            allowAnnouncementLowerVolumeCB.setChecked(false);
            allowAnnouncementLowerVolumeCB.setTextColor(getResources().getColor(R.color.devider));
        }

        // Listeners are attached only after every box has been set from preferences. Setting them
        // earlier would run onCheckedChanged during the restore, rewriting the same values and
        // possibly showing an interstitial.
        callCheckBox.setOnCheckedChangeListener(this);
        smsCheckBox.setOnCheckedChangeListener(this);
        contentSMSCheckBox.setOnCheckedChangeListener(this);
        announceSilentModeCB.setOnCheckedChangeListener(this);
        announceVibrateModeCB.setOnCheckedChangeListener(this);
        announceWhenCallActiveCB.setOnCheckedChangeListener(this);
        stopAnnouncementVolumeBtnCB.setOnCheckedChangeListener(this);
        allowAnnouncementLowerVolumeCB.setOnCheckedChangeListener(this);
        delayAnnounceBtn.setOnClickListener(this);
        repeatAnnounceBtn.setOnClickListener(this);
        resetAllBtn.setOnClickListener(this);
        pitchBtn.setOnClickListener(this);
        volumeControlBtn.setOnClickListener(this);
        languageBtn.setOnClickListener(this);
        rateSetting.setOnClickListener(this);

        
          startActivity = true; if (startActivity) {
          context.stopService(new Intent(context, SMSServices.class)); } else {
          context.startService(new Intent(context, SMSServices.class)); }
         

        // On a recreate with saved state, the value comes from the bundle and is not stepped. On a
        // fresh start the stored value is read, reset to 0 when above 2, incremented and
        // committed. Successive cold starts therefore give 1, 2, 3, 1, 2, and so on; for example,
        // a stored 3 becomes 0 and then 1.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY)) {
                // If the bundle has no KEY entry, count keeps its field value of 0.
                count = savedInstanceState.getInt(KEY);
            }
        } else {
            count = sharedPreferences.getInt(COUNT, 0);
            if (count > 2)
                count = 0;

            count++;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(COUNT, count);
            editor.commit();

        }

    }
    AdView adView;
    /**
     * Kept as a field so the listeners below and the click handlers can all reach the same ad.
     */
    InterstitialAd interstitialAds;
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saved so the recreate branch of onCreate can restore the counter without stepping the
        // stored value.
        outState.putInt(KEY, count);
    }

    /**
     * Assigned in onCreate and reused by the exit dialog's views.
     */
    Typeface face;
    Drawable drawable;
    /**
     * Points at this activity and is assigned at the start of onCreate.
     */
    Context context;
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {

        case R.id.call_checkbox:

            if (isChecked) {
                callCheckBox.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("call", true);
                // Turning call announcements on also writes 1 under "count", a key separate from
                // the COUNT_BACK launch counter.
                prefEditor.putInt("count", 1);
                prefEditor.commit();
            } else {
                // The ad is shown before the preference write, and the write happens in the same
                // call whether or not an ad was displayed.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
                callCheckBox.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("call", false);
                prefEditor.commit();

            }

            break;

        case R.id.sms_checkbox:

            if (isChecked) {
                smsCheckBox.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("sms", true);
                prefEditor.commit();
            } else {
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
                smsCheckBox.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("sms", false);
                prefEditor.commit();
            }

            break;

        case R.id.content_sms_checkbox:

            if (isChecked) {
                contentSMSCheckBox.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("smsContent", true);
                prefEditor.commit();
            } else {
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
                contentSMSCheckBox.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("smsContent", false);
                prefEditor.commit();
            }

            break;

        case R.id.announce_in_silent_mode_chkBx:

            if (isChecked) {
                announceSilentModeCB.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("AnnouncewhileSilentMode", true);
                prefEditor.commit();
            } else {

                announceSilentModeCB.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("AnnouncewhileSilentMode", false);
                prefEditor.commit();
            }

            break;

        case R.id.announce_in_vibrate_mode_chkBx:

            if (isChecked) {
                announceVibrateModeCB.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("AnnouncewhileVibrationMode", true);
                prefEditor.commit();
            } else {

                announceVibrateModeCB.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("AnnouncewhileVibrationMode", false);
                prefEditor.commit();

            }

            break;
        // Here the interstitial check sits before the isChecked branch, so it runs both when the
        // box is turned on and when it is turned off.
        case R.id.announce_in_call_active_chkBx:
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();
            }
            if (isChecked) {
                announceWhenCallActiveCB.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("announceWhenCallReceived", true);
                prefEditor.commit();
            } else {
                announceWhenCallActiveCB.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("announceWhenCallReceived", false);
                prefEditor.commit();
            }
            break;

        case R.id.volume_stop_announcement_chkbx:
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();
            }
            if (isChecked) {
                stopAnnouncementVolumeBtnCB.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("volumeUpDown", true);
                prefEditor.commit();
            } else {
                stopAnnouncementVolumeBtnCB.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("volumeUpDown", false);
                prefEditor.commit();
            }
            break;

        case R.id.allow_volume_lower_announcing:
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();
            }
            if (isChecked) {
                allowAnnouncementLowerVolumeCB.setTextColor(getResources().getColor(R.color.black));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("allowVolumeLower", true);
                prefEditor.commit();
            } else {
                allowAnnouncementLowerVolumeCB.setTextColor(getResources().getColor(R.color.devider));
                prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("allowVolumeLower", false);
                prefEditor.commit();
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.delayAnnounceBtn:
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();
            }
            delaySpeakingOption();
            break;
        case R.id.repeatAnnounceBtn:
            if (interstitialAds.isLoaded()) {
                interstitialAds.show();
            }
            repeatSpeakingOption();
            break;

        case R.id.reset_default:
            // The reset runs only after the user confirms. "No" has a null listener, so that
            // button just closes the dialog.
            new AlertDialog.Builder(this).setCancelable(true).setMessage("Are you sure to Reset to default Values?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Clearing and restarting share one try block, so an exception in
                            // clear() skips the restart and is only printed.
                            try {
                                clear();
                                restartActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).setNegativeButton("No", null).create().show();
            break;

        case R.id.btn_pitch:
            startActivity(new Intent(this, SpeechPitch.class));
            break;

        case R.id.btn_volume:

            startActivity(new Intent(this, VolumeControl.class));
            break;
        case R.id.btn_language:
            startActivity(new Intent(this, SpeechLanguage.class));
            break;
        case R.id.btn_rate:

            startActivity(new Intent(this, SpeechRate.class));
            break;

        default:
            break;
        }

    }

  
    /**
     * Removes every key in the "SpeakCallerName" file: the toggles, the delay and repeat choices
     * and the launch counter. Later reads then fall back to the defaults passed to getBoolean and
     * getInt.
     */
    public void clear() {
        SharedPreferences preferences = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public void restartActivity() {
        // Restarting with the activity's own launch intent runs onCreate again, which redraws
        // every checkbox from the now empty preferences.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private void delaySpeakingOption() {
        // Item positions double as stored option values, and position n maps to n × 1000
        // milliseconds. For example, position 2 stores option 2 and 2000.
        CharSequence[] items = { " No delay ", " 1 second ", " 2 seconds ", " 3 seconds " };

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.callerNameDelayInRepeathelp);
        // The stored option preselects its row. When nothing has been saved yet, position 2 (2
        // seconds) is preselected.
        builder.setSingleChoiceItems(items, sharedPreferences.getInt("DelaySpeakingOption", 2),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The option index, used to preselect the row next time, and the delay in
                        // milliseconds are written together in one commit.
                        switch (item) {
                        case 0:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("DelaySpeakingOption", item);
                            prefEditor.putInt("DelayInMilliSeconds", 0);
                            prefEditor.commit();
                            break;

                        case 1:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("DelaySpeakingOption", item);
                            prefEditor.putInt("DelayInMilliSeconds", 1000);
                            prefEditor.commit();

                            break;

                        case 2:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("DelaySpeakingOption", item);
                            prefEditor.putInt("DelayInMilliSeconds", 2000);
                            prefEditor.commit();

                            break;
                        case 3:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("DelaySpeakingOption", item);
                            prefEditor.putInt("DelayInMilliSeconds", 3000);
                            prefEditor.commit();
                            break;

                        default:
                            break;
                        }

                        // The dialog closes as soon as a row is picked, so there is no separate
                        // confirm button.
                        levelDialog.dismiss();

                    }
                });

        // Stored in levelDialog before show, so the click listener above can dismiss it.
        levelDialog = builder.create();
        levelDialog.show();

    }

    private void repeatSpeakingOption() {
        // Position 0 is the continuous choice, and positions 1 to 3 are literal repeat counts.
        CharSequence[] items = { getString(R.string.cont_announce), " 1 ", " 2 ", " 3 " };

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.callerNameRepeathelp);
        // When no value has been stored, position 1 (one announcement) is preselected.
        builder.setSingleChoiceItems(items, sharedPreferences.getInt("RepeatSpeakingOption", 1),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        switch (item) {
                        case 0:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("RepeatSpeakingOption", item);
                            // Continuous announcing is stored as a repeat count of 100 together
                            // with option index 0, not as a separate flag.
                            prefEditor.putInt("RepeatSpeakCount", 100);
                            prefEditor.commit();

                            break;

                        case 1:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("RepeatSpeakingOption", item);
                            prefEditor.putInt("RepeatSpeakCount", 1);
                            prefEditor.commit();

                            break;

                        case 2:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("RepeatSpeakingOption", item);
                            prefEditor.putInt("RepeatSpeakCount", 2);
                            prefEditor.commit();
                            break;

                        case 3:
                            prefEditor = sharedPreferences.edit();
                            prefEditor.putInt("RepeatSpeakingOption", item);
                            prefEditor.putInt("RepeatSpeakCount", 3);
                            prefEditor.commit();
                            break;
                        default:
                            break;
                        }
                        levelDialog.dismiss();
                    }
                });
        levelDialog = builder.create();
        levelDialog.show();

    }

    /**
     * Asks for SMS read and receive, phone state and contacts in one Dexter request. onSameThread
     * delivers the callbacks on the calling thread.
     */
    void permissionCheck() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // If any permission is still missing and none is permanently denied, the
                        // whole request is issued again.
                        if (!report.areAllPermissionsGranted() && !report.isAnyPermissionPermanentlyDenied()) {
                            permissionCheck();
                        }
                        // Once a permission is permanently denied, the system prompt can no longer
                        // be shown. The user is instead sent to this app's details page in system
                        // settings, found through a package URI built from getPackageName.
                        if (report.isAnyPermissionPermanentlyDenied()) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                            PermissionToken token) {
                        // The request goes on without showing any explanation of why the
                        // permissions are needed.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens a custom exit dialog built from the
        // DialogTheme style and the dialog_tab layout.
        final Dialog myDialog = new Dialog(this, R.style.DialogTheme);
        myDialog.setContentView(R.layout.dialog_tab);
        // Not cancelable, so back presses and outside taps do nothing. Only the two buttons close
        // it.
        myDialog.setCancelable(false);
        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These locals shadow the header field and refer to views inside the dialog layout.
        TextView title, header, no, yes;
        title = (TextView) myDialog.findViewById(R.id.dialog_title);
        header = (TextView) myDialog.findViewById(R.id.dialog_header);
        no = (TextView) myDialog.findViewById(R.id.dialog_no);
        yes = (TextView) myDialog.findViewById(R.id.dialog_yes);

        title.setTypeface(face);
        header.setTypeface(face);
        no.setTypeface(face);
        yes.setTypeface(face);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "No" only closes the dialog and leaves the settings screen as it was.
                myDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Yes" ends the whole process with exit status 0 rather than finishing the
                // activity.
                System.exit(0);
            }
        });
        myDialog.show();
    }

}
