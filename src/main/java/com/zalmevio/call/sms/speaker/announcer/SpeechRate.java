/*
 * Lets the user pick one of five speech rates from a list and saves it in the "SpeakCallerName"
 * preferences file. The number goes under "rate" and its display label under "rateName". Setup
 * matches the pitch screen: a banner ad, an interstitial that reloads after it closes, and the
 * stored label shown in the custom font. A click shows the interstitial if it is ready, stops the
 * SMS and call services, then hands the row index to chooseSpeechRate.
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

public class SpeechRate extends Activity {
    /**
     * Shown on list clicks and reloaded in onAdClosed so later clicks can show another ad.
     */
    InterstitialAd interstitialAds;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    ListView listView;
    TextView tvLang;
    Typeface face;
    AdView adView;

    Button header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_speech_rate);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.adid));
        interstitialAds.loadAd(new AdRequest.Builder().build());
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
        // This file is shared with SpeechPitch. The rate keys sit beside that screen's pitch keys.
        sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        tvLang = (TextView) findViewById(R.id.textView1);
        // Shows the normal label until rateName has been written once.
        tvLang.setText(String.valueOf(sharedPref.getString("rateName", getResources().getString(R.string.normal))));

        header = (Button) findViewById(R.id.topper);

        face = Typeface.createFromAsset(getAssets(), "fonts/Cronus Round.otf");

        tvLang.setTypeface(face);
        header.setTypeface(face, Typeface.BOLD);

        // Row order must match chooseSpeechRate: row 0 is the slowest and row 4 the fastest.
        listView = (ListView) findViewById(R.id.listView1);
        ArrayList<String> data = new ArrayList<String>();
        data.add(getResources().getString(R.string.vslow));
        data.add(getResources().getString(R.string.slow));
        data.add(getResources().getString(R.string.normal));
        data.add(getResources().getString(R.string.fast));
        data.add(getResources().getString(R.string.vfast));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.text_view, R.id.my_text, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // A click before the ad has loaded skips the ad but still saves the rate.
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
                // Both services are stopped on every pick, before the new rate is stored.
                stopService(new Intent(SpeechRate.this, SMSServices.class));
                stopService(new Intent(SpeechRate.this, CallServices.class));
                chooseSpeechRate(pos);
            }

        });

    }

    /**
     * Maps rows 0 to 4 to rates 0.5, 0.75, 1.0, 1.5 and 2.0. Steps below normal are 0.25 and steps
     * above it are 0.5. For example, row 1 stores 0.75f with the slow label. Each branch commits
     * synchronously and reads rateName back for the label. Any other index leaves both keys as
     * they were.
     */
    private void chooseSpeechRate(int pos) {
        if (pos == 4) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("rate", 2.0f);
            prefEditor.putString("rateName", getResources().getString(R.string.vfast));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("rateName", getResources().getString(R.string.normal))));
        } else if (pos == 3) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("rate", 1.5f);
            prefEditor.putString("rateName", getResources().getString(R.string.fast));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("rateName", getResources().getString(R.string.normal))));
        } else if (pos == 2) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("rate", 1.0f);
            prefEditor.putString("rateName", getResources().getString(R.string.normal));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("rateName", getResources().getString(R.string.normal))));
        } else if (pos == 1) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("rate", 0.75f);
            prefEditor.putString("rateName", getResources().getString(R.string.slow));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("rateName", getResources().getString(R.string.normal))));
        } else if (pos == 0) {
            prefEditor = sharedPref.edit();
            prefEditor.putFloat("rate", 0.5f);
            prefEditor.putString("rateName", getResources().getString(R.string.vslow));
            prefEditor.commit();
            tvLang.setText(String.valueOf(sharedPref.getString("rateName", getResources().getString(R.string.normal))));
        }
    }

}
