/*
 * Keeps one app-wide identifier obtained from a remote request. init() builds the API, makes sure
 * a persisted UUID exists and, when no identifier is stored yet, requests one with that UUID in
 * the query. The response's Set-Cookie headers are scanned, and the value of the _swnid cookie is
 * persisted; nexusId() then returns it. All state lives in one static instance shared by init(),
 * nexusId() and the response callback. init() must run before any fetch, because getNexusId()
 * returns early while the API is unset.
 */
package com.belsanor.services;

import android.content.Context;
import android.util.Log;

import com.belsanor.db.Persistence;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.NexusAPI;

import java.util.List;
import java.util.UUID;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NexusService {

    /**
     * An eagerly created singleton whose fields are written by the static methods; it has no
     * getter and is reachable only inside this class.
     */
    private static final NexusService ourInstance = new NexusService();

    private NexusAPI mApi;

    /**
     * Set true when init() starts a fetch and set false once a response arrives; while it is true,
     * nexusId() does not start another request.
     */
    private boolean isFetching = false;
    private String uuid;

    private NexusService() {}

    public static void init(Context context) {
        try {

            // The regular Retrofit is checked only for null, while the API itself is built from
            // the separate getRetrofitPN instance.
            Retrofit retrofit = RetrofitProvider.getRetrofit(context);
            if (retrofit == null) return;

            ourInstance.mApi = RetrofitProvider.getRetrofitPN(context).create(NexusAPI.class);

            String prom = Persistence.getNexusUUID(context);

            // Passing false only reads the stored id, so this check never triggers a fetch by
            // itself.
            if (nexusId(false,context).isEmpty()) {

                // Reuses the persisted UUID when one exists, so repeated init() calls send the
                // same value. Otherwise a new random UUID is generated and stored first.
                if (prom == null) {
                    ourInstance.uuid = UUID.randomUUID().toString();
                    Persistence.setNexusUUID(ourInstance.uuid, context);
                } else {
                    ourInstance.uuid = prom;
                }

                ourInstance.isFetching = true;

                getNexusId(context);
            }

        } catch (IllegalArgumentException e) {
            if (e.getMessage() != null) {
                Log.e("NexusService", e.getMessage());
            }
        }
    }

    /**
     * Returns whatever id is stored now. With reset true, and nothing stored or in flight, it
     * starts a fetch, but the value it returns is still the empty one; the new id shows up only on
     * a later call.
     */
    public static String nexusId(boolean reset, Context context) {
        String id = Persistence.getNexusId(context);
        if (id.isEmpty() && !ourInstance.isFetching) {
            if (reset) {
               getNexusId(context);
            }

        }
        return id;
    }

    private static void getNexusId(final Context context) {
        final NexusService service = ourInstance;
        // If init() has not set mApi, the fetch is skipped silently.
        if (service.mApi == null) {
            return;
        }
        String url = "https://px.vendor.example/px/zft5?_fp2=" + service.uuid;
        // The full URL is supplied per call, together with an Accept header listing image types.
        Call<ResponseBody> call = service.mApi.nexusId(url,"image/webp,image/apng,image/*,*/*;q=0.8");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reads cookies straight from the raw response headers. Each header is parsed
                // against the request URL, and headers that cannot be parsed yield null and are
                // skipped.
                List<String> cookies = response.raw().headers("Set-Cookie");
                for (String cook : cookies) {
                    Cookie c  = Cookie.parse(call.request().url(), cook);
                    if (c != null) {
                        String name = c.name();
                        String value = c.value();
                        if (name.equals("_swnid")) {
                            Persistence.setNexusId(value, context);
                        }
                    }
                }
                 // Cleared even when no _swnid cookie came back or the response was an HTTP error,
                 // so a later nexusId(true) can try again.
                 service.isFetching = false;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure is only logged; nothing is persisted.
                if (t != null && t.getMessage() != null) {
                    Log.e(NexusService.class.getName(), t.getMessage());
                }

            }
        });
    }
}
