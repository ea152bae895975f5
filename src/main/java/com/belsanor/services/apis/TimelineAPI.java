/*
 * Reads activity feeds and active alerts. getPeopleTimeline always fetches page 1 of User
 * activities, while the group and device timelines page through 100 entries per request.
 */
package com.belsanor.services.apis;

import com.belsanor.models.Alert;
import com.belsanor.models.TimeLineAction;
import com.belsanor.models.list.BaseList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TimelineAPI {
    @GET("/activities?format=json&context_type=User&page=1")
    Call<BaseList<TimeLineAction>> getPeopleTimeline();

    /**
     * A null group leaves the group parameter out, so only per_page and page reach the server.
     */
    @GET("/activities?format=json&per_page=100")
    Call<BaseList<TimeLineAction>> getTimeline(
            @Query("group") String field,
            @Query("page") int numberOfPage);

    @GET("/api/devices/{id}.json?method=activities&per_page=100")
    Call<BaseList<TimeLineAction>> getDeviceTimeline
            (@Path("id") String id, @Query("page") int page);

    @GET("/api/alerts.json?filter=active")
    Call<BaseList<Alert>> getAlerts();
}
