/*
 * Runs one cross-model search and parses the result into SearchTotals; Retrofit URL-encodes the
 * query text.
 */
package com.belsanor.services.apis;

import com.belsanor.models.SearchTotals;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchAPI {
    @GET("/search?format=json")
    Call<SearchTotals> generalSearch(
            @Query("query") String query);
}
