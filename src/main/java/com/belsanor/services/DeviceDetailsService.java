/*
 * Wraps the device-details REST API. Each public method builds a Retrofit call from the API
 * interface, enqueues it asynchronously with the caller's callback, records it in a shared list
 * and returns it, so the caller can also cancel that one request on its own. Results never come
 * back through return values; they reach the callbacks. The paged methods stamp the requested page
 * on their ListCallback before enqueuing, and the two upload paths build multipart bodies from a
 * SpicyFile. cancel() walks the shared list, so a single call cancels every request this instance
 * has started.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.Alert;
import com.belsanor.models.Attachment;
import com.belsanor.models.Device;
import com.belsanor.models.Disk;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.PrinterSupply;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.DeviceDetailsAPI;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ImageCallback;
import com.belsanor.services.callbacks.ListCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class DeviceDetailsService {
    /**
     * Built once per instance from the Retrofit obtained for the Context given at construction.
     */
    private final DeviceDetailsAPI mApi;
    /**
     * Every call enqueued by this instance is appended here and never removed, so cancel() reaches
     * all of them. The raw Call type lets calls with different response types share one list.
     */
    private final ArrayList<Call> calls;

    public DeviceDetailsService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(DeviceDetailsAPI.class);
        calls = new ArrayList<>();
    }

    /**
     * Cancels each recorded call in insertion order; Retrofit reports a cancellation to the
     * callback as a failure rather than a response.
     */
    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    public Call<ArrayList<Device>> getDeviceDetails(BaseCallback<ArrayList<Device>> callback, String deviceId) {
        Call<ArrayList<Device>> call = mApi.getDeviceDetails(deviceId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<Device> getDeviceDetailsWOL(BaseCallback<Device> callback, String deviceId) {
        Call<Device> call = mApi.getDeviceDetailsWOL(deviceId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<ArrayList<Device>> getDeviceDetails(BaseCallback<ArrayList<Device>> callback, GroupInventory groupInventory) {
        // Looks the device up by the inventory entry's name, serial number and id together,
        // instead of by a single device id.
        Call<ArrayList<Device>> call = mApi.getDeviceDetails(groupInventory.getName(), groupInventory.getSerialNumber(), groupInventory.getId());
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<ArrayList<PrinterSupply>> getPrinterSupplies(BaseCallback<ArrayList<PrinterSupply>> callback, String deviceId) {
        Call<ArrayList<PrinterSupply>> call = mApi.getPrinterSupplies(deviceId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<BaseList<Disk>> getDeviceDisks(ListCallback<Disk> callback, String deviceId, int page) {
        Call<BaseList<Disk>> call = mApi.getDeviceDisks(deviceId, page);
        // The page is set before enqueue so that the callback already knows which page it is
        // receiving when the response arrives. For example, page 2 lets the ListCallback tie the
        // returned disks to page 2.
        callback.setPage(page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }


    public Call<ResponseBody> postDeviceNotes(BaseCallback<ResponseBody>  callback, String deviceId, String body, String requesterEmail) {
        Call<ResponseBody> call = mApi.postDeviceNotes(deviceId, body, requesterEmail);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * Sends the note together with a file as a multipart map. The body goes as a text/plain part
     * under comment[body], and the file content goes under comment[attachment], typed with the
     * file's declared MIME type.
     */
    public Call<ResponseBody> postDeviceNotes(BaseCallback<ResponseBody>  callback, String deviceId, String body, SpicyFile file) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("comment[body]", RequestBody.create(MediaType.parse("text/plain"), body));
        // If file.getType() is not a valid media type, OkHttp's MediaType.parse yields null and
        // the attachment part is sent without a content type.
        map.put("comment[attachment]", RequestBody.create(MediaType.parse(file.getType()), file.getFile()));

        Call<ResponseBody> call = mApi.postDeviceNotes(deviceId, map);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<ResponseBody> postWakeDevice(BaseCallback<ResponseBody>  callback, String deviceId) {
        Call<ResponseBody> call = mApi.wakeDevice(deviceId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<BaseList<Attachment>> getDeviceDocuments(BaseCallback<BaseList<Attachment>> callback, String deviceId) {
        Call<BaseList<Attachment>> call = mApi.getDeviceDocuments(deviceId);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<ResponseBody> uploadDocumentDevice(BaseCallback<ResponseBody> callback, String deviceId, SpicyFile file) {
        HashMap<String, RequestBody> map = new HashMap<>();
        // Ties the attachment to its owner with two text parts: a fixed type of "Device" and the
        // device id.
        map.put("attachment[attachable_type]", RequestBody.create(MediaType.parse("text/plain"),  "Device"));
        map.put("attachment[attachable_id]", RequestBody.create(MediaType.parse("text/plain"), deviceId));
        RequestBody fbody = RequestBody.create(MediaType.parse(file.getType()), file.getFile());
        // Unlike the note attachment, the file goes as a separate form-data part under
        // attachment[uploaded_data], carrying the file's own name as its filename.
        MultipartBody.Part uploadedFile = MultipartBody.Part.createFormData("attachment[uploaded_data]", file.getFile().getName(), fbody);

        Call<ResponseBody> call = mApi.uploadDocument(map, uploadedFile);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<BaseList<Alert>> getDeviceAlerts(ListCallback<Alert> callback, String deviceId, int page) {
        Call<BaseList<Alert>> call = mApi.getDeviceAlerts(deviceId, page);
        // The page is stamped on the callback before enqueue, the same way as in getDeviceDisks.
        callback.setPage(page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * The body is passed through unchanged, so the caller builds the full payload and its content
     * type.
     */
    public Call<ResponseBody> updateDeviceDetails(BaseCallback<ResponseBody>  callback, String deviceId, RequestBody body) {
        Call<ResponseBody> call = mApi.updateDeviceDetails(deviceId, body);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * Hands the raw ResponseBody, not a parsed model, to an ImageCallback.
     */
    public Call<ResponseBody> getAttachment(ImageCallback<ResponseBody> callback, String attachmentId) {
        Call<ResponseBody> call = mApi.getAttachment(attachmentId);

        call.enqueue(callback);
        calls.add(call);

        return call;
    }

}
