/*
 * Fetches timeline actions and alerts asynchronously. Each request method gets a Retrofit call
 * from mApi, enqueues it with the caller's callback, records it in calls and returns it, so
 * cancel() can stop all of them. The constructors pick the widget or default Retrofit instance
 * with the same rule as TicketsService.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.Alert;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.TimeLineAction;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.TimelineAPI;
import com.belsanor.services.callbacks.ListCallback;

import java.util.ArrayList;

import retrofit2.Call;

public class TimelineService {

    private final TimelineAPI mApi;

    private final ArrayList<Call> calls;

    public TimelineService(final Context context, final Boolean... widget) {
        this(context, null, widget);
    }

    /**
     * As in TicketsService, a non-null profile user plus exactly one flag of any value selects the
     * widget Retrofit instance.
     */
    public TimelineService(final Context context, final ProfileUser profileUser, final Boolean... widget) {
        // A profile user plus exactly one widget flag selects the widget's Retrofit instance
        if (profileUser != null && widget.length == 1){
            mApi = RetrofitProvider.getRetrofitForWidget(context, profileUser).create(TimelineAPI.class);
        }else{
            mApi = RetrofitProvider.getRetrofit(context).create(TimelineAPI.class);
        }
        calls = new ArrayList<>();
    }

    public void cancel() {
        for (final Call call: calls) {
            call.cancel();
        }
    }

    /**
     * Unlike the ticket list methods, the page is not stored on the callback before enqueueing.
     */
    public Call<BaseList<TimeLineAction>> getTimeline(ListCallback<TimeLineAction> callback, String userID, int page) {
        final Call<BaseList<TimeLineAction>> call = mApi.getTimeline(userID, page);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<BaseList<TimeLineAction>> getDeviceTimeline(ListCallback<TimeLineAction> callback, String deviceId, int page) {
        final Call<BaseList<TimeLineAction>> call = mApi.getDeviceTimeline(deviceId, page);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    /**
     * Takes no page or id, so the endpoint decides which alerts come back.
     */
    public Call<BaseList<Alert>> getAlerts(ListCallback<Alert> callback){
        final Call<BaseList<Alert>> call = mApi.getAlerts();
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<BaseList<TimeLineAction>> getPeopleTimeline(ListCallback<TimeLineAction> callback) {
        final Call<BaseList<TimeLineAction>> call = mApi.getPeopleTimeline();
        call.enqueue(callback);
        calls.add(call);
        return call;
    }
}
