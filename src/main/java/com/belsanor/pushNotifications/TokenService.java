/*
 * When Firebase refreshes the instance token and a user is cached, queues the Registration job to
 * re-register the device.
 */
package com.belsanor.pushNotifications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belsanor.cache.Cache;
import com.belsanor.services.fcm.FcmHelper;

public class TokenService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh(){
        FcmHelper.showLog("FirebaseInstanceIdService onTokenRefresh");
        if(Cache.getCurrentUser() != null){
            // Job id 10000 identifies the Registration work; enqueueWork expects the same id every
            // time for the same service class.
            Registration.enqueueWork(getApplicationContext(), Registration.class, 10000, new Intent(this, Registration.class));
        }
    }
}
