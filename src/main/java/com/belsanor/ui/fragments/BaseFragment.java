package com.belsanor.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.models.ProfileUser;

public class BaseFragment extends Fragment
{
    /**
     * Checks if it is a tablet
     *
     * @return true if it is a tablet , false if it's a smartphone
     */
    public boolean isTablet()
    {
        // Without isAdded() getResources() would throw, so a detached fragment reports false.
        return isAdded() && getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * True if this is a tablet that is in landscape mode , false if this is a smartphone , or a tablet in portrait mode
     */
    public boolean shouldShowSplitViewMode()
    {
        return isAdded() && getResources().getBoolean(R.bool.shouldShowSplit);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // The current user from Cache is written under "profile" so onActivityCreated can put it
        // back after the process is recreated.
        outState.putParcelable("profile", Cache.getCurrentUser());
        super.onSaveInstanceState(outState);
    }

    /**
     * Check if we had a logged in person previously ..
     * @param savedInstanceState the saved state holding the previous profile
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null)
        {
            // Only a restored state is read; a fresh start leaves Cache as it is. A bundle without
            // "profile" passes null to setCurrentUser.
            Cache.setCurrentUser((ProfileUser)savedInstanceState.getParcelable("profile"));
        }
    }
}
