/*
 * Keeps the logged-in profile and several in-memory lists in one lazily created instance. The
 * current user is reached through static methods, while the lists use instance accessors on
 * getInstance(). destroyCache empties the separate TicketsCache and all lists held here, and drops
 * the user, for use when the session ends.
 */
package com.belsanor.cache;

import android.support.annotation.Nullable;

import com.belsanor.models.Disk;
import com.belsanor.models.Group;
import com.belsanor.models.PNSetting;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.models.TimeLineAction;
import com.belsanor.models.User;
import com.belsanor.providers.RetrofitProvider;

import java.util.ArrayList;

/**
 * Facade to store the current user logged, and list caches.
 */
public class Cache {

    private ArrayList<User> peopleList;
    private ArrayList<Group> groupList;
    private ArrayList<Disk> disks;
    private ArrayList<TimeLineAction> timeLine;
    private ArrayList<PNSetting> pnOptions;
    private ArrayList<Ticket> deviceTickets;
    private ProfileUser currentUser;
    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static Cache _instance;

    private Cache() {
        //Private constructor
    }

    /**
     * Method to retrieve self cache instance.
     *
     * @return Cache instance
     */
    public static Cache getInstance() {
        if (Cache._instance == null) {
            Cache._instance = new Cache();
        }

        return _instance;
    }

    /**
     * Store current user for later reference
     *
     *
     * @param profile The logged in user
     */
    public static void setCurrentUser(ProfileUser profile) {
        // RetrofitProvider is cleared before the new profile is stored, so every change of user,
        // including to null, goes through that reset.
        RetrofitProvider.clear();
        getInstance().currentUser = profile;
    }

    /**
     * Method to retrieve current logged user.
     *
     * @return User
     */
    @Nullable
    public static ProfileUser getCurrentUser() {
        return getInstance().currentUser;
    }

    public void setPeopleList(ArrayList<User> peopleList) {
        this.peopleList = peopleList;
    }

    public ArrayList<User> getPeopleList() {
        return peopleList;
    }

    public void setDisks(ArrayList<Disk> disks) {
        this.disks = disks;

    }

    public void setDeviceTickets(ArrayList<Ticket> deviceTickets) {
        this.deviceTickets = deviceTickets;
        
    }

    public ArrayList<PNSetting> getPnOptions() {
        return pnOptions;
    }

    public void setPnOptions(ArrayList<PNSetting> pnOptions) {
        this.pnOptions = pnOptions;
    }

    /**
     * Delete all the caches from memory.
     */
    public void destroyCache() {
        TicketsCache.clear();
        // Each list is emptied before being dropped, so any other code still holding the same list
        // object sees it empty, not stale.
        if (deviceTickets != null) {
            deviceTickets.clear();
            deviceTickets = null;
        }
        if (peopleList != null) {
            peopleList.clear();
            peopleList = null;
        }

        if (groupList != null) {
            groupList.clear();
            groupList = null;
        }
        if (disks != null) {
            disks.clear();
            disks = null;
        }

        if (timeLine != null) {
            timeLine.clear();
            timeLine = null;
        }
        if (pnOptions != null) {
            pnOptions.clear();
            pnOptions = null;
        }
        // The user is nulled directly, without the RetrofitProvider.clear() that setCurrentUser
        // performs, so getCurrentUser then returns null.
        currentUser = null;
    }
}
