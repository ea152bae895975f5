/*
 * Fetches group lists through Retrofit in two forms: by organization with explicit paging, or by
 * parent group id. Each request is enqueued with the caller's ListCallback and kept in a list that
 * cancel() walks to stop them all.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.Group;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.GroupsAPI;
import com.belsanor.services.callbacks.ListCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class GroupsService {
    private final GroupsAPI mApi;
    /**
     * Records every enqueued call; entries are never removed.
     */
    private final ArrayList<Call> calls;

    public GroupsService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(GroupsAPI.class);
        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * Passes page and perPage straight into the request and does not set the page on the callback.
     */
    public Call<BaseList<Group>> getGroups(ListCallback<Group> callback, String organizationId, int page, int perPage) {
        Call<BaseList<Group>> call = mApi.getGroups(organizationId, page, perPage);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * Requests groups by parent id alone, with no page or page size in the request.
     */
    public Call<BaseList<Group>> getGroups(ListCallback<Group> callback, int parentId) {
        Call<BaseList<Group>> call = mApi.getGroups(parentId);
        callback.setPage(parentId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }
 }
