/*
 * Starts both the SMS and call announcement services whenever a broadcast arrives, without
 * checking the intent's action.
 */
package com.zalmevio.call.sms.speaker.announcer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmevio.call.sms.speaker.announcer.services.CallServices;
import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SMSServices.class));
        context.startService(new Intent(context, CallServices.class));
    }
}
