/*
 * Process-wide list of remote sites with lookups by id, name and enabled state; the list may be
 * null until setSites or addSite runs, and every reader checks for that.
 */
package com.belsanor.cache;

import com.belsanor.Constants;
import com.belsanor.models.RemoteSite;

import java.util.ArrayList;

public class RemoteSitesSingleton {
    private static final RemoteSitesSingleton holder = new RemoteSitesSingleton();
    private ArrayList<RemoteSite> remoteSiteArrayList;

    public ArrayList<RemoteSite> getAllSites() {
        return remoteSiteArrayList;
    }

    public ArrayList<RemoteSite> getAllSitesOrdered() {
        // Enabled sites come first, then disabled ones, each group in stored order: [A off, B on,
        // C off] gives [B, A, C].
        ArrayList<RemoteSite> orderedSitesList = new ArrayList<>(getEnabledSites());
        if (remoteSiteArrayList != null) {
            for (RemoteSite remoteSiteItem : remoteSiteArrayList) {
                if (!remoteSiteItem.isEnabled()) {
                    orderedSitesList.add(remoteSiteItem);
                }
            }
        }
        return orderedSitesList;
    }

    public ArrayList<RemoteSite> getEnabledSites() {
        ArrayList<RemoteSite> enabledSites = new ArrayList<>();
        if (remoteSiteArrayList != null) {
            for (RemoteSite remoteSiteItem : remoteSiteArrayList) {
                if (remoteSiteItem.isEnabled()) {
                    enabledSites.add(remoteSiteItem);
                }
            }
        }
        return enabledSites;
    }

    public int getCentralServerPosition(ArrayList<RemoteSite> sitesList) {
        if (sitesList != null) {
            for (int i = 0; i < sitesList.size(); i++) {
                // The match ignores case. If no entry matches, or the list is null, the method
                // returns 0, the same as a match at the first position.
                if (sitesList.get(i).getSiteName().equalsIgnoreCase(Constants.central_server)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public String getSiteName(int siteId) {

        // Any negative id, or an id no site has, resolves to the central server name; getSiteId
        // returns -1 for unknown names, which maps back here to the central server.
        if(siteId > -1) {
            if (remoteSiteArrayList != null) {
                for (RemoteSite remoteSite : remoteSiteArrayList) {
                    if (remoteSite.getId() == siteId) {
                        return remoteSite.getSiteName();
                    }
                }
            }
        }
        return Constants.central_server;
    }

    public int getSiteId(String siteName) {
        // Unlike getCentralServerPosition, this name comparison is case-sensitive.
        if (siteName!= null && remoteSiteArrayList != null) {
            for (RemoteSite remoteSiteItem : remoteSiteArrayList) {
                if (remoteSiteItem.getSiteName().equals(siteName)) {
                    return remoteSiteItem.getId();
                }
            }
        }
        return -1;
    }
    public void clearSites(){
        // Leaves an empty list rather than null, whereas setSites stores whatever reference it is
        // given, null included.
        this.remoteSiteArrayList = new ArrayList<>();
    }

    public void setSites(ArrayList<RemoteSite> organizations) {
        this.remoteSiteArrayList = organizations;
    }

    public void addSite(RemoteSite site) {
        if (remoteSiteArrayList == null) {
            remoteSiteArrayList = new ArrayList<>();
        }
        remoteSiteArrayList.add(site);
    }

    public static RemoteSitesSingleton getInstance() {
        return holder;
    }
}
