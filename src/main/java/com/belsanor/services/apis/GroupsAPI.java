/*
 * Fetches groups page by page. One overload fixes the front_page filter and 100 per page, while
 * the other lets the caller choose both.
 */
package com.belsanor.services.apis;

import com.belsanor.models.Group;
import com.belsanor.models.list.BaseList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GroupsAPI {
    @GET("/api/groups.json?filter=front_page&per_page=100")
    Call<BaseList<Group>> getGroups
            (@Query("page") int numberOfPage);

    /**
     * Retrofit appends filter, per_page and page after the trailing "?", and omits filter when it
     * is null.
     */
    @GET("/api/groups.json?")
    Call<BaseList<Group>> getGroups
            (@Query("filter") String filter,
             @Query("per_page") int perPage,
             @Query("page") int numberOfPage);
}
