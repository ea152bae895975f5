/*
 * Declares ticket endpoints: paged lists, search, creation, edits, comments and notes, time spent,
 * attachments, custom columns, and PUT updates under /api/bbtickets. Several operations are
 * overloads on one URL that differ in encoding: form fields, multipart parts with one file, or a
 * prebuilt RequestBody, so the argument types pick the encoding. The _cloud variants hit the same
 * URLs as their counterparts but parse the reply as a Ticket instead of a string map.
 */
package com.belsanor.services.apis;

import com.belsanor.models.CustomAttribute;
import com.belsanor.models.SearchTicket;
import com.belsanor.models.StatusToggle;
import com.belsanor.models.Ticket;
import com.belsanor.models.list.BaseList;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit APIs for the tickets screen, which include:
 *
 * 1.       Get list of tickets.
 * 2.       Search list of tickets.
 * 3.       Add, edit and update ticket.
 * 4.       Add comment and note to ticket.
 * 5.       Add time spent on ticket.
 * 6.       Get ticket comment attachment.
 * 7.       Get ticket.
 */

public interface TicketsRetrofitAPI {

    /**
     * Both getTickets overloads keep by_updated=true from the path and add per_page and page. The
     * second overload also sends filter, which is dropped when null.
     */
    @GET("/api/tickets.json?by_updated=true")
    Call<BaseList<Ticket>> getTickets
            (@Query("per_page") int perPage,
             @Query("page") int numberOfPage);

    @GET("/api/tickets.json?by_updated=true")
    Call<BaseList<Ticket>> getTickets
            (@Query("filter") String filter,
             @Query("per_page") int perPage,
             @Query("page") int numberOfPage);

    @GET("/search?model=Ticket&format=json")
    Call<SearchTicket> searchTickets(
            @Query("query") String query,
            @Query("page") int numberOfPage);

    /**
     * Date fields go through a registered string converter, or Date.toString() when none is
     * registered. FieldMap entries are appended under their own keys verbatim, and Retrofit
     * rejects a null key or value in that map with an exception.
     */
    @FormUrlEncoded
    @POST("/tickets/create.json")
    Call<Map<String, String>> create(
            @Field("ticket[submitted_by_email]") String submitted_by,
            @Field("ticket[summary]") String summary,
            @Field("ticket[priority]") int priority_id,
            @Field("ticket[description]") String description,
            @Field("ticket[site_id]") String site_id,
            @Field("ticket[assigned_to]") String assigned_to,
            @Field("ticket[due_at]") Date dateDueAt,
            @Field("ticket[due_date]") Date dateDueBy,
            @FieldMap Map<String, String> customFields);

    /**
     * Each params entry becomes a named part; the file part must carry its own form-data name.
     */
    @Multipart
    @POST("/tickets/create.json")
    Call<Map<String, String>> create(
            @PartMap Map<String, RequestBody> params,
            @Part MultipartBody.Part file);

    /**
     * The caller builds the whole body, including its content type, so this overload can send JSON
     * or any encoding the other two do not produce.
     */
    @POST("/tickets/create.json")
    Call<Map<String, String>> create(@Body RequestBody body);

    @FormUrlEncoded
    @POST("/tickets/add_comment.json")
    Call<Map<String, String>> addComment
            (@Field("id") String id,
             @Field("comment[body]") String body);

    /**
     * Differs from addComment only by comment[is_public]; a null flag leaves that field out of the
     * form.
     */
    @FormUrlEncoded
    @POST("/tickets/add_comment.json")
    Call<Map<String, String>> addNote
            (@Field("id") String id,
             @Field("comment[body]") String body,
             @Field("comment[is_public]") Boolean public_comment);

    @Multipart
    @POST("/tickets/add_comment.json")
    Call<Map<String, String>> addComment
            (@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @Multipart
    @POST("/tickets/add_comment.json")
    Call<Map<String, String>> addNote
            (@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * priority_id is a primitive int and is therefore always sent; due dates are converted as in
     * create, and null strings are omitted.
     */
    @FormUrlEncoded
    @POST("/tickets/update.json")
    Call<Map<String, String>> edit(
            @Field("id") String id,
            @Field("ticket[summary]") String summary,
            @Field("ticket[priority]") int priority_id,
            @Field("ticket[description]") String description,
            @Field("ticket[assigned_to]") String assigned_to,
            @Field("ticket[due_at]") Date dateDueAt,
            @Field("ticket[due_date]") Date dateDueBy);

    @POST("/tickets/update.json")
    Call<ResponseBody> edit(@Body RequestBody body);

    /**
     * mobile=true stays fixed in the URL while the time text goes in the form body unchanged.
     */
    @FormUrlEncoded
    @POST("/tickets/add_time_spent/{id}?mobile=true")
    Call<Map<String, String>> addTime(
            @Path("id") String id,
            @Field("time") String time);

    @GET("/api/tickets/{id}.json?time_spent=true")
    Call<Ticket> getTicket(@Path("id") String id);

    /**
     * comment_id fills the path and attachment_id the query. For example, comment 12 with
     * attachment "5" requests /tickets/attachment/12?attachment_id=5.
     */
    @GET("/tickets/attachment/{comment_id}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> getCommentAttachment
            (@Path("comment_id") int comment_id,
             @Query("attachment_id") String attachment_id);

    /**
     * Uses the same per_page=100 paging as the other device lists, keyed by device id in the path.
     */
    @GET("/api/devices/{id}.json?method=tickets&per_page=100")
    Call<BaseList<Ticket>> getDeviceTickets(
            @Path("id") String id,
            @Query("page") int numberOfPage);

    @GET("/api/ticket_custom_columns.json")
    Call<ArrayList<CustomAttribute>> getCustomAttributes();


    @FormUrlEncoded
    @POST("/tickets/add_comment.json")
    Call<Ticket> addComment_cloud
            (@Field("id") String id,
             @Field("comment[body]") String body);

    @FormUrlEncoded
    @POST("/tickets/add_comment.json")
    Call<Ticket> addNote_cloud
            (@Field("id") String id,
             @Field("comment[body]") String body,
             @Field("comment[is_public]") Boolean public_comment);

    @Multipart
    @POST("/tickets/add_comment.json")
    Call<Ticket> addComment_cloud
            (@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    @Multipart
    @POST("/tickets/add_comment.json")
    Call<Ticket> addNote_cloud
            (@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * Adds filter to the ticket search; a null archived value omits it, making the request match
     * searchTickets.
     */
    @GET("/search?model=Ticket&format=json")
    Call<SearchTicket> searchTickets_cloud(
            @Query("query") String query,
            @Query("page") int numberOfPage,
            @Query("filter") String archived);

    /**
     * update and changeStatus PUT to the same resource. update takes a prebuilt body, while
     * changeStatus lets the converter serialize a StatusToggle.
     */
    @PUT("/api/bbtickets/{id}")
    Call<Ticket> update(
            @Path("id") String id,
            @Body RequestBody body);

    @PUT("/api/bbtickets/{id}")
    Call<Ticket> changeStatus(
            @Path("id") String id,
            @Body StatusToggle status) ;
}
