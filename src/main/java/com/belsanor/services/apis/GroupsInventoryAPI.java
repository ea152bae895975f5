/*
 * Lists a group's members 100 per page and runs paged device searches through the general search
 * endpoint, restricted to the Device model.
 */
package com.belsanor.services.apis;

import com.belsanor.models.GroupInventory;
import com.belsanor.models.SearchDevice;
import com.belsanor.models.list.BaseList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GroupsInventoryAPI {
    @GET("/api/groups/{id}.json?method=members&per_page=100")
    Call<BaseList<GroupInventory>> getGroupsInventory
            (@Path("id") String id, @Query("page") int numberOfPage);

    /**
     * Retrofit URL-encodes the query value, so text typed by a user needs no escaping beforehand.
     */
    @GET("/search?model=Device&format=json")
    Call<SearchDevice> searchDevices(
            @Query("query") String query,
            @Query("page") int numberOfPage);
}
