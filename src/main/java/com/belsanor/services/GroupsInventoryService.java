/*
 * Issues the group-inventory listing and device search requests through Retrofit. Each request is
 * enqueued with the caller's callback and recorded, so cancel() can stop every request the
 * instance started. Listing requests have their page stamped on the ListCallback first; search
 * requests carry the page only in the request itself.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.GroupInventory;
import com.belsanor.models.SearchDevice;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.GroupsInventoryAPI;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.callbacks.SearchCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class GroupsInventoryService {
    private final GroupsInventoryAPI mApi;
    /**
     * Grows with every request and is never cleared; cancel() iterates over all entries.
     */
    private final ArrayList<Call> calls;

    public GroupsInventoryService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(GroupsInventoryAPI.class);
        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    public Call<BaseList<GroupInventory>> getGroupsInventory(ListCallback<GroupInventory> callback, String groupId, int page) {
        Call<BaseList<GroupInventory>> call = mApi.getGroupsInventory(groupId, page);
        // Stamped before enqueue so the callback knows which page the response belongs to.
        callback.setPage(page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * The page is only sent to the server here; the SearchCallback is not told which page it
     * receives.
     */
    public Call<SearchDevice> searchDevices(SearchCallback<SearchDevice> callback, String query, int page) {
        Call<SearchDevice> call = mApi.searchDevices(query, page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

}
