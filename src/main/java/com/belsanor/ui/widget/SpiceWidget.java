/*
 * Home-screen widget provider that shows device alerts and a ticket list for the profile chosen in
 * each widget's configuration. Each onUpdate call refreshes a single widget, using a stored index
 * to step through the ids. It shows a progress state, sizes the list from the widget height, then
 * requests alerts if they are enabled, and tickets after that through TicketsWidgetService.
 * Service results return through onReceiveResult as intents handled by onReceive: RENDER_LIST and
 * update actions bind the list and click intents, SERVER_ERROR shows a retry view, and DATA_UPDATE
 * restarts the round. The instance fields carry the widget, profile and views from the request to
 * its callbacks.
 */
package com.belsanor.ui.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.db.SpicyProvider;
import com.belsanor.models.Alert;
import com.belsanor.models.Group;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.TimelineService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.widget.TicketsWidgetService;
import com.belsanor.services.widget.WidgetResultReceiver;
import com.belsanor.services.widget.WidgetService;
import com.belsanor.ui.activities.ActionDrawerListMenuFromWidget;
import com.belsanor.ui.activities.TimeLineActivity;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.Retrofit;

public class SpiceWidget extends AppWidgetProvider implements WidgetResultReceiver.Receiver {
    /**
     * The device alerts of the last alerts response, counted from zero for each response.
     */
    private int deviceAlertCount = 0;
    private Context context = null;
    /**
     * Rebuilt by onUpdate, updateWidgetListView and the error branch; the alerts callback and
     * onReceive's branches write into whichever instance was built last.
     */
    private RemoteViews remoteViews = null;
    private AppWidgetManager appWidgetManager = null;
    private ProfileUser current_profile = null;
    /**
     * Id of the widget whose requests are running; set in onUpdate and read by the alerts and
     * tickets requests and their callbacks.
     */
    private int appWidgetId = 0;
    /**
     * Rows that fit the widget height, less one, or less two when alerts are shown; sent to the
     * tickets service as EXTRA_WIDGET_CELLS_TO_SHOW.
     */
    private int totalCellsToShow = 0 ;
    private Retrofit retrofit;


    public static final String isFromWidget = "fromWidget";

    /**
     * Action strings and extra keys; WIDGET_INDEX and UPDATE_LIST also name SharedPreferences
     * files that hold one value under the same key.
     */
    public static final String DATA_UPDATE = "DATA_UPDATE";
    public static final String RENDER_LIST = "RENDER_LIST";
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String UPDATE_LIST = "UPDATE_LIST";
    public static final String WIDGET_INDEX = "WIDGET_INDEX";
    public static final String EXTRA_ACTION = "EXTRA_ACTION";
    public static final String EXTRA_NO_REFRESH = "EXTRA_NO_REFRESH";


    /**
     * Replaced for each tickets request; its Handler is bound to the looper of the thread that
     * made the request, where onReceiveResult then runs.
     */
    WidgetResultReceiver mWorkerResultReceiver;


