/*
 * Lets the user pick one of seven speech pitches from a list and saves it in the "SpeakCallerName"
 * preferences file. The number goes under "pitch" and its display label under "pitchName".
 * onCreate loads a banner ad and an interstitial ad, shows the saved label and fills the list. A
 * click shows the interstitial if one is ready, stops the SMS and call services, then passes the
 * row index to chooseSpeechPitch. That method writes both keys and refreshes the label.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SpeechPitch extends Activity {
    /**
     * Shown on list clicks. It is reloaded in onAdClosed so that a later click can show a fresh
     * ad.
     */
    InterstitialAd interstitialAds;
    private SharedPreferences sharedPref;
    /**
     * Replaced on every pick. It is only used inside chooseSpeechPitch.
     */
    private SharedPreferences.Editor prefEditor;
    ListView listView;
    /**
     * Shows the stored pitch label and is updated after every save.
     */
    TextView tvLang;
    Typeface face;
    AdView adView;

    Button header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pitch);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.adid));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        // Only onAdClosed adds behaviour: it requests a new ad, because a shown interstitial is
        // used up. The other overrides just call the base methods.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAds.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
        // SpeechRate opens the same file name, so both screens keep their settings in one
        // preferences file.
        sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        tvLang = (TextView) findViewById(R.id.textView1);
        // Falls back to the normal label when pitchName has never been written, as on first use.
        tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));

        header = (Button) findViewById(R.id.topper);

        face = Typeface.createFromAsset(getAssets(), "fonts/Cronus Round.otf");

        tvLang.setTypeface(face);
        header.setTypeface(face, Typeface.BOLD);


        // Row order must match the positions handled in chooseSpeechPitch. Row 0 is the lowest
        // pitch and row 6 the highest, so reordering these adds changes which value gets stored.
        listView = (ListView) findViewById(R.id.listView1);
        ArrayList<String> data = new ArrayList<String>();
        data.add(getResources().getString(R.string.vlow));
        data.add(getResources().getString(R.string.lower));
        data.add(getResources().getString(R.string.low));
        data.add(getResources().getString(R.string.normal));
        data.add(getResources().getString(R.string.high));
        data.add(getResources().getString(R.string.higher));
        data.add(getResources().getString(R.string.vhigh));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.text_view, R.id.my_text, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // If no ad has loaded yet, the click still goes on to save the pitch, just without
                // an ad.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
                // Both services are stopped on every pick, before the new value is written.
                stopService(new Intent(SpeechPitch.this, SMSServices.class));
                stopService(new Intent(SpeechPitch.this, CallServices.class));
                chooseSpeechPitch(pos);
            }

        });

    }

    /**
     * Maps a list row to a pitch that rises by 1.0 per row, from -2.0f at row 0 to 4.0f at row 6.
     * For example, row 4 stores 2.0f with the high label. Each branch commits synchronously and
     * then reads pitchName back, which now holds the label just written. An index outside 0 to 6
     * changes nothing.
     */
    private void chooseSpeechPitch(int pos) {
        if (pos == 6) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("pitch", 4.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.vhigh));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        } else if (pos == 5) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("pitch", 3.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.higher));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        } else if (pos == 4) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("pitch", 2.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.high));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        } else if (pos == 3) {
            prefEditor = sharedPref.edit();
            // Row 3 is the middle entry and stores 1.0f. It uses the same normal label that
            // onCreate shows by default.
            prefEditor.putFloat("pitch", 1.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.normal));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        } else if (pos == 2) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("pitch", 0.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.low));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        } else if (pos == 1) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("pitch", -1.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.lower));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        } else if (pos == 0) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("pitch", -2.0f);
            prefEditor.putString("pitchName", getResources().getString(R.string.vlow));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("pitchName", getResources().getString(R.string.normal))));
        }
    }

}
