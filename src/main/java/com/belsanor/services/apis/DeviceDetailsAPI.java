/*
 * Declares the Retrofit endpoints for a single device. They cover lookup by id or by qrhn/qrsn,
 * editing, notes and wake-on-LAN, plus paged disk and alert lists, printer supplies and
 * attachments. Each method only builds a Call, so nothing is sent until the caller executes or
 * enqueues it, and replies are parsed by the converter registered on the Retrofit instance. Paths
 * begin with "/", so they resolve against the root of the base URL's host.
 */
package com.belsanor.services.apis;

import com.belsanor.models.Alert;
import com.belsanor.models.Attachment;
import com.belsanor.models.Device;
import com.belsanor.models.Disk;
import com.belsanor.models.PrinterSupply;
import com.belsanor.models.list.BaseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit APIs for the device details screen, which include:
 *
 * 1.       Get device details.
 * 2.       Update device details.
 * 3.       Get disks of the device.
 * 4.       Wake a device.
 * 5.       Get list of alerts of the device.
 * 6.       Get the list of print supplies of the device.
 * 7.       Post notes of the device.
 * 8.       Get attachment of the device.
 * 9.       POST the attachment of the device.
 */

public interface DeviceDetailsAPI {

    @GET("/api/devices.json")
    Call<ArrayList<Device>> getDeviceDetails(
            @Query("ids") String ids);

    /**
     * Retrofit drops a query parameter whose value is null, so callers can pass only the
     * identifiers they have. For example, a qrsn value with qrhn and id both null sends just qrsn.
     */
    @GET("/api/devices.json")
    Call<ArrayList<Device>> getDeviceDetails(
            @Query("qrhn") String qrhn,
            @Query("qrsn") String qrsn,
            @Query("ids")  String id);

    @GET("/api/devices/{id}.json")
    Call<Device> getDeviceDetailsWOL(
            @Path("id") String id);

    @POST("/asset/update/{id}.json")
    Call<ResponseBody> updateDeviceDetails(
            @Path("id") String id,
            @Body RequestBody device);

    /**
     * The fixed per_page=100 in the path is combined with the page argument, so page 2 produces
     * ?method=disks&per_page=100&page=2.
     */
    @GET("/api/devices/{id}.json?method=disks&per_page=100")
    Call<BaseList<Disk>> getDeviceDisks(
            @Path("id") String id,
            @Query("page") int page);

    /**
     * Multipart twin of the form-encoded postDeviceNotes below; each map key becomes a part name
     * and its RequestBody becomes that part's content.
     */
    @POST("/asset/update_note/{id}")
    @Multipart
    Call<ResponseBody> postDeviceNotes(
            @Path("id") String id,
            @PartMap HashMap<String, RequestBody> description);

    @POST("/api/devices/wol/{id}.json")
    Call<ResponseBody> wakeDevice(
            @Path("id") String id);

    /**
     * Pages through alerts the same way as the disk list; mobile=true is sent on every request.
     */
    @GET("/api/devices/{id}.json?method=monitor_alerts&mobile=true&per_page=100")
    Call<BaseList<Alert>> getDeviceAlerts(
            @Path("id") String id,
            @Query("page") int page);

    /**
     * Same endpoint sent as form fields; a null model or body is left out of the form.
     */
    @FormUrlEncoded
    @POST("/asset/update_note/{id}")
    Call<ResponseBody> postDeviceNotes(
            @Path("id") String id,
            @Field("model") String model,
            @Field("note[body]") String body);

    @GET("/api/devices/{id}.json?method=printer_supplies")
    Call<ArrayList<PrinterSupply>> getPrinterSupplies(
            @Path("id") String id);

    @Multipart
    @POST("/attachments.json")
    Call<ResponseBody> uploadDocument(@PartMap Map<String, RequestBody> params,
            @Part MultipartBody.Part file);

    @GET("/api/devices/{id}.json?method=attachments")
    Call<BaseList<Attachment>> getDeviceDocuments(
            @Path("id") String id);

    @GET("/attachments/{id}")
    Call<ResponseBody> getAttachment (
            @Path("id") String id);
}
