/*
 * Requests the organization list through Retrofit with the caller's ListCallback, recording each
 * call so cancel() can stop every request this instance started.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.Organization;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.OrganizationsAPI;
import com.belsanor.services.callbacks.ListCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class OrganizationsService {
    private final OrganizationsAPI mApi;
    /**
     * Appended to on every request and never cleared.
     */
    private final ArrayList<Call> calls;

    public OrganizationsService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(OrganizationsAPI.class);
        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * Takes no page argument and leaves the callback's page unset.
     */
    public Call<BaseList<Organization>> getOrganizations(ListCallback<Organization> callback) {
        Call<BaseList<Organization>> call = mApi.getOrganizations();
        call.enqueue(callback);
        calls.add(call);

        return call;
    }
}
