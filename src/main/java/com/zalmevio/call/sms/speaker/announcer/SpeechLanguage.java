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

import java.util.Arrays;

/**
 * Lets the user pick the announcement language. The choice is stored in the "SpeakCallerName"
 * preferences as an ISO 639-2 code under "key1", which both services read as new Locale(key1).
 */
public class SpeechLanguage extends Activity {
    InterstitialAd interstitialAds;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    ListView listView;
    TextView tvLang;
    Typeface face;

    Button header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_language);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.adid));
        interstitialAds.loadAd(new AdRequest.Builder().build());
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAds.loadAd(new AdRequest.Builder().build());
            }
        });
        // Row i of the list is named by language_names[i] and stored as language_codes[i]. Until a
        // language has been chosen, the services and the label fall back to "eng".
        final String[] names = getResources().getStringArray(R.array.language_names);
        final String[] codes = getResources().getStringArray(R.array.language_codes);
        sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
        tvLang = (TextView) findViewById(R.id.textView1);
        tvLang.setText(names[Math.max(0, Arrays.asList(codes).indexOf(sharedPref.getString("key1", "eng")))]);

        header = (Button) findViewById(R.id.topper);

        face = Typeface.createFromAsset(getAssets(), "fonts/Cronus Round.otf");

        tvLang.setTypeface(face);
        header.setTypeface(face, Typeface.BOLD);

        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text_view, R.id.my_text, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
                // Like the pitch and rate screens, a pick stops both announcer services.
                stopService(new Intent(SpeechLanguage.this, SMSServices.class));
                stopService(new Intent(SpeechLanguage.this, CallServices.class));
                prefEditor = sharedPref.edit();
                prefEditor.putString("key1", codes[pos]);
                prefEditor.commit();
                tvLang.setText(names[pos]);
            }
        });
    }
}
