/*
 * Wraps the ticket REST endpoints so screens get asynchronous results through their own callbacks.
 * Each request method asks mApi for a Retrofit call built from its arguments, enqueues it with the
 * caller's callback, records it in calls and returns it. The constructor picks the Retrofit
 * instance behind mApi once. cancel() then cancels every call this instance has recorded. The
 * upload variants assemble maps of plain-text parts plus a file part, and two private helpers
 * build the ticket-creation form shared by create and createTicketForDevice.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.CustomAttribute;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.SearchTicket;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.StatusToggle;
import com.belsanor.models.Ticket;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.TicketsRetrofitAPI;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ImageCallback;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.callbacks.SearchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class TicketsService {

    /**
     * Fixed at construction, so one instance always talks through the same Retrofit configuration,
     * either the widget one or the default one.
     */
    private final TicketsRetrofitAPI mApi;

    /**
     * Every call issued by this instance is added here and none is ever removed, so cancel()
     * reaches finished calls as well as pending ones.
     */
    private final ArrayList<Call> calls;

    public TicketsService(final Context context, final Boolean... widget) {
        // Passes a null profile user, so this constructor always ends up on the default Retrofit
        // instance, whatever widget flags are given.
        this(context, null, widget);
    }

    /**
     * Only the number of widget flags is checked, not their values. Passing Boolean.FALSE as the
     * single flag with a non-null profile user still selects the widget instance, while two flags
     * or none fall back to the default.
     */
    public TicketsService(final Context context, final ProfileUser profileUser, final Boolean... widget) {
        // A profile user plus exactly one widget flag selects the widget's Retrofit instance
        if (profileUser != null && widget.length == 1){
            mApi = RetrofitProvider.getRetrofitForWidget(context, profileUser).create(TicketsRetrofitAPI.class);
        }else{
            mApi = RetrofitProvider.getRetrofit(context).create(TicketsRetrofitAPI.class);
        }
        calls = new ArrayList<>();
    }

    /**
     * Walks the recorded calls in the order they were issued. Retrofit ignores a cancel on a call
     * that has already completed, and one that has not yet run will never run.
     */
    public void cancel() {
        for (final Call call: calls) {
            call.cancel();
        }
    }

    public Call<BaseList<Ticket>> getTickets(ListCallback<Ticket> callback, String filter, int pageSize, int page) {

        // The page is stored on the callback before the request is enqueued, so it is already
        // there when the asynchronous response is handled.
        callback.setPage(page);

        // Null and "all" both mean no filter and use the endpoint without a filter argument. Any
        // other string is passed through, so getTickets(cb, "open", 25, 2) sends "open", 25 and 2.
        if (filter == null || filter.equals("all")) {
            final Call<BaseList<Ticket>> call = mApi.getTickets(pageSize, page);
            call.enqueue(callback);

            calls.add(call);
            return call;

        } else {
            final Call<BaseList<Ticket>> call = mApi.getTickets(filter, pageSize, page);
            call.enqueue(callback);

            calls.add(call);
            return call;
        }
    }

    public Call<Ticket> getTicket(BaseCallback<Ticket> callback, String ticketId) {
        final Call<Ticket> call = mApi.getTicket(ticketId);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<ArrayList<CustomAttribute>> getCustomAttributes(BaseCallback<ArrayList<CustomAttribute>> callback) {

        final Call<ArrayList<CustomAttribute>> call = mApi.getCustomAttributes();
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    /**
     * Unlike getTickets, no page size is sent; only the device id and the page go to the endpoint.
     */
    public Call<BaseList<Ticket>> getDeviceTickets(ListCallback<Ticket> callback, String deviceId, int page) {
        callback.setPage(page);
        final Call<BaseList<Ticket>> call = mApi.getDeviceTickets(deviceId, page);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<Ticket> changeTicketStatus(BaseCallback<Ticket> callback, String filter, String ticketId, String userId) {
        // Only "closed", "waiting" and "open" are accepted, compared case-sensitively. "Open" or
        // null throws IllegalArgumentException before any request is built, so nothing is recorded
        // in calls.
        if (filter == null || !(filter.equals("closed") || filter.equals("waiting") || filter.equals("open"))) {
            throw new IllegalArgumentException("Exception in changeTicketStatus,newStatus: \"" + filter + "\" is not recognized");
        }

        StatusToggle statusToggle = new StatusToggle();
        statusToggle.setStatus(filter);

        // With a null userId the toggle carries only the new status and no assignee.
        if (userId != null) {
            statusToggle.setAssigned_to(userId);
        }

        final Call<Ticket> call = mApi.changeStatus(ticketId, statusToggle);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    /**
     * The caller supplies the whole request body, so this method adds nothing of its own to the
     * update.
     */
    public Call<Ticket> update(BaseCallback<Ticket> callback, String ticketId, RequestBody requestBody) {
        final Call<Ticket> call = mApi.update(ticketId, requestBody);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<Map<String, String>> addNote(BaseCallback<Map<String, String>> callback, String ticketId, String body) {
        // The hard-coded false is the same visibility value that the attachment variant sends as
        // comment[is_public].
        final Call<Map<String, String>> call = mApi.addNote(ticketId, body, false);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<Map<String, String>> addNote(BaseCallback<Map<String, String>> callback, String ticketId, String body, SpicyFile file) {

        // Each map key becomes a form field name, and the ticket id travels as a text part instead
        // of a path argument. The file part uses file.getType() as its media type and the file's
        // own name as its file name.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("id", RequestBody.create(MediaType.parse("text/plain"), ticketId));
        map.put("comment[body]", RequestBody.create(MediaType.parse("text/plain"), body));
        map.put("comment[is_public]", RequestBody.create(MediaType.parse("text/plain"), "false"));

        final RequestBody requestFile = RequestBody.create(MediaType.parse(file.getType()), file.getFile());
        final MultipartBody.Part fileForUpload = MultipartBody.Part.createFormData("comment[attachment]", file.getFile().getName(), requestFile);

        final Call<Map<String, String>> call = mApi.addNote(map, fileForUpload);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    /**
     * Same request as addNote, but the response is read as a Ticket rather than a string map.
     */
    public Call<Ticket> addNote_cloud(BaseCallback<Ticket> callback, String ticketId, String body) {
        final Call<Ticket> call = mApi.addNote_cloud(ticketId, body, false);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<Ticket> addNote_cloud(BaseCallback<Ticket> callback, String ticketId, String body, SpicyFile file) {

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("id", RequestBody.create(MediaType.parse("text/plain"), ticketId));
        map.put("comment[body]", RequestBody.create(MediaType.parse("text/plain"), body));
        map.put("comment[is_public]", RequestBody.create(MediaType.parse("text/plain"), "false"));

        final RequestBody requestFile = RequestBody.create(MediaType.parse(file.getType()), file.getFile());
        final MultipartBody.Part fileForUpload = MultipartBody.Part.createFormData("comment[attachment]", file.getFile().getName(), requestFile);

        final Call<Ticket> call = mApi.addNote_cloud(map, fileForUpload);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }


    /**
     * Unlike the note methods, no visibility flag is sent with a comment.
     */
    public Call<Map<String, String>> addComment(BaseCallback<Map<String, String>> callback, String ticketId, String body) {
        final Call<Map<String, String>> call = mApi.addComment(ticketId, body);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<Map<String, String>> addComment(BaseCallback<Map<String, String>> callback, String ticketId, String body, SpicyFile file) {

        // Built like the note upload map but without a comment[is_public] part. The attachment
        // goes under the same comment[attachment] field name.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("id", RequestBody.create(MediaType.parse("text/plain"), ticketId));
        map.put("comment[body]", RequestBody.create(MediaType.parse("text/plain"), body));

        final RequestBody requestFile = RequestBody.create(MediaType.parse(file.getType()), file.getFile());
        final MultipartBody.Part fileForUpload = MultipartBody.Part.createFormData("comment[attachment]", file.getFile().getName(), requestFile);

        final Call<Map<String, String>> call = mApi.addComment(map, fileForUpload);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<Ticket> addComment_cloud(BaseCallback<Ticket> callback, String ticketId, String body) {
        final Call<Ticket> call = mApi.addComment_cloud(ticketId, body);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<Ticket> addComment_cloud(BaseCallback<Ticket> callback, String ticketId, String body, SpicyFile file) {

        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("id", RequestBody.create(MediaType.parse("text/plain"), ticketId));
        map.put("comment[body]", RequestBody.create(MediaType.parse("text/plain"), body));

        final RequestBody requestFile = RequestBody.create(MediaType.parse(file.getType()), file.getFile());
        final MultipartBody.Part fileForUpload = MultipartBody.Part.createFormData("comment[attachment]", file.getFile().getName(), requestFile);

        final Call<Ticket> call = mApi.addComment_cloud(map, fileForUpload);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<Map<String,String>> addTime(BaseCallback<Map<String,String>> callback, String ticketId, String time) {
        final Call<Map<String,String>> call = mApi.addTime(ticketId, time);
        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<Map<String, String>> edit(BaseCallback<Map<String, String>> callback, Ticket ticket) {
        // The assignee is sent by display name rather than by id, or as null when the ticket has
        // none. The last endpoint argument is always null here.
        final Call<Map<String, String>> call = mApi.edit(
                ticket.getId(),
                ticket.getSummary(),
                ticket.getPriority(),
                ticket.getDescription(),
                ticket.getAssignee() == null ? null : ticket.getAssignee().getDisplayFullName(),
                ticket.getDueDate(),
                null);

        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    public Call<ResponseBody> edit(BaseCallback<ResponseBody> callback, RequestBody body) {
        final Call<ResponseBody> call = mApi.edit(body);

        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    /**
     * Builds the ticket-creation form. Email, priority and description are always present, while
     * the other fields are added only when set. An organization id of 0 or less is left out, and a
     * non-null site name sends site_id "0", not the name itself.
     */
    private HashMap<String, RequestBody> createTicketMultipart(String submittedByEmail, Ticket ticket) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("ticket[submitted_by_email]", RequestBody.create(MediaType.parse("text/plain"), submittedByEmail));
        if (ticket.getSummary() != null) {
            map.put("ticket[summary]", RequestBody.create(MediaType.parse("text/plain"), ticket.getSummary()));
        }
        map.put("ticket[priority]", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(ticket.getPriority())));
        map.put("ticket[description]", RequestBody.create(MediaType.parse("text/plain"), ticket.getDescription()));

        if (ticket.getOrganizationId() > 0) {
            map.put("ticket[organization_id]", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(ticket.getOrganizationId())));
        }
        if (ticket.getSiteName() != null) {
            map.put("ticket[site_id]", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(0)));
        }
        if (ticket.getAssignee() != null) {
            map.put("ticket[assigned_to]", RequestBody.create(MediaType.parse("text/plain"), ticket.getAssignee().getId()));
        }
        if (ticket.getDueDate() != null) {
            map.put("ticket[due_at]", RequestBody.create(MediaType.parse("text/plain"), ticket.getDueDate().toString()));
        }

        // Each custom attribute's own name is used as the form key. A later attribute with the
        // same name, or one named like a ticket[...] key above, replaces the earlier entry in the
        // HashMap.
        for (int i = 0; i < ticket.getmCustomAttributes().size(); i++) {
            final CustomAttribute cf = ticket.getmCustomAttributes().get(i);
            map.put(cf.getName(), RequestBody.create(MediaType.parse("text/plain"), cf.getValue()));
        }
        return map;
    }

    /**
     * This field is named "attachment", unlike the comment uploads, which use
     * "comment[attachment]".
     */
    private MultipartBody.Part partAttachment(SpicyFile file) {
        final RequestBody fileBody = RequestBody.create(MediaType.parse(file.getType()), file.getFile());
        return MultipartBody.Part.createFormData("attachment", file.getFile().getName(), fileBody);
    }

    /**
     * Reuses the plain ticket form and then links the ticket to a device through the ticketable
     * type "Device" and the given device id.
     */
    private HashMap<String, RequestBody> createTicketForDeviceMultipart(String submittedByEmail, Ticket ticket, String deviceId) {
        HashMap<String, RequestBody> map = createTicketMultipart(submittedByEmail, ticket);
        map.put("ticket[ticketable_type]", RequestBody.create(MediaType.parse("text/plain"), "Device"));
        map.put("ticket[ticketable_id]", RequestBody.create(MediaType.parse("text/plain"), deviceId));
        return map;
    }

    public Call<Map<String, String>> createTicketForDevice(BaseCallback<Map<String, String>> callback, String submittedByEmail, Ticket ticket, String deviceId, SpicyFile file) {
        final Call<Map<String, String>> call = mApi.create(
                createTicketForDeviceMultipart(submittedByEmail, ticket, deviceId),
                partAttachment(file));
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<Map<String, String>> create(BaseCallback<Map<String, String>> callback, String submittedByEmail, Ticket ticket) {
        // Form-field counterpart of createTicketMultipart. The same "0" stands in for the site
        // when a site name exists, the assignee is sent by id, the eighth argument is always null,
        // and custom attributes come from ticket.customAttributes().
        final Call<Map<String, String>> call = mApi.create(
                submittedByEmail,
                ticket.getSummary(),
                ticket.getPriority(),
                ticket.getDescription(),
                ticket.getSiteName() == null ? null : String.valueOf(0),
                ticket.getAssignee() != null ? ticket.getAssignee().getId() : null,
                ticket.getDueDate(),
                null,
                ticket.customAttributes());
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<Map<String, String>> create(BaseCallback<Map<String, String>> callback, String submittedByEmail, Ticket ticket, SpicyFile file) {
        final Call<Map<String, String>> call = mApi.create(
                createTicketMultipart(submittedByEmail, ticket),
                partAttachment(file));
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * Sends a body the caller has already built, with no ticket fields added here.
     */
    public Call<Map<String, String>> create(BaseCallback<Map<String, String>> callback, RequestBody requestBody) {
        final Call<Map<String, String>> call = mApi.create(requestBody);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<SearchTicket> searchTickets(SearchCallback<SearchTicket> callback, String keyword, int page) {
        final Call<SearchTicket> call = mApi.searchTickets(keyword, page);
        // Here the page is set after the call is built but before it is enqueued.
        callback.setPage(page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<SearchTicket> searchTickets_cloud(SearchCallback<SearchTicket> callback, String keyword, int page, String filter) {
        // Paged like searchTickets, and the filter string is forwarded without any check.
        final Call<SearchTicket> call = mApi.searchTickets_cloud(keyword, page, filter);
        callback.setPage(page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * The ticket id is an int here, while the other ticket methods take it as a String.
     */
    public Call<ResponseBody> getCommentAttachment(ImageCallback<ResponseBody> callback, int ticketId, String commentId) {
        final Call<ResponseBody> call = mApi.getCommentAttachment(ticketId, commentId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }
}
