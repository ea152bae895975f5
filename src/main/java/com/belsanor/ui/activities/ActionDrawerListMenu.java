/*
 * Runs the post-login main screen. A drawer row position maps to one of the SECTION_ constants,
 * and showSection swaps the matching fragment into content_frame. It also records the position, so
 * onSaveInstanceState can keep it and onCreate can restore only the title. On the first creation
 * it fetches organizations or remote sites and, on the desktop path, registers push afterwards.
 * Fragments call back into it to open the drawer, re-enable its toggle or relay the tickets
 * tutorial. ActionDrawerListMenuFromWidget reuses all of this after choosing the profile.
 */
package com.belsanor.ui.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.cache.OrganizationsCache;
import com.belsanor.db.Persistence;
import com.belsanor.models.Organization;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.OrganizationsService;
import com.belsanor.services.PNService;
import com.belsanor.services.RemoteSitesService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.callbacks.UsefulCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.fcm.FcmHelper;
import com.belsanor.ui.adapters.AdapterDrawerList;
import com.belsanor.ui.fragments.BrowserFragment;
import com.belsanor.ui.fragments.CommunityBrowser;
import com.belsanor.ui.fragments.DepartmentsFragment;
import com.belsanor.ui.fragments.GroupsInventoryFragment;
import com.belsanor.ui.fragments.SettingsFragment;
import com.belsanor.ui.fragments.TicketsFragment;
import com.belsanor.ui.fragments.TimelineFragment;
import com.belsanor.ui.fragments.ToolsFragment;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/**
 * The main screen after login: a toolbar and a drawer whose rows show the sections (tickets,
 * inventory, timeline, people, community, tools, settings) in the content pane; on a split screen
 * a detail pane sits beside it.
 */
public class ActionDrawerListMenu extends BaseActivity {

    /**
     * The values match the row order of the drawer_items and drawer_icons arrays. showSection and
     * showTitle both index by them, so the arrays and these constants must change together.
     */
    public static final int SECTION_TICKETS = 0;
    public static final int SECTION_INVENTORY = 1;
    public static final int SECTION_TIMELINE = 2;
    public static final int SECTION_PEOPLE = 3;
    public static final int SECTION_COMMUNITY = 4;
    public static final int SECTION_TOOLS = 5;
    public static final int SECTION_SETTINGS = 6;

    /**
     * Bundle key under which the current section survives recreation.
     */
    private static final String STATE_SECTION = "section";

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The section now in the content pane. It is updated by showSection and saved in the state
     * bundle.
     */
    private int section = SECTION_TICKETS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_drawer_list_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button and animates its icon. It also
        // listens to the drawer so the icon follows opening and closing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toggle icon match the drawer's current open or closed state when the screen is
        // built.
        drawerToggle.syncState();

