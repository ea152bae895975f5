/*
 * Registers this device for push notifications through a chain of asynchronous requests, each
 * started from the previous one's success callback. register() either reuses a subscriber URL and
 * signing key stored from an earlier registration, or logs in to the community server, fetches a
 * ticket (from the on-prem frontend for desktop users, from the cloud otherwise), pings the push
 * server for its new-subscriber link and registers with the ticket. The subscriber's links and the
 * Base64 key are kept in fields that later steps read, so the steps must run in this order.
 * Requests to subscriber links carry a Base64 HMAC-SHA512 signature over the method, URL path and
 * body. Most enqueued calls are recorded so cancel() can stop them.
 */
package com.belsanor.services;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.belsanor.cache.Cache;
import com.belsanor.cache.PushRegistrationHelper;
import com.belsanor.models.CommunityLogin;
import com.belsanor.models.HiperLink;
import com.belsanor.models.PNDesktopIdResponse;
import com.belsanor.models.PNResponseBase;
import com.belsanor.models.ProfileUser;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.pushNotifications.PushNotificationServiceException;
import com.belsanor.services.apis.PNAPI;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.fcm.FcmHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PNService {

    private static final String LOG_TAG = "PNService";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String HMAC_SHA512 = "HMACSHA512";
    private final PNAPI mApi;
    /**
     * Every call that is recorded is added here and the list is never emptied, so cancel() also
     * reaches calls that have already finished.
     */
    private final ArrayList<Call> calls;
    /**
     * The three link fields are filled by the subscriberEndpoints success callback. setDevice,
     * acknowledgePublisher and disacknowledge post to them, so they must be set before those
     * requests are built.
     */
    private String setGoogleDevice;
    private String ackPublisher;
    private String disackPublisher;
    private String subscriber;
    /**
     * Built on the first getHmac call from signingKeyBase64 and then reused. A later change to
     * signingKeyBase64 does not replace an already built key.
     */
    private SecretKeySpec signingKey;
    private String signingKeyBase64;

    public PNService(Context context) {
        mApi = RetrofitProvider.getRetrofitPN(context).create(PNAPI.class);
        calls = new ArrayList<>();
    }

    /**
     * Cancels every recorded call, including calls whose callbacks are still pending in the middle
     * of the registration chain. This stops the chain at that step.
     */
    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * The argument is the body text, not a media type. It is always sent as application/json.
     */
    private static RequestBody getBody(String mediaType) {
        final MediaType getTokenRequestType = MediaType.parse("application/json");
        return RequestBody.create(getTokenRequestType, mediaType);
    }

    /**
     * Posts the credentials chosen by getCommunityCredentials to the community login path. The
     * caller's callback receives the result, and doRegistration uses that callback to start the
     * ticket step.
     */
    public Call<ResponseBody> communityLogin(final ProfileUser profileUser, final BaseCallback<ResponseBody> callback) {
        Call<ResponseBody> call = mApi.login(com.belsanor.Constants.community_url + "/login/login.json",
                getCommunityCredentials(profileUser));
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * The body is read as ASCII text and used unchanged as the ticket that pingWithTicket carries
     * forward to registerSub.
     */
    private Call<ResponseBody> getTicketFromCloud(final Context context) {

        Call<ResponseBody> call = mApi.getTicketFromCloud(com.belsanor.Constants.community_url + "/ticket");

        call.enqueue(new BaseCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                String ticket = entityToString(responseBody.byteStream());
                // entityToString also returns an empty string when the read fails at once, so an
                // unreadable body stops the chain here as well.
                if (ticket.length() == 0) {
                    Log.e(LOG_TAG, "Ticket was null or zero length");
                    return;
                }
                FcmHelper.showLog("Getting ticket successfully from Cloud");
                pingWithTicket(context, ticket);
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });
        calls.add(call);

        return call;
    }

    /**
     * Same flow as getTicketFromCloud, but the ticket is requested from the on-prem frontend path
     * with the user's UUID.
     */
    private Call<ResponseBody> getTicketFromOnPrem(final Context context, final String uuid) {

        Call<ResponseBody> call =  mApi.getTicketFromOnPrem(com.belsanor.Constants.community_url + "/frontend/ticket", uuid);

        call.enqueue(new BaseCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                String ticket = entityToString(responseBody.byteStream());
                if (ticket.length() == 0) {
                    Log.e(LOG_TAG, "Ticket was null or zero length");
                    return;
                }
                FcmHelper.showLog("Getting ticket successfully from local server");
                pingWithTicket(context, ticket);
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });
        calls.add(call);

        return call;
    }

    /**
     * The ping only sends push_url and does not send the ticket. Its purpose is to discover the
     * new-subscriber link, and the ticket is passed through unchanged to registerSub.
     */
    private Call<PNResponseBase> pingWithTicket(final Context context, final String ticket) {

        Call<PNResponseBase> call = mApi.pingWithTicket(com.belsanor.Constants.push_url);
        call.enqueue(new BaseCallback<PNResponseBase>() {

            @Override
            public void onSuccess(PNResponseBase response) {
                String newSubscriberEndpoint =
                        findHyperlink(response.links, "new-subscriber");
                if (newSubscriberEndpoint == null) {
                    Log.e(LOG_TAG, "no new-subscriber endpoint found");
                    return;
                }
                FcmHelper.showLog("Pinging ticket successfully");
                registerSub(context, newSubscriberEndpoint, ticket);
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });
        calls.add(call);

        return call;
    }

    /**
     * Posts the ticket as the body to the new-subscriber link. The response supplies both the
     * signing key and the subscriber link that every later signed request depends on.
     */
    private Call<PNResponseBase> registerSub(final Context context, String url, String ticket) {

        Call<PNResponseBase> call = mApi.register(url, getBody(ticket));

        call.enqueue(new BaseCallback<PNResponseBase>() {
            @Override
            public void onSuccess(PNResponseBase response) {
                PNResponseBase subscribeResponse = response;
                // The key is stored before the subscriber link is checked. A response without a
                // subscriber link still replaces the key field.
                signingKeyBase64 = subscribeResponse.getIdentifier();
                subscriber = findHyperlink(subscribeResponse.links, "subscriber");
                if (subscriber == null) {
                    Log.e(LOG_TAG, "didn't get subscriber endpoint");
                    return;
                }
                FcmHelper.showLog("Register to a new subscriber with a ticket");
                subscriberEndpoints(context);
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });
        calls.add(call);

        return call;
    }

    /**
     * Signs "GET" followed by the subscriber URL's path, with the query string left out. For
     * example, a subscriber link ending in /subscribers/42?x=1 is signed over
     * "GET/subscribers/42". If signing throws, the signature stays empty and the request is still
     * built.
     */
    private Call<PNResponseBase> signedSubscriberEndpoints() {
        //everything has to be encoded for ascii
        String signature = "";
        try {
            signature = getHmac(GET, Uri.parse(subscriber).getPath());
        } catch (Exception e) {

        }

        return mApi.subscriberEndpoints(subscriber, signature);
    }

    private Call<PNResponseBase> subscriberEndpoints(final Context context) {
        Call<PNResponseBase> call = signedSubscriberEndpoints();
        // Inside the anonymous callback, this refers to the callback, so the service is captured
        // here for backgroundRegistration.
        final PNService self = this;

        call.enqueue(new BaseCallback<PNResponseBase>() {
            @Override
            public void onSuccess(PNResponseBase subscriberResponse) {
                setGoogleDevice = findHyperlink(subscriberResponse.links, "set-google-device");
                // A missing set-google-device or acknowledge-publisher link stops the chain. A
                // missing disacknowledge link is only logged, because disacknowledgePublisher can
                // fetch it again later.
                if (setGoogleDevice == null) {
                    Log.e(LOG_TAG, "didn't get set device endpoint");
                    return;
                }

                ackPublisher = findHyperlink(subscriberResponse.links,
                        "acknowledge-publisher");
                if (ackPublisher == null) {
                    Log.e(LOG_TAG, "didn't get ack endpoint");
                    return;
                }

                disackPublisher = findHyperlink(subscriberResponse.links,
                        "disacknowledge-publisher");
                if (disackPublisher == null) {
                    Log.e(LOG_TAG, "didn'get disack endpoint");
                }

                PushRegistrationHelper.setSigningKey(subscriberResponse.getIdentifier());

                final ProfileUser currentUser = Cache.getCurrentUser();

                // Only desktop users acknowledge the publisher. That step also saves the desktop
                // id that disacknowledgePublisher later looks up.
                if (currentUser != null && currentUser.isDesktop()) {
                    acknowledgePublisher(context);
                }

                FcmHelper.showLog("Subscriber to endpoints");

                // An existing token goes straight to setDevice. Without one, the service is handed
                // to FcmHelper, which asks FCM for a new token.
                String token = FcmHelper.getRegistrationId(context);
                if (token != null) {
                    FcmHelper.showLog("A token already exists, sending this ID to SW");
                    setDevice(context);
                } else {
                    FcmHelper.showLog("Asking a new token to FCM");
                    FcmHelper.backgroundRegistration(context, self);
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });

        calls.add(call);

        return call;
    }

    /**
     * Sends the FCM token to the set-google-device link unless a registration is newer than the
     * last token change. On success it stores the time, the key and the subscriber URL, which
     * register() and disacknowledgePublisher read back. It returns null when nothing is sent.
     */
    public Call<ResponseBody> setDevice(final Context context) {
        Long tokenChanged = FcmHelper.getLastChangedAt(context);
        final String token = FcmHelper.getRegistrationId(context);
        Long lastRegistered = PushRegistrationHelper.getLastRegisteredAt(context);

        // For example, lastRegistered=1000 and tokenChanged=900 returns early, tokenChanged=1100
        // sends again, and no stored registration always sends.
        if (lastRegistered != null &&
                (tokenChanged == null || tokenChanged <= lastRegistered)) {
            //token is already registered with the backend
            FcmHelper.showLog("This device was successfully registered to SW, already");
            return null;
        }
        FcmHelper.showLog("Sending token to SW");

        JSONObject jsonParam = new JSONObject();

        try {
            jsonParam.put("registrationId", token);
            jsonParam.put("projectNumber", "YOUR_FCM_PROJECT_NUMBER");
        } catch (JSONException e) {
            Log.e("PN", "can't encode JSON values");
        }
        String signature = "";
        try {
            // Signs "POST", the path and the exact JSON text that is sent as the body, so the body
            // must not be rebuilt between signing and sending.
            signature = getHmac(POST, Uri.parse(setGoogleDevice).getPath(), jsonParam.toString());
        } catch (Exception e) {
            Log.e("PN", "can't encode JSON values");
        }

        Call<ResponseBody> call = mApi.setDevice(setGoogleDevice, signature, getBody(jsonParam.toString()));
        // A plain Retrofit Callback is used here, so a non-2xx status arrives in onResponse and
        // has to be checked by hand.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Log.e(PNService.class.getName(), "set device failed with status " + response.code());
                    return;
                }
                FcmHelper.showLog("This device was successfully registered to SW");
                PushRegistrationHelper.setLastRegisteredAt(context);
                PushRegistrationHelper.setRegistrationData(context, signingKeyBase64, subscriber);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(PNService.class.getName(), t.getMessage());
            }
        });
        calls.add(call);

        return call;
    }

    /**
     * This does nothing and returns null when no desktop id is saved for this UUID. A new service
     * first reads the disacknowledge link from the subscriber stored at registration.
     * Integer.valueOf throws if the saved id is not numeric.
     */
    public Call<ResponseBody> disacknowledgePublisher(final Context context, final String accountUuid) {
        final String id = FcmHelper.desktopIdByUuid(context, accountUuid);
        // A null id goes to disacknowledge, which returns null without sending anything. A
        // disacknowledge link that is already known is used directly without fetching the links
        // again.
        if (id == null || disackPublisher != null) {
            return disacknowledge(id);
        }
        subscriber = PushRegistrationHelper.getRegistrationUrl(context);
        signingKeyBase64 = PushRegistrationHelper.getSignatureKey(context);
        if (subscriber == null || signingKeyBase64 == null) {
            return null;
        }
        Call<PNResponseBase> call = signedSubscriberEndpoints();
        call.enqueue(new BaseCallback<PNResponseBase>() {
            @Override
            public void onSuccess(PNResponseBase response) {
                disackPublisher = findHyperlink(response.links, "disacknowledge-publisher");
                if (disackPublisher != null) {
                    disacknowledge(id);
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });
        calls.add(call);
        // Returns null here because the disacknowledge request is only made later, in the
        // callback, once the link has been fetched.
        return null;
    }

    /**
     * Posts {"id": n} signed over "POST", the path and the body. The success result is ignored.
     */
    private Call<ResponseBody> disacknowledge(String id) {
        Call<ResponseBody> call = null;
        if (id != null) {
            JSONObject resultJson = new JSONObject();
            try {
                // The id is sent as a JSON number, so "17" becomes {"id":17}.
                resultJson.put("id", Integer.valueOf(id));
            } catch (JSONException je) {

            }

            String signature = "";
            try {
                signature = getHmac(POST,
                        Uri.parse(disackPublisher).getPath(),
                        resultJson.toString());
            } catch (Exception e) {

            }

            call = mApi.disacknowledgePublisher(disackPublisher, signature, getBody(resultJson.toString()));

            call.enqueue(new BaseCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {

                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e(PNService.class.getName(), e.getMessage());
                }
            });
            calls.add(call);
        }

        return call;
    }

    /**
     * Fetches this desktop's id, saves it for a later disacknowledge, then posts it, signed, to
     * the acknowledge-publisher link. The acknowledge call is not recorded in calls, so cancel()
     * does not reach it.
     */
    private void acknowledgePublisher(final Context context) {
        getDesktopID(context, new BaseCallback<PNDesktopIdResponse>() {
            @Override
            public void onSuccess(PNDesktopIdResponse response) {

                FcmHelper.saveDesktopIdByUuid(context, response.id);

                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("id", Integer.valueOf(response.id));
                } catch (JSONException je) {

                }
                String signature = "";
                try {
                    signature = getHmac(POST,
                            Uri.parse(ackPublisher).getPath(),
                            resultJson.toString());
                } catch (Exception e) {

                }

                //send and forget
                Call<ResponseBody> call = mApi.acknowledgePublisher(ackPublisher, signature, getBody(resultJson.toString()));
                call.enqueue(new BaseCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        Log.e(PNService.class.getName(), e.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(ServiceException e) {
                Log.e(PNService.class.getName(), e.getMessage());
            }
        });
    }

    private Call<PNDesktopIdResponse> getDesktopID(Context context, BaseCallback<PNDesktopIdResponse> callback) {

        // Uses the general Retrofit instance rather than the push one held in mApi, and creates a
        // new PNAPI proxy on each call.
        Call<PNDesktopIdResponse> call = RetrofitProvider.getRetrofit(context).create(PNAPI.class).getDesktopId();

        call.enqueue(callback);
        calls.add(call);
        return call;
    }

    private CommunityLogin getCommunityCredentials(ProfileUser profileUser) {

        String username = profileUser.getCommunityUsername();
        String password = profileUser.getCommunityPassword();
        //fall back to the account credentials when no community credentials are set
        if (username == null || password == null || username.length() == 0 || password.length() == 0) {
            username = profileUser.getUsername();
            password = profileUser.getPassword();
        }
        return new CommunityLogin(username, password);
    }

    /**
     * Does nothing when no user is cached. Otherwise it logs in and then fetches a ticket from the
     * source that matches the user type.
     */
    private void doRegistration(final Context context) {
        final ProfileUser profileUser = Cache.getCurrentUser();
        if (profileUser != null) {
            communityLogin(profileUser, new BaseCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    if (profileUser.isDesktop()) {
                        getTicketFromOnPrem(context, profileUser.getUuid());
                    } else {
                        getTicketFromCloud(context);
                    }
                }

                @Override
                public void onFailure(ServiceException e) {
                    Log.e(PNService.class.getName(), e.getMessage());
                }
            });
        }
    }

    /**
     * Entry point for push registration. A stored subscriber URL and key together let the chain
     * skip login and ticketing and go straight to reading the subscriber's links.
     */
    public void register(Context context) {
        subscriber = PushRegistrationHelper.getRegistrationUrl(context);
        signingKeyBase64 = PushRegistrationHelper.getSignatureKey(context);

        if (subscriber != null && signingKeyBase64 != null) {
            subscriberEndpoints(context);
        } else {
            doRegistration(context);
        }
    }

    /**
     * Returns the uri of the first link whose rel matches exactly, or null if none matches. links
     * must be non-null.
     */
    public String findHyperlink(ArrayList<HiperLink> links, String rel) {
        for (HiperLink link : links) {
            if (rel.equals(link.rel)) {
                return link.uri;
            }
        }
        return null;
    }

    /**
     * Reads the stream in 256-byte chunks as ASCII. Because ASCII is one byte per character, a
     * chunk boundary cannot split a character. On an IOException it returns whatever was read so
     * far, and the stream is closed in every case.
     */
    private String entityToString(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        byte[] buffer = new byte[256];
        Charset cs = Charset.forName("ASCII");
        try {
            while (true) {
                int count = inputStream.read(buffer);
                if (-1 == count) break;
                builder.append(new String(buffer, 0, count, cs));
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed converting entity to string");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return builder.toString();
    }

    /**
     * Feeds each part's ASCII bytes into the MAC in order with no separator, so ("POST", "/a",
     * "{}") signs "POST/a{}". If the stored key is not valid Base64, signingKey stays null, init
     * throws, and the caller's catch leaves the signature empty.
     */
    private String getHmac(String... parts) throws Exception {
        Mac sha512HMAC = Mac.getInstance(HMAC_SHA512);

        if (signingKey == null) {
            try {
                signingKey = new SecretKeySpec(Base64.decode(signingKeyBase64, Base64.DEFAULT), HMAC_SHA512);
            } catch (IllegalArgumentException iae) {
                Log.e(LOG_TAG, "signing key not valid base64");
            }
        }
        sha512HMAC.init(signingKey);
        try {
            for (String part : parts) {
                sha512HMAC.update(part.getBytes("ASCII"));
            }
        } catch (UnsupportedEncodingException uee) {
            throw new PushNotificationServiceException("PNService", "attempting to sign non ASCII request", uee);
        }
        byte[] bytes = sha512HMAC.doFinal();
        // A SHA-512 MAC is 64 bytes, which gives 88 Base64 characters. NO_WRAP keeps them on one
        // line for use as a header value.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
