/*
 * Lists, advances and creates purchases tied to a ticket. create sends form fields and parses the
 * reply as a string map, while edit is a GET that carries the chosen action as query flags.
 */
package com.belsanor.services.apis;

import com.belsanor.models.Purchase;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PurchasesAPI {
    @GET("/api/purchases.json")
    Call<ArrayList<Purchase>> getPurchases(@Query("ticket_id") String ticketId);

    /**
     * The flags are boxed Booleans and Retrofit omits null query values. Passing true for one flag
     * and null for the others sends only that flag, e.g. ?approved_clicked=true.
     */
    @GET("/api/purchases/{id}.json")
    Call<Purchase> edit (@Path("id") int id,
                         @Query("approved_clicked") Boolean approvedClicked,
                         @Query("purchased_clicked") Boolean purchasedClicked,
                         @Query("received_clicked") Boolean receivedClicked);

    @FormUrlEncoded
    @POST("/purchases/create.json")
    Call<Map<String, String>> create(
            @Field("ticket_id") String ticketId,
            @Field("purchase[name]") String title,
            @Field("purchase[quantity]") String quantity,
            @Field("purchase[price]") String price);
}
