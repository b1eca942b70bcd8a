/*
 * Stops the SMS speaking service as soon as it is created and then finishes at once. Launching it
 * only ends SMSServices and sets no layout.
 */
package com.zalmevio.call.sms.speaker.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalmevio.call.sms.speaker.announcer.services.SMSServices;

public class StopSmsSpeakingServices extends Activity {

Context context;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context=StopSmsSpeakingServices.this;
    context.stopService(new Intent(context, SMSServices.class));
    finish();

}

@Override
protected void onDestroy() {
    super.onDestroy();

}
}