        TypedArray icons = getResources().obtainTypedArray(R.array.drawer_icons);
        // The row titles are copied into a modifiable list for the adapter; the same array later
        // gives the toolbar titles.
        ArrayList<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.drawer_items)));
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new AdapterDrawerList(this, items, icons));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped row shows its section first, then the drawer closes over the new
                // content.
                showSection(position);
                drawerLayout.closeDrawer(drawerList);
            }
        });

        // The detail pane takes part only on layouts whose shouldShowSplit resource is true;
        // otherwise it is removed from the layout.
        findViewById(R.id.detail_fragment).setVisibility(shouldShowSplitViewMode() ? View.VISIBLE : View.GONE);
        // On recreation the fragment manager restores the content fragment by itself. So only the
        // section and title are restored, because calling showSection would replace the restored
        // fragment.
        if (savedInstanceState == null) {
            showSection(SECTION_TICKETS);
        } else {
            section = savedInstanceState.getInt(STATE_SECTION, SECTION_TICKETS);
            showTitle(section);
        }
        // Runs only on the first creation, so a rotation does not fetch again or register push
        // again.
        if (savedInstanceState == null) {
            loadOrganizationsAndSites();
        }
    }

    /**
     * Loads the new profile's organizations (cloud) or remote sites (desktop), which the ticket
     * form offers, and sets their flags; the default remote site gives the profile the uuid that
     * push then registers with.
     */
    private void loadOrganizationsAndSites() {
        // Final because both callbacks below write through it after onCreate has returned.
        final Persistence persistence = new Persistence(getApplicationContext());
        ProfileUser profile = Cache.getCurrentUser();
        // A missing profile takes the desktop remote-sites path.
        if (profile != null && profile.isCloudType()) {
            new OrganizationsService(this).getOrganizations(new ListCallback<Organization>() {
                @Override
                public void onSuccess(BaseList<Organization> list, Response response) {
                    OrganizationsCache.getInstance().setOrganizations(list);
                    // Organizations are enabled only when the cloud returned at least one. A
                    // failure leaves the cache and the flag as they were.
                    persistence.storeOrganizationsEnabled(list.size() > 0);
                }

                @Override
                public void onFailure(ServiceException exception) {
                }
            });
            // The cloud path ends here, so push registration below runs only on the desktop path.
            return;
        }
        // RemoteSitesService turns the flag on only when the server has sites.
        persistence.storeRemoteSitesEnabled(false);
        // Play Services are checked once, before the request, and the answer is captured for the
        // callback.
        final boolean registerPush = FcmHelper.checkPlayServices(this);
        new RemoteSitesService(this).requestRemoteSites(persistence, new UsefulCallback() {
            @Override
            public void done() {
                if (registerPush) {
                    // The application context is used because done() may run after this screen is
                    // gone.
                    new PNService(getApplicationContext()).register(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position last shown, which onCreate reads back with SECTION_TICKETS as the
        // default.
        outState.putInt(STATE_SECTION, section);
    }

    /**
     * Replaces the content pane with the section of the drawer row at that position.
     */
    public void showSection(int position) {
        Fragment fragment;
        Bundle args = new Bundle();
        // SECTION_TICKETS has no case of its own: it and any position not listed fall into the
        // default branch and show the tickets list.
        switch (position) {
            case SECTION_INVENTORY:
                fragment = new GroupsInventoryFragment();
                break;
            case SECTION_TIMELINE:
                fragment = new TimelineFragment();
                // False marks the general timeline; the same fragment with true shows one person's
                // timeline.
                args.putBoolean("IS_PEOPLE_TIMELINE", false);
                break;
            case SECTION_PEOPLE:
                fragment = new DepartmentsFragment();
                break;
            case SECTION_COMMUNITY:
                fragment = new CommunityBrowser();
                args.putString(BrowserFragment.URL_PARAM, Constants.community_url);
                break;
            case SECTION_TOOLS:
                fragment = new ToolsFragment();
                break;
            case SECTION_SETTINGS:
                fragment = new SettingsFragment();
                // The settings section is given the current profile, which may be null when none
                // is cached.
                args.putParcelable("profileUser", Cache.getCurrentUser());
                break;
            default:
                fragment = new TicketsFragment();
                // The tickets list is told which role's view to show; see modeView.
                args.putString(TicketsFragment.PARAM_MODE_VIEW, modeView());
                break;
        }
        fragment.setArguments(args);
        // The section is recorded before the title and panes change, so a state save from here on
        // keeps the new position.
        section = position;
        // Keeps the drawer highlight right when showSection is called from code and not from a
        // tap.
        drawerList.setItemChecked(position, true);
        // The section that is left takes the tickets filter it added to the toolbar with it.
        View filter = findViewById(R.id.toolbar).findViewWithTag("spinner_nav");
        if (filter != null) {
            ((ViewGroup) filter.getParent()).removeView(filter);
        }
        showTitle(position);
        // Any detail left in the side pane belongs to the previous section, so it is removed
        // before the new content arrives.
        Fragment detail = getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
        if (detail != null) {
            getSupportFragmentManager().beginTransaction().remove(detail).commit();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * The section's title in the toolbar: the tickets filter names the tickets section, the others
     * show their drawer name.
     */
    private void showTitle(int position) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            // For example, position 0 turns the built-in title off while the title text is still
            // set below.
            getSupportActionBar().setDisplayShowTitleEnabled(position != SECTION_TICKETS);
            getSupportActionBar().setTitle(getResources().getStringArray(R.array.drawer_items)[position]);
        }
    }

    /**
     * The tickets section's mode: the logged-in role as the list names it ("Admin", "Help Desk
     * Admin", "Help Desk Tech").
     */
    private String modeView() {
        // The role string stored at login. The three known roles are turned into display names,
        // for example admin_role gives "Admin". Any other role is passed on unchanged, and a
        // missing one gives "".
        String role = new Persistence(this).getRoleUserinPreferences();
        if (Constants.admin_role.equals(role)) {
            return "Admin";
        } else if (Constants.help_desk_admin_role.equals(role)) {
            return "Help Desk Admin";
        } else if (Constants.help_desk_tech_role.equals(role)) {
            return "Help Desk Tech";
        }
        return role == null ? "" : role;
    }

    public void openDrawer() {
        // START is the leading edge, which is left in left-to-right layouts, where left_drawer
        // sits.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Shows the drawer's toggle in the toolbar again (a section may have hidden it).
     */
    public void enableDrawerToggle() {
        // Turning the indicator back on and syncing redraws the toggle icon in its right state.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
    }

    /**
     * The ticket detail beside the list asks the list to show its tutorial over the header.
     */
    public void showTicketDetailsTutorial(int height) {
        // Relays only when the content pane holds the tickets list; for any other section the call
        // does nothing.
        Fragment list = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (list instanceof TicketsFragment) {
            ((TicketsFragment) list).showTutorial(height);
        }
    }

    public void hideTicketDetailsTutorial() {
        // The matching hide call, relayed under the same condition.
        Fragment list = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (list instanceof TicketsFragment) {
            ((TicketsFragment) list).hideTutorial();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items go to
        // the normal menu handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