    /**
     * Both outcomes of the alerts request end by requesting tickets.
     */
    ListCallback<Alert> handlerServiceResponseForGetAlerts = new ListCallback<Alert>() {

        @Override
        public void onFailure(ServiceException serviceException) {
            handleFailureResponseForGetAlerts(serviceException);
        }


        @Override
        public void onSuccess(BaseList<Alert> timelineItems, Response response) {
            handleSuccessResponseForGetAlerts(timelineItems);
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize resets the round index and flags the list for update, then refreshes only the
        // resized widget: index 0 is less than the one-element array, so its row count is
        // recomputed from the new height.
        context.getSharedPreferences(WIDGET_INDEX, Context.MODE_PRIVATE).edit().putInt(WIDGET_INDEX, 0).apply();
        context.getSharedPreferences(UPDATE_LIST, Context.MODE_PRIVATE).edit().putBoolean(UPDATE_LIST, true).apply();
        onUpdate(context, appWidgetManager, new int[] { appWidgetId });
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        SpicyProvider.init(context);
        // Handles the tickets result: binds the list adapter, shows the content state, wires the
        // new-ticket button, reloads the list and then starts a new round over all widgets.
        if(action != null && action.equals(RENDER_LIST)) {


            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Index reset so that the onUpdate call at the end of this branch starts at the first
            // widget id.
            context.getSharedPreferences(WIDGET_INDEX, Context.MODE_PRIVATE).edit().putInt(WIDGET_INDEX, 0).apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            updateWidgetListView(context, appWidgetId);

            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent activityIntent = new Intent(context, ActionDrawerListMenuFromWidget.class);
            stackBuilder.addNextIntent(activityIntent);
            // This sets the template on the views built by updateWidgetListView, which are the
            // views pushed below.
            remoteViews.setPendingIntentTemplate(R.id.ticket_list, stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT));

            remoteViews.setViewVisibility(R.id.widget_progressBar, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_container, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_error_container, View.INVISIBLE);

            Intent intentCreateJob = new Intent(context,  ActionDrawerListMenuFromWidget.class);
            intentCreateJob.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentCreateJob.putExtra("WIDGET_NEW_TICKET", "WIDGET_NEW_TICKET");

            // Request code 0 with FLAG_CANCEL_CURRENT; code 1 is the row template set above, and
            // the update path uses the widget id plus 2.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentCreateJob, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnNewTicket, pendingIntent);

            // Makes the list adapter bound through WidgetService reload its data for this widget.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.ticket_list);
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);

            // All instances of this provider, found by a component name built from this class's
            // package and simple name.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SpiceWidget.class.getPackage().getName()+ "." + SpiceWidget.class.getSimpleName()));
            onUpdate(context, appWidgetManager, allWidgetIds);


        }  else if(action != null && action.equals(DATA_UPDATE)) {

            // Sent by the error view's retry button; restarts the round with only this widget.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            context.getSharedPreferences(WIDGET_INDEX, Context.MODE_PRIVATE).edit().putInt(WIDGET_INDEX, 0).apply();

            onUpdate(context,AppWidgetManager.getInstance(context), new int[]{appWidgetId});
        } else if(action != null && action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Despite the key's name, true, which is also the default when the extra is absent,
            // enables the list reload and the new round below; false only pushes the views.
            boolean refresh = intent.getBooleanExtra(EXTRA_NO_REFRESH,true);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            updateWidgetListView(context, appWidgetId);

            remoteViews.setViewVisibility(R.id.widget_progressBar, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_container, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_error_container, View.INVISIBLE);

            // Setup Task Stack Builder
            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            Intent activityIntent = new Intent(context, ActionDrawerListMenuFromWidget.class);
            stackBuilder.addNextIntent(activityIntent);


            // Attached to the new-ticket intent so the activity opens with this widget's profile;
            // null when no saved profile has the stored id.
            ProfileUser widgetProfile = getCurrrentProfileAtWidget(context, appWidgetId );

            Intent intentCreateJob = new Intent(context,  ActionDrawerListMenuFromWidget.class);
            intentCreateJob.putExtra("WIDGET_NEW_TICKET", "WIDGET_NEW_TICKET");
            intentCreateJob.putExtra("profileUser", widgetProfile);
            intentCreateJob.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The widget id plus 2 gives each widget its own PendingIntent, clear of codes 0 and 1.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId + 2, intentCreateJob, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.btnNewTicket, pendingIntent);

