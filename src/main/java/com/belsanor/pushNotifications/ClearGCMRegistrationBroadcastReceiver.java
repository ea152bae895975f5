/*
 * Clears the stored push registration through FcmHelper.clearRegistration whenever this receiver
 * gets any broadcast, whatever the intent holds.
 */
package com.belsanor.pushNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsanor.services.fcm.FcmHelper;

public class ClearGCMRegistrationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FcmHelper.clearRegistration(context);
    }
}
