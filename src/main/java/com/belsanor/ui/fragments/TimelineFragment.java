/*
 * Shows a date-grouped list of timeline actions for people, a single device, one group or all
 * groups, fetched through TimelineService or restored from saved state. onActivityCreated reads
 * the timeline kind and group or device from the arguments and starts one fetch. The shared
 * callback appends each result to TimeLine and rebuilds the adapter through addHeaders and
 * loadData. addHeaders also refreshes timelineWithHeaders, which the click handler indexes by list
 * position to open a device timeline, ticket or device screen.
 */
package com.belsanor.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Device;
import com.belsanor.models.Group;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.Ticket;
import com.belsanor.models.TimeLineAction;
import com.belsanor.models.formatters.SpiceHumanizeTime;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.TimelineService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.DeviceDetailsActivity;
import com.belsanor.ui.activities.DeviceTimeLineActivity;
import com.belsanor.ui.activities.DevicesInventoryActivity;
import com.belsanor.ui.activities.NewTimelineActivity;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.belsanor.ui.adapters.AdapterNewTimelineList;
import com.belsanor.ui.strictMode.StrictModeHelper;

import java.util.ArrayList;

import retrofit2.Response;

public class TimelineFragment extends BaseFragment {
    public static final String TAG = "TimelineFragment";
    @BindView(R.id.timelineList)
    ListView timelineList;
    /**
     * Row model for the list: String date headers mixed with TimeLineAction rows, rebuilt by every
     * addHeaders call and read by click handling.
     */
    ArrayList<Object> timelineWithHeaders;
    @BindView(R.id.msgNoData)
    View layoutNoData;
    @BindView(R.id.lblNoDataTitle)
    TextView titleNoData;
    @BindView(R.id.bottomBanners)
    ViewGroup banners;
    @BindView(R.id.showing_loading_text)
    View loadingView;
    @BindView(R.id.loading_message)
    TextView loadingText;
    /**
     * Actions gathered across responses; each success appends to it, and its page() value is sent
     * with the group and device fetches.
     */
    private BaseList<TimeLineAction> TimeLine;
    private TimelineService mTimelineService;
    private boolean isPeopleTimeline;
    private boolean isDeviceTimeline;
    /**
     * Delegates to onTimeLineActivity, which decides what a tapped row opens.
     */
    private AdapterView.OnItemClickListener mOnTimelineActionOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            onTimeLineActivity(position);
        }
    };

    private AdapterNewTimelineList timelineAdapter;
    /**
     * Both come from the arguments or saved bundle; a null group selects the all-groups fetch.
     */
    private Group group;
    private Device device;

    private static final String PARAM_TIMELINE = "timeline";
    private Unbinder unbinder;

    public TimelineFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_new, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The service and the empty TimeLine must exist before restore or any fetch below, which
        // call TimeLine.page() and TimeLine.addAll.
        mTimelineService = new TimelineService(getContext());
        StrictModeHelper.enableDefaults();
        this.TimeLine = new BaseList<>();

        if (getArguments() != null && getArguments().getBoolean("fromWidget", false)) {
            if (getActivity() != null) {
                AnalyticsUtils.trackPageView(
                        ((AnalyticsApplication) getActivity().getApplication()),
                        "/widget/alerts");
            }
        }

        // Any saved state, or a missing activity or arguments, goes through restore instead of a
        // fresh fetch. With no saved state, restore is given an empty bundle.
        if (savedInstanceState != null || getActivity() == null || getArguments() == null) {
            restore(savedInstanceState != null ? savedInstanceState : new Bundle());
        } else {
            // These arguments pick exactly one fetch; people wins over device, and with neither
            // the group or all-groups timeline is fetched.
            isPeopleTimeline = getArguments().getBoolean("IS_PEOPLE_TIMELINE", false);
            isDeviceTimeline = getArguments().getBoolean("IS_DEVICE_TIMELINE", false);
            group = getArguments().getParcelable("arg_group_device");
            device = getArguments().getParcelable("DEVICE");

            if (isPeopleTimeline) {
                executeRequestCallForPeopleTimeline();
            } else if (isDeviceTimeline) {
                executeRequestCallForDeviceTimeline();
            } else {
                executeRequestCallForTimeline();
            }
        }

        // The path follows the same precedence as the fetch: people, then device, then a set
        // group, else this all-groups default.
        String pagePath = "/inventory/groups/timeline";

        if (isPeopleTimeline) {
            pagePath = "/people/timeline";
        } else if (isDeviceTimeline) {
            pagePath = "/inventory/device/timeline";
        } else if (group != null) {
            pagePath = "/inventory/group/timeline";
        }

        AnalyticsUtils.trackPageView(
                ((AnalyticsApplication) getActivity().getApplication()),
                pagePath);

        loadingText.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Shared by all three fetch kinds. Failures are reported only while the host activity says it
     * is current; under a host that is neither NewTimelineActivity nor ActionDrawerListMenu they
     * are not reported.
     */
    ListCallback<TimeLineAction> handlerServiceResponseForGetTimeline = new ListCallback<TimeLineAction>() {
        @Override
        public void onSuccess(final BaseList<TimeLineAction> ts, final Response response) {
            handleSuccessResponseForGetTimeline(ts);
        }

        @Override
        public void onFailure(final ServiceException e) {
            if (getActivity() instanceof NewTimelineActivity) {
                if (((NewTimelineActivity) getActivity()).isCurrentActivityRunning(NewTimelineActivity.class.getName())) {
                    handleFailureResponseForGetTimeline(e);
                }
            } else if (getActivity() instanceof ActionDrawerListMenu
                    && ((ActionDrawerListMenu) getActivity()).isCurrentActivityRunning(ActionDrawerListMenu.class.getName())) {
                handleFailureResponseForGetTimeline(e);
            }

        }
    };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The fetched actions, timeline kind and group or device are saved; the headers are
        // rebuilt from the actions on restore.
        if (TimeLine != null) {
            // BaseList is passed where an ArrayList of parcelables is expected, so it is written
            // as a plain list of actions.
            outState.putParcelableArrayList(PARAM_TIMELINE, TimeLine);

        }
        outState.putBoolean("IS_PEOPLE_TIMELINE", isPeopleTimeline);
        outState.putBoolean("IS_DEVICE_TIMELINE", isDeviceTimeline);
        outState.putParcelable("arg_group_device", group);
        outState.putParcelable("DEVICE", device);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saved actions are appended to the fresh TimeLine. With none saved it reads the timeline kind
     * and group or device back from the bundle and refetches that timeline.
     */
    private void restore(Bundle savedInstance) {
        // With the empty bundle from onActivityCreated this is null, nothing is added, and the
        // booleans below read false.
        ArrayList<TimeLineAction> timeline = savedInstance.getParcelableArrayList(PARAM_TIMELINE);

        if (timeline != null) {
            TimeLine.addAll(timeline);
        }

        // An empty bundle therefore leads to the all-groups fetch, with group null and the literal
        // "-1" as group id.
        if (TimeLine == null || TimeLine.size() == 0) {
            isPeopleTimeline = savedInstance.getBoolean("IS_PEOPLE_TIMELINE");
            isDeviceTimeline = savedInstance.getBoolean("IS_DEVICE_TIMELINE");
            group = savedInstance.getParcelable("arg_group_device");
            device = savedInstance.getParcelable("DEVICE");
            if (isPeopleTimeline) {
                executeRequestCallForPeopleTimeline();
            } else if (isDeviceTimeline) {
                executeRequestCallForDeviceTimeline();
            } else {
                executeRequestCallForTimeline();
            }

        } else {

            // Saved actions are shown directly with headers rebuilt, and no request is made.
            loadData(new AdapterNewTimelineList(getActivity(), addHeaders(TimeLine), shouldShowSplitViewMode()));
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            // Releases the bound views; the binding throws if unbind runs a second time, and the
            // null check covers a fragment whose view was never created.
            unbinder.unbind();
        }
    }

    public void executeRequestAgain() {
        // Always refetches the group or all-groups timeline, whatever kind was loaded first, and
        // results are appended to the actions already held.
        executeRequestCallForTimeline();
    }

    private void showLoading(boolean shouldShow) {
        if (shouldShow) {
            // INVISIBLE keeps each hidden view's space in the layout, so switching between loading
            // and list does not shift the surrounding views.
            loadingView.setVisibility(View.VISIBLE);
            timelineList.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            timelineList.setVisibility(View.VISIBLE);
        }
    }

    private void showsMessageForNoData() {
        layoutNoData.setVisibility(View.VISIBLE);
        showLoading(false);
        titleNoData.setText("No Timeline Found");
    }

    private void onTimeLineActivity(int position) {

        // Positions count the header strings too, so a tap on a header or outside the list fails
        // this check and does nothing.
        if (timelineWithHeaders != null && position < timelineWithHeaders.size() && timelineWithHeaders.get(position) instanceof TimeLineAction) {
            TimeLineAction action = (TimeLineAction) timelineWithHeaders.get(position);
            // The first matching branch wins: installables or updates open the device timeline,
            // then a ticket id opens ticket details, then an alert with a device id opens device
            // details; an action matching none opens nothing.
            if ((action.getInstallableNames() != null && action.getInstallableNames().size() > 0)
                    || (action.getUpdates() != null && action.getUpdates().size() > 0)) {
                Intent intent = new Intent(getActivity(), DeviceTimeLineActivity.class);
                intent.putExtra("Time_line", action);
                startActivity(intent);

            } else if (action.getTicketId() != null && !action.getTicketId().isEmpty()) {
                Ticket ticket = new Ticket();
                ticket.setId(action.getTicketId());
                ticket.setDescription(action.getTicketDescription());
                ticket.setSummary(action.getSummary());
                Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
                // Only the ticket id is sent; the Ticket built above is not passed on.
                intent.putExtra("TICKET_DETAIL", ticket.getId());
                startActivity(intent);
            } else if (action.getAlertDescription() != null && action.getAlertDescription().length() > 0 && (action.getDeviceId() != null && action.getDeviceId().length() > 0)) {
                GroupInventory groupInventory = new GroupInventory();
                groupInventory.setId(action.getDeviceId());
                groupInventory.setName(action.getDeviceName());
                Intent intent = new Intent(getActivity(), DeviceDetailsActivity.class);
                // A GroupInventory carrying the action's device id and name is passed under the
                // same key this fragment reads a group from.
                intent.putExtra("arg_group_device", groupInventory);
                startActivity(intent);
            }
        }
    }

    private void executeRequestCallForTimeline() {
        if (mTimelineService != null) {
            if (group != null) {
                mTimelineService.getTimeline(handlerServiceResponseForGetTimeline, group.getId(), TimeLine.page());
            } else {
                // Without a group the literal "-1" is sent as the group id.
                mTimelineService.getTimeline(handlerServiceResponseForGetTimeline, "-1", TimeLine.page());

            }
        }
    }

    private void executeRequestCallForPeopleTimeline() {
        if (mTimelineService != null) {
            mTimelineService.getPeopleTimeline(handlerServiceResponseForGetTimeline);
        }
    }

    private void executeRequestCallForDeviceTimeline() {
        if (mTimelineService != null) {
            // Reads device.getId() with no null check, so the device timeline needs a DEVICE
            // argument or saved value.
            mTimelineService.getDeviceTimeline(handlerServiceResponseForGetTimeline, device.getId(), TimeLine.page());
        }
    }


    private void handleSuccessResponseForGetTimeline(final BaseList<TimeLineAction> timeLines) {
        if (TimeLine != null) {
            // Results are appended, and the whole list is reheadered and rebound each time rather
            // than only the new page.
            TimeLine.addAll(timeLines);
            // Skips the UI rebuild when a response arrives after the fragment left its activity;
            // the actions are still kept.
            if (isAdded()
            ) {
                loadData(new AdapterNewTimelineList(getActivity(), addHeaders(TimeLine), shouldShowSplitViewMode()));
            }
        }
    }


    private void handleFailureResponseForGetTimeline(ServiceException error) {

        if (getActivity() != null && isAdded()) {
            // Only called from onFailure under one of the two hosts it checks, so anything other
            // than NewTimelineActivity here is ActionDrawerListMenu.
            if (getActivity() instanceof NewTimelineActivity) {
                ((NewTimelineActivity) getActivity()).showDialogError(error);
            } else {
                ((ActionDrawerListMenu) getActivity()).showDialogError(error);
            }
        }
    }

    private void loadData(ArrayAdapter<?> adapter) {
        // An empty adapter shows the no-data message and leaves the previous list and click
        // listener in place.
        if (adapter.getCount() == 0) {
            showsMessageForNoData();
        } else {
            /** Adding banners dynamically from activity
             * */
            if (!shouldShowSplitViewMode()) {
                if (getActivity() instanceof NewTimelineActivity) {
                    ((NewTimelineActivity) getActivity()).addingBanners(R.id.timelineList, banners);
                } else if (getActivity() instanceof ActionDrawerListMenu) {
                    ((ActionDrawerListMenu) getActivity()).addingBanners(R.id.twopane, banners);
                } else if (getActivity() instanceof DevicesInventoryActivity) {
                    ((DevicesInventoryActivity) getActivity()).addingBanners(R.id.twopane, banners);
                }
            }

            timelineList.setOnItemClickListener(mOnTimelineActionOnclick);
            adapter.notifyDataSetChanged();
            // The list is rebound to the new adapter on every load, so scroll position is not
            // carried over.
            timelineList.setAdapter(adapter);
            timelineList.requestLayout();
            showLoading(false);
        }
    }


    /**
     * This methods parses the array list and fills their both Headers(Dates) and TimeLineAction(Objects)
     *
     * @param allTimeLine
     * @return Objects class(Array list)
     */
    private ArrayList<Object> addHeaders(ArrayList<TimeLineAction> allTimeLine) {
        // Replaces the field, so the click handler always indexes the list currently shown.
        timelineWithHeaders = new ArrayList<>();
        // A fixed title row always comes first, so the first action sits at position 2 or later.
        timelineWithHeaders.add("Timeline");
        String previousHeader = null;

        for (TimeLineAction action : allTimeLine) {
            // Grouping uses the humanized updated-at label, not the raw time.
            String createdAt = SpiceHumanizeTime.thisTime(action.getUpdatedAt());

            // Checking if the new Timeline action belongs to previous created header
            if (previousHeader != null && previousHeader.equals(createdAt)) {
                timelineWithHeaders.add(action);
            } else {
                // New timeline header and adding the new timeline activity to this new date header
                timelineWithHeaders.add(createdAt);
                timelineWithHeaders.add(action);

                previousHeader = createdAt;
            }
        }

        return timelineWithHeaders;
    }
}
