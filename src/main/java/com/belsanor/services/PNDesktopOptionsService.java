/*
 * Reads and writes option settings through Retrofit, wrapping a signing key from
 * PushRegistrationHelper (and, for writes, the settings list) into a PNEvents body. Both methods
 * send nothing and return null when no signing key is available. Otherwise the call is enqueued,
 * recorded for cancel() and returned.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.cache.PushRegistrationHelper;
import com.belsanor.models.PNEvents;
import com.belsanor.models.PNSetting;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.PNDesktopOptionsAPI;
import com.belsanor.services.callbacks.BaseCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class PNDesktopOptionsService {
    private final PNDesktopOptionsAPI mApi;
    /**
     * Every enqueued call is kept here so cancel() can cancel them all.
     */
    private final ArrayList<Call> calls;

    public PNDesktopOptionsService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(PNDesktopOptionsAPI.class);
        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    public Call<PNEvents> getOptions(BaseCallback<PNEvents> callback) {
        // Without a signing key no request is made and the callback is never invoked, so callers
        // must handle the null return themselves.
        if (PushRegistrationHelper.getSigningKey() != null) {
            // The read request sends the key with null settings, whereas setOptions sends the same
            // key with the given list.
            PNEvents events = new PNEvents(PushRegistrationHelper.getSigningKey(), null);
            Call<PNEvents> call = mApi.getOptions(events);
            call.enqueue(callback);
            calls.add(call);
            return call;
        }
        return null;
    }

    public Call<PNEvents> setOptions(BaseCallback<PNEvents> callback,ArrayList<PNSetting> settings) {
        // The same signing-key guard as getOptions: with no key, nothing is sent and null is
        // returned.
        if (PushRegistrationHelper.getSigningKey() != null) {
            PNEvents events = new PNEvents(PushRegistrationHelper.getSigningKey(), settings);
            Call<PNEvents> call = mApi.setOptions(events);
            call.enqueue(callback);
            calls.add(call);
            return call;
        }
        return null;
    }
}
