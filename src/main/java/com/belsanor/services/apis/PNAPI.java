/*
 * Push-notification calls whose targets mostly come from the caller through @Url, so one interface
 * can reach different hosts; only getDesktopId uses a fixed path. An absolute URL replaces the
 * base URL entirely, and a relative one is resolved against it. Calls needing authorization take
 * the ticket and send it verbatim as the Authorization header, so any scheme prefix must already
 * be part of the string.
 */
package com.belsanor.services.apis;

import com.belsanor.models.CommunityLogin;
import com.belsanor.models.PNDesktopIdResponse;
import com.belsanor.models.PNResponseBase;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PNAPI {
    @GET("/api/push")
    Call<PNDesktopIdResponse> getDesktopId();

    @FormUrlEncoded
    @POST
    Call<ResponseBody> getTicketFromOnPrem(@Url String url, @Field("uuid") String uuid);

    @GET
    Call<ResponseBody> getTicketFromCloud(@Url String url);

    @POST
    Call<PNResponseBase> register(@Url String url, @Body RequestBody body);

    @POST
    Call<ResponseBody> setDevice(@Url String url, @Header("Authorization") String ticket, @Body RequestBody body);

    @GET
    Call<PNResponseBase> pingWithTicket(@Url String url);

    @GET
    Call<PNResponseBase> subscriberEndpoints(@Url String url, @Header("Authorization") String ticket);

    @POST
    Call<ResponseBody> acknowledgePublisher(@Url String url, @Header("Authorization") String ticket, @Body RequestBody body);

    @POST
    Call<ResponseBody> disacknowledgePublisher(@Url String url, @Header("Authorization") String ticket, @Body RequestBody body);

    @POST
    Call<ResponseBody> login(@Url String url, @Body CommunityLogin body);
}
