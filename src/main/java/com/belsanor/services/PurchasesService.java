/*
 * Thin wrapper over PurchasesAPI for listing, creating and editing purchases. Each method enqueues
 * one request with the caller's callback, records the call so cancel() can stop all of them at
 * once, and returns the call so it can also be cancelled on its own.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.Purchase;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.PurchasesAPI;
import com.belsanor.services.callbacks.BaseCallback;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class PurchasesService {

    private final PurchasesAPI mApi;
    private final ArrayList<Call> calls;

    public PurchasesService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(PurchasesAPI.class);

        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * searchString is passed unchanged to the API, and the result list arrives in the callback.
     */
    public Call<ArrayList<Purchase>> getPurchases(BaseCallback<ArrayList<Purchase>> callback, String searchString) {
        Call<ArrayList<Purchase>> call = mApi.getPurchases(searchString);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * Every field is passed as a string in the given order. The response arrives as a
     * string-to-string map.
     */
    public Call<Map<String, String>> create(BaseCallback<Map<String, String>> callback, String productId, String note, String recurring, String totalSpent) {
        Call<Map<String, String>> call = mApi.create(productId, note, recurring, totalSpent);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * The flags are Boolean objects, so a caller can pass null for any flag instead of true or
     * false.
     */
    public Call<Purchase> edit(BaseCallback<Purchase> callback, int purchaseId, Boolean isEnabled, Boolean isArchived, Boolean isRecurring) {
        Call<Purchase> call = mApi.edit(purchaseId, isEnabled, isArchived, isRecurring);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }
}
