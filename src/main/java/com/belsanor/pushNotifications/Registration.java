/*
 * A background job that removes the stored registration timestamp and app-version entries, then
 * re-registers with PNService. Removing them before calling register matters if register consults
 * these entries to decide whether a fresh registration is needed.
 */
package com.belsanor.pushNotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.belsanor.services.PNService;
import com.belsanor.services.fcm.FcmHelper;

public class Registration extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SharedPreferences.Editor editor = getPreferences(getBaseContext()).edit();
        editor.remove("REGISTRATION_ID_CHANGED_AT");
        editor.remove("APPLICATION_VERSION");
        editor.remove("REGISTRATION_ID_CHANGED_AT");
        editor.apply();

        PNService pnService = new PNService(getApplicationContext());
        pnService.register(getApplicationContext());

    }

    /**
     * Opens the private preferences file named after FcmHelper's simple class name, which is the
     * file whose entries onHandleWork removes.
     */
    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(FcmHelper.class.getSimpleName(), Context
                .MODE_PRIVATE);
    }
}
