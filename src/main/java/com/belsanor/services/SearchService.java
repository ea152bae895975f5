/*
 * Runs a general search through SearchAPI. Each request is enqueued with the caller's callback and
 * recorded so cancel() can stop every search started by this instance.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.SearchTotals;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.SearchAPI;
import com.belsanor.services.callbacks.BaseCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class SearchService {

    private final SearchAPI mApi;
    private final ArrayList<Call> calls;

    public SearchService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(SearchAPI.class);

        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * The search string is passed unchanged, and the totals arrive in the callback. The returned
     * call can also be cancelled on its own.
     */
    public Call<SearchTotals> searchTotals(BaseCallback<SearchTotals> callback, String searchString) {
        Call<SearchTotals> call = mApi.generalSearch(searchString);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }
}
