/*
 * Parses the SMS and handles ringer mode inside one try block, so a bad PDU or failed lookup skips
 * the service restart. The listener registration after that block still runs. The static text,
 * sender name and listener outlive each broadcast, and every new broadcast overwrites them.
 */
package com.zalmevio.call.sms.speaker.announcer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

/**
 * Joins a multi-part SMS into message, resolves the sender into senderName and restarts SMSServices
 * according to ringer mode. It also registers a call-state listener on every broadcast, in place of
 * the previous one.
 */
public class SMSReceiver extends BroadcastReceiver {

    Intent callServices, smsServices;
    final SmsManager sms = SmsManager.getDefault();
    private SharedPreferences sharedPref;
    /**
     * message is reset per broadcast before the parts are appended; senderName comes from the
     * first part only.
     */
    public static String message = "", senderName;
    Context mContext;
    AudioManager am;
    /**
     * Static so the next broadcast can unregister it; otherwise listeners from earlier broadcasts
     * would keep firing alongside the new one.
     */
    static PhoneStateListener callStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        callServices = new Intent(context, CallServices.class);
        smsServices = new Intent(context, SMSServices.class);
        mContext = context;
        final Bundle bundle = intent.getExtras();
        sharedPref = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String incomingnumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        try {

            if (bundle != null) {
                // One raw PDU per message part; a bundle without 'pdus' throws here, and the catch
                // skips the rest of the block.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdusObj.length];
                message = "";
                for (int i = 0; i < messages.length; i++) {
                    // From API 23 the 'format' extra, 3gpp or 3gpp2, is passed so the PDU is
                    // decoded with the right encoding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i], format);
                    } else {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    }

                    if (i == 0) {
                        senderName = getContactName(messages[i].getDisplayOriginatingAddress());
                    }
                    // Parts are joined as they are, so spaces at a part boundary are kept.
                    message += messages[i].getDisplayMessageBody();
                }
                // Stopping before starting recreates a service still running from an earlier SMS
                // instead of only sending it another start command. Silent and vibrate need their
                // opt-in preferences (default false).
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (sharedPref.getBoolean("AnnouncewhileSilentMode", false)) {
                            context.stopService(new Intent(context, SMSServices.class));
                            context.startService(new Intent(context, SMSServices.class));
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (sharedPref.getBoolean("AnnouncewhileVibrationMode", false)) {
                            context.stopService(new Intent(context, SMSServices.class));
                            context.startService(new Intent(context, SMSServices.class));
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        context.stopService(new Intent(context, SMSServices.class));
                        context.startService(new Intent(context, SMSServices.class));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unregister the previous listener before registering its replacement.
        if (callStateListener != null) {
            telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Only OFFHOOK is handled, and ringing and idle are ignored. The listener keeps using this
        // broadcast's context, sharedPref and smsServices intent until it is replaced.
        telephony.listen(callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch(state){
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (sharedPref.getBoolean("announceWhenCallReceived", false)) {
                            context.startService(smsServices);
                        }else {
                            context.stopService(smsServices);
                        }
                        break;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public String getContactName(final String phoneNumber)
    {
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
