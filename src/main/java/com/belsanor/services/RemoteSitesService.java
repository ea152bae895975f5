/*
 * Loads remote sites and collector entries with two concurrent requests, then merges them. Each
 * site's enabled flag is taken from the collector with a matching site id, and the merged sites
 * are placed in the RemoteSitesSingleton. The two results meet through the remoteSites and
 * collectors fields. requestRemoteSites resets both fields first, so whichever request succeeds
 * second sees the other's data and performs the save. A default site with a UUID also updates the
 * logged-in user's UUID in the cache and the database.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.cache.Cache;
import com.belsanor.cache.RemoteSitesSingleton;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.RemoteSite;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.RemoteSitesAPI;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.UsefulCallback;
import com.belsanor.services.exceptions.ServiceException;

import java.util.ArrayList;

import retrofit2.Call;

public class RemoteSitesService {

    private final RemoteSitesAPI mApi;
    private final ArrayList<Call> calls;
    /**
     * Holds the latest list from each request. null means that result has not arrived in the
     * current round.
     */
    private ArrayList<RemoteSite> remoteSites;
    private ArrayList<RemoteSite> collectors;

    public RemoteSitesService(Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(RemoteSitesAPI.class);

        calls = new ArrayList<>();
    }

    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    private Call<ArrayList<RemoteSite>> getRemoteSiteCollectors(BaseCallback<ArrayList<RemoteSite>> callback) {
        Call<ArrayList<RemoteSite>> call = mApi.getRemoteSitesCollectors();
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    private Call<ArrayList<RemoteSite>> getRemoteSites(BaseCallback<ArrayList<RemoteSite>> callback) {
        Call<ArrayList<RemoteSite>> call = mApi.getRemoteSites();
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * Two requests run concurrently. Whichever finishes second saves the data and calls done(). If
     * either one fails, done() is called once and nothing is saved.
     */
    public void requestRemoteSites(final Persistence persistence, final UsefulCallback handler) {
        remoteSites = null;
        collectors = null;
        // A one-element array lets both anonymous callbacks share and change one flag, so done()
        // runs only once even if both requests fail.
        final boolean[] failed = {false};

        getRemoteSiteCollectors(new BaseCallback<ArrayList<RemoteSite>>() {
            @Override
            public void onSuccess(ArrayList<RemoteSite> response) {
                collectors = response;

                // If remote sites arrived first, this success is the second one and saves.
                // Otherwise the remote-sites callback saves when it arrives. A failed partner
                // leaves its field null, so nothing is saved.
                if (remoteSites != null) {
                    saveRemoteSites(persistence);

                    handler.done();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                if (!failed[0]) {
                    failed[0] = true;
                    handler.done();
                }
            }
        });

        getRemoteSites(new BaseCallback<ArrayList<RemoteSite>>() {
            @Override
            public void onSuccess(ArrayList<RemoteSite> response) {
                remoteSites = response;

                if (collectors != null) {
                    saveRemoteSites(persistence);

                    handler.done();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                if (!failed[0]) {
                    failed[0] = true;
                    handler.done();
                }
            }
        });
    }

    /**
     * Clears the singleton first, so it ends up holding only the sites from this round.
     */
    private void saveRemoteSites(Persistence persistence) {
        RemoteSitesSingleton.getInstance().clearSites();

        for (RemoteSite site : remoteSites) {
            // Every site starts enabled. A collector whose site id matches overrides the flag, and
            // if several collectors match, the last one wins.
            site.setEnabled(true);

            for (RemoteSite collectorSite : collectors) {
                //FIXME - we shouldn't rely on an ID to check this. We should check by the name.
                if (collectorSite.getSiteID() == site.getId()) {
                    site.setEnabled(collectorSite.isEnabled());
                }
            }

            // Only a default site whose UUID is not empty changes the user. With no logged-in
            // user, only the site itself is kept.
            if (site.isDefault() && !site.getUuid().equals("")) {
                //The default remote site's UUID becomes the logged user's UUID
                ProfileUser user = persistence.getUserLogged();
                if (user != null) {
                    user.setUuid(site.getUuid());
                    Cache.setCurrentUser(user);
                    persistence.updateProfileInDB(user);
                }
            }

            // This runs once per site, so an empty site list leaves the stored flag unchanged,
            // although the singleton has still been cleared.
            persistence.storeRemoteSitesEnabled(true);
            RemoteSitesSingleton.getInstance().addSite(site);
        }
    }

}