            remoteViews.setPendingIntentTemplate(R.id.ticket_list, stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT));

            if (refresh) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.ticket_list);
            }
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            // Unlike the RENDER_LIST branch, the index is not reset here, so the round resumes at
            // the stored position.
            if (refresh) {
                int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SpiceWidget.class.getPackage().getName() + "." + SpiceWidget.class.getSimpleName()));
                onUpdate(context, appWidgetManager, allWidgetIds);
            }
        } else if(action != null && action.equals(SERVER_ERROR)) {

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Fresh views, so no list adapter or earlier click intent from the content state
            // carries over.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            remoteViews.setViewVisibility(R.id.widget_progressBar, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_container, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_error_container, View.VISIBLE);

            // Targets this provider, so the retry comes back to onReceive as DATA_UPDATE.
            Intent intentUpdate = new Intent(context, getClass());
            intentUpdate.setAction(DATA_UPDATE);
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The request code is the widget id, so each widget's refresh button has its own
            // PendingIntent carrying its own widget id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh_button, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);


        }
        // The update action is handled above, so the base class does not run onUpdate again.
        if (action == null || !action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Stored because the later callbacks get no context or manager of their own and need these
        // to build intents and push views.
        this.context = context;
        this.appWidgetManager = appWidgetManager;

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Widgets are refreshed one at a time; the stored index points to the next one
        SharedPreferences spIndex = context.getSharedPreferences(WIDGET_INDEX, Context.MODE_PRIVATE);
        int widgetIndex = spIndex.getInt(WIDGET_INDEX, 0);

        // Once the index passes the last id, the round ends: the index returns to 0 and nothing is
        // refreshed.
        if (widgetIndex < appWidgetIds.length) {

        int widgetId = appWidgetIds[widgetIndex];
        // Per-widget preferences file named kWidgetTag plus the id, as WidgetConfig writes it.
        SharedPreferences sharedPreferencesWidgets = context.getSharedPreferences(WidgetConfig.kWidgetTag+ widgetId, Context.MODE_PRIVATE);
        boolean available = sharedPreferencesWidgets.getBoolean(WidgetConfig.kAvailableTag,false);

        // Widgets not yet configured (available unset) are skipped and the round moves on to the
        // next widget.
        if(available) {

            appWidgetId = widgetId;
            // Null when no saved profile matches the stored id; the widget is then skipped like an
            // unconfigured one.
            current_profile = getCurrrentProfileAtWidget(this.context, appWidgetId);

            if(current_profile != null) {

            // Points the network layer at this profile before the alerts or tickets request.
            RetrofitProvider.initHDServerForWidget(this.context, current_profile);

            // The stored two-digit hex alpha is put in front of black, e.g. "80" gives #80000000,
            // a half-transparent black; the default "00" is fully transparent.
            String opacityProgress = sharedPreferencesWidgets.getString(WidgetConfig.kOpacityTag,"00");

            remoteViews.setInt(R.id.backgroundImage, "setBackgroundColor",
                   Color.parseColor(String.format("#%s000000",opacityProgress)));

            boolean isShowOrAlerts = sharedPreferencesWidgets.getBoolean(WidgetConfig.kDeviceAlertsTag ,true);;

            remoteViews.setViewVisibility(R.id.WidgetAlertsLayout, isShowOrAlerts ? View.VISIBLE : View.GONE);

            // The progress state is pushed at once, before the height calculation and the
            // requests.
            remoteViews.setViewVisibility(R.id.widget_progressBar, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_container, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.widget_error_container, View.INVISIBLE);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            float heightInPixelCell = 0;
            int heightInDp = 0;
            int heightMinFromOptions = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                // The maximum height option is read, in dp, despite the variable's name.
                heightMinFromOptions = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT); // max height of the widget in dp

                heightInPixelCell = context.getResources().getDimension(R.dimen.widget_items_height);
                float density = context.getResources().getDisplayMetrics().density;
                // One row's pixel height is converted to dp to match the option, e.g. 144 px at
                // density 3.0 gives 48 dp.
                heightInDp = (int) (heightInPixelCell / density);
            }

            if(heightInDp != 0) {
                // Integer division already floors, e.g. 300 dp / 48 dp gives 6 rows; below API 16,
                // or when the row height rounds to 0 dp, 25 rows are assumed.
                totalCellsToShow = (int) Math.floor(heightMinFromOptions / heightInDp);
            }else{
                totalCellsToShow = 25;
            }

            // e.g. 6 rows become 4 with alerts or 5 without; with alerts, tickets are requested
            // only from the alerts callback.
            if(isShowOrAlerts) {
                totalCellsToShow =  (totalCellsToShow-2);
                executeRequestCallForAlerts(context);
            }else{
                totalCellsToShow = (totalCellsToShow-1);
                executeRequestCallForTickets();
            }


            }

        }

        // Moves to the next widget as soon as a request starts, not when it finishes; a
        // skipped widget also moves the round on to the next one.
        spIndex.edit().putInt(WIDGET_INDEX, widgetIndex + 1).apply();
        // A skipped widget recurses straight to the next id; each call raises the index by one, so
        // the recursion stops once the index passes the array length.
        if (!available || current_profile == null) {
            onUpdate(context, appWidgetManager, appWidgetIds);
        }

        } else {
            spIndex.edit().putInt(WIDGET_INDEX, 0).apply();
        }


    }

    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);

    }

    /**
     * Turns a tickets service result into a local intent whose action is the EXTRA_ACTION value,
     * and handles it synchronously in onReceive with the context stored by onUpdate.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle data) {

        // data must not be null; an action that matches no branch only reaches the base class.
        String result = data.getString(EXTRA_ACTION);
        Intent intent = new Intent();
        intent.putExtras(data);
        intent.setAction(result);
        onReceive(this.context, intent);
    }

    /**
     * Returns the first saved profile whose id equals the widget's stored profile id (-1 when none
     * was stored), or null when none matches.
     */
    public  static ProfileUser getCurrrentProfileAtWidget(Context context, int appWidgetId) {

        ProfileUser result = null;

        Persistence persistenceLayer = new Persistence(context);
        SharedPreferences sharedPreferencesWidgets = context.getSharedPreferences(WidgetConfig.kWidgetTag+ appWidgetId, Context.MODE_PRIVATE);

        ArrayList<ProfileUser> profiles = persistenceLayer.getAllProfilesToArray();
        int profile_id_to_search = sharedPreferencesWidgets.getInt(WidgetConfig.kProfileIdTag, -1);
        for(ProfileUser profiler: profiles) {
            if(profile_id_to_search == profiler.getId()) {
                result = profiler;
                break;
            }
        }
        return result;
    }

    /**
     * Builds fresh views with the ticket list bound to WidgetService for this widget and the title
     * read from a static field of TicketsWidgetService; the caller must push them.
     */
    private void updateWidgetListView(Context context, int appWidgetId) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent's own URI becomes its data so that intents differing only in widget id are
        // not treated as equal, giving each widget its own adapter.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        String title = TicketsWidgetService.ticketTextTitle;


        remoteViews.setTextViewText(R.id.widget_ticket_text,title );

        remoteViews.setRemoteAdapter(R.id.ticket_list, svcIntent);

    }

    /**
     * Queues the tickets job for the current widget with the row count; its result returns through
     * onReceiveResult.
     */
    private void executeRequestCallForTickets() {


        Intent intentTicket = new Intent(this.context, TicketsWidgetService.class);
        intentTicket.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentTicket.putExtra("EXTRA_WIDGET_CELLS_TO_SHOW", totalCellsToShow);
        mWorkerResultReceiver=new WidgetResultReceiver(new Handler());
        mWorkerResultReceiver.setReceiver(this);
        TicketsWidgetService.enqueueWork(this.context, intentTicket, mWorkerResultReceiver);

    }

    private void executeRequestCallForAlerts(Context context) {
        // Uses the profile chosen in onUpdate; the outcome arrives through
        // handlerServiceResponseForGetAlerts.
        TimelineService timelineService = new TimelineService(context, current_profile, true);
        timelineService.getAlerts(handlerServiceResponseForGetAlerts);
    }

    private void handleSuccessResponseForGetAlerts(BaseList<Alert> alertList) {

        // On a null list the count text and click intents are left as they are, but the views are
        // still pushed and tickets still requested.
        if (alertList != null) {

            deviceAlertCount = 0;
            for (int i = 0; i < alertList.size(); i++) {
                // Only alerts whose type equals "Device" are counted, e.g. types Device, Device,
                // Network give 2 and the text "2 device alerts".
                if (alertList.get(i).getmType().equals("Device"))
                    deviceAlertCount++;
            }

            // Singular only for exactly one; zero reads "0 device alerts".
            String plur = deviceAlertCount == 1 ? " device alert" : " device alerts";
            remoteViews.setTextViewText(R.id.widget_alerts_text, deviceAlertCount + plur );

            Intent alertsIntent = new Intent(context, TimeLineActivity.class);
            alertsIntent.putExtra("profileUser", current_profile);
            Group group = new Group();
            group.setId();
            alertsIntent.putExtra("group", group);
            // The widget id as request code gives each widget its own timeline intent carrying its
            // own profile.
            PendingIntent alertsPending = PendingIntent.getActivity(context, appWidgetId, alertsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_alerts_text, alertsPending);
            remoteViews.setOnClickPendingIntent(R.id.widget_alerts_button, alertsPending);

        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        executeRequestCallForTickets();

    }

    private void handleFailureResponseForGetAlerts(ServiceException serviceException) {

        // The failure is only logged; the alerts text is not set here, and tickets are still
        // requested.
        Log.e("SpiceWidget", "Failed loading alerts");
        executeRequestCallForTickets();

    }

}
