/*
 * Handles phone-state broadcasts. On ringing it resolves the number to a contact name in the
 * static callerName, which CallServices speaks. It then starts that service according to ringer
 * mode and preferences. Offhook and idle stop the service and save a CALL_STATUS flag in
 * preferences. A ring while that flag is set is therefore judged by 'announceWhenCallReceived'
 * instead of by ringer mode. Start and stop first check whether the service is running, so it is
 * not started twice or stopped when absent.
 */
package com.zalmevio.call.sms.speaker.announcer.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

import java.util.List;

public class CallReceiver extends BroadcastReceiver {

    /**
     * Read by CallServices; it holds 'Unknown' when no contact matches and is empty after an
     * unrecognised state.
     */
    public static String callerName;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    private AudioManager audioManager;
    Intent service_intent;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    Context mContext;
    Intent smsServices;
    static int countRepeatSpeakingName =1;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        sharedPref = mContext.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

        service_intent=new Intent(mContext, CallServices.class);
        smsServices =new Intent(mContext, SMSServices.class);
        countRepeatSpeakingName =1;

        // The extras and the state string must be present, since equals is called on the state.
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String incomingnumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            callerName = getContactName(incomingnumber);
            // CALL_STATUS true means a call is already offhook, so this ring is a second call.
            // Otherwise silent and vibrate announce only with their opt-in preference (default
            // false), and normal mode always announces.
            if (!getCallStatus(context)) {
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (sharedPref.getBoolean("AnnouncewhileSilentMode", false)) {
                            startCallService(context);
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (sharedPref.getBoolean("AnnouncewhileVibrationMode", false)) {
                            startCallService(context);
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        startCallService(context);
                        break;
                }
            }else if(getCallStatus(context)) {
                if (sharedPref.getBoolean("announceWhenCallReceived", false)) {
                    startCallService(context);
                }
            }
        } else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
            stopCallService(mContext);
            setCallStatus(false, context);
        } else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            stopCallService(mContext);
            setCallStatus(true, context);
        }
        else {
            callerName = "";
            stopCallService(mContext);
        }
    }

    /**
     * Returns false until some call has gone offhook.
     */
    private boolean getCallStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        return prefs.getBoolean("CALL_STATUS", false);
    }

    private void setCallStatus(boolean answered, Context context) {
        prefEditor = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean("CALL_STATUS",answered);
        // commit writes synchronously, so the next broadcast's getCallStatus sees the new value.
        prefEditor.commit();
    }

    /**
     * Scans the running services for CallServices' full class name; any exception counts as not
     * running.
     */
    public boolean isTextToSpeechRunning(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if ("com.zalmevio.call.sms.speaker.announcer.services.CallServices".equals(serviceInfo.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void startCallService(Context context) {
        if (!isTextToSpeechRunning(context)) {
            context.startService(new Intent(context, CallServices.class));
        }
    }

    public void stopCallService(Context context) {
        if (isTextToSpeechRunning(context)) {
            context.stopService(new Intent(context, CallServices.class));
        }
    }

    /**
     * Uses mContext, so it works only after onReceive has set it.
     */
    public String getContactName(final String phoneNumber)
    {
        // The phone-lookup filter URI matches the number against contacts; the first row's display
        // name is used, and 'Unknown' is returned when there is no match.
        Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName="Unknown";
        Cursor cursor= mContext.getContentResolver().query(uri,projection,null,null,null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            contactName=cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        cursor.close();

        return contactName;
    }
}
