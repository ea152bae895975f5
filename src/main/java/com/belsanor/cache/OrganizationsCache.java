/*
 * Process-wide holder for the organization list, eagerly created and reached through
 * getInstance(); setOrganizations replaces the list, and the getters read or copy it.
 */
package com.belsanor.cache;

import android.support.annotation.Nullable;

import com.belsanor.models.Organization;

import java.util.ArrayList;
import java.util.Collections;

public class OrganizationsCache {
    private static final OrganizationsCache holder = new OrganizationsCache();
    private ArrayList<Organization> organizationArrayList = new ArrayList<>();

    public ArrayList<Organization> getAllOrgsOrdered() {
        // Sorts the shared list in place by Organization's natural order and returns that same
        // list, so callers changing it change the cache.
        Collections.sort(organizationArrayList);
        return organizationArrayList;
    }

    public ArrayList<Organization> getEnabledOrgs() {
        ArrayList<Organization> enabledOrgs = new ArrayList<>();
        // The new list holds every cached organization with no filtering; only the container is
        // new.
        enabledOrgs.addAll(organizationArrayList);

        return enabledOrgs;
    }

    public static OrganizationsCache getInstance() {
        return holder;
    }

    @Nullable
    public String getUuid() {
        // Guarded because setOrganizations may store null; the first organization with a non-null
        // uuid wins, otherwise null.
        if (organizationArrayList != null) {
            for (Organization organization : organizationArrayList) {
                if (organization.getUuid() != null) {
                    return organization.getUuid();
                }
            }
        }

        return null;
    }

    public void setOrganizations(ArrayList<Organization> organizations) {
        this.organizationArrayList = organizations;
    }
}
