/*
 * Configuration screen for a new widget: the user picks a non-community profile, a ticket filter,
 * a background opacity and whether device alerts appear. The result stays cancelled until Save.
 * Save writes the choices to a preferences file named after the widget id, which SpiceWidget
 * reads, and marks the widget available. It then resets SpiceWidget's refresh index, broadcasts an
 * update for this widget and closes. With no eligible profile, Save is disabled.
 */
package com.belsanor.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.cache.TicketsFilterCache;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.TicketsFilter;
import com.belsanor.ui.activities.BaseActivity;

import java.util.ArrayList;

public class WidgetConfig extends BaseActivity {

    private ArrayList<ProfileUser> profiles;
    /**
     * Prefix of each widget's preferences file, joined with the widget id; the other tags are keys
     * inside that file.
     */
    public static final String kWidgetTag = "widget";

    public static final String kTicketFilterTag = "ticket_filter";
    public static final String kProfileIdTag = "profile_id";
    public static final String kOpacityTag = "opacity";
    public static final String kAvailableTag = "available";
    public static final String kDeviceAlertsTag = "show_device_alerts";
    public static final String kWasLoadedPreviously = "was_loaded_previously";

    private Context context;
    private Spinner profilesSpinner;
    private SeekBar opacityBar;
    private TextView opacityText;
    private CheckBox deviceaAlertsCheckBox;

    private AppWidgetManager appWidgetManager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Set first so that leaving by back or cancel returns RESULT_CANCELED, which tells the
        // host not to add the widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_config);


        context = this;
        Persistence persistenceLayer = new Persistence(this.getApplicationContext());
        profiles = getDesktopProfiles(persistenceLayer);
        appWidgetManager= AppWidgetManager.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_cancel_accept);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        ImageButton btnDone = (ImageButton) findViewById(R.id.btnSave);
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("SpiceWidget");

        btnCancel.setOnClickListener(cancelListener);
        btnDone.setOnClickListener(doneListener);

        deviceaAlertsCheckBox = (CheckBox) findViewById(R.id.checkDeviceAlerts);

        opacityBar = (SeekBar) this.findViewById(R.id.opacityBar);
        opacityText = (TextView) this.findViewById(R.id.opacityText);
        opacityBar.setOnSeekBarChangeListener(barListener);
        // The label starts from the bar's initial progress and then follows it through
        // barListener.
        opacityText.setText(String.valueOf(opacityBar.getProgress()) + "%");

        profilesSpinner = (Spinner) findViewById(R.id.profiles_spinner);

        ArrayAdapter<ProfileUser> spinnerArrayAdapter = new ArrayAdapter<ProfileUser>(this, android.R.layout.simple_spinner_dropdown_item, profiles);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profilesSpinner.setAdapter(spinnerArrayAdapter);

        // Without a desktop profile Save stays disabled, so no widget is saved without a profile.
        if(profiles.size()==0) {
            btnDone.setEnabled(false);
        }

        // Filters are loaded from the cache before listing; the adapter displays each filter by
        // its toString.
        TicketsFilterCache ticketFilterCache = new TicketsFilterCache(this);
        ticketFilterCache.retrieveFilters();
        ArrayList<TicketsFilter> filters = ticketFilterCache.getFilterList();

        Spinner ticketFilterSpinner = (Spinner) findViewById(R.id.ticket_filters_spinner);

        ArrayAdapter<TicketsFilter> ticketArrayAdapter = new ArrayAdapter<TicketsFilter>(this, android.R.layout.simple_spinner_dropdown_item, filters);
        ticketArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ticketFilterSpinner.setAdapter(ticketArrayAdapter);

    }

    /**
     * Keeps, in stored order, only profiles whose isCommunity is false.
     */
    private ArrayList<ProfileUser> getDesktopProfiles( Persistence persistence) {
        ArrayList<ProfileUser> listProfileUser = persistence.getAllProfilesToArray();
        ArrayList<ProfileUser> listProfileUserDesktop = new ArrayList<ProfileUser>();

        for(ProfileUser profile: listProfileUser) {
            if(!profile.isCommunity()) {
                listProfileUserDesktop.add(profile);
            }
        }
        return listProfileUserDesktop;
    }

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCancelClicked();
        }
    };

    View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDoneClicked();
        }
    };

    SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            opacityText.setText(String.valueOf(progress) + "%");

        }
    };

    /**
     * Scales a 0–100 percentage to a two-digit hex alpha, e.g. 50 gives 127.5, rounded to 128,
     * which is "80"; 5 gives 12.75, then 13, then "d", padded to "0d"; 100 gives "ff".
     */
    private String hexadecimalProgress(int progress){
        float fProgress = ((float) progress / 100 ) * 255;
        String adjustedProgress = Integer.toHexString(Math.round(fProgress));
        if (adjustedProgress.length() == 1) {adjustedProgress = "0" + adjustedProgress;}

        return adjustedProgress;
    }

    public void onCancelClicked() {
        onBackPressed();
    }

    public void onDoneClicked() {

        // The selected item's string form is matched against profile names below, so it must equal
        // getProfileName; with no selection it becomes "null", which leaves the id at -1 unless a
        // profile has that name.
        String profileString = String.valueOf(profilesSpinner.getSelectedItem());
        String opacityString = hexadecimalProgress(opacityBar.getProgress());
        boolean isChecked = deviceaAlertsCheckBox.isChecked();

        if(profileString != null && profileString.length() > 0) {

            int profileId = -1;
            for(ProfileUser p:profiles) {
                if(p.getProfileName().equals(profileString)) {
                    profileId = p.getId();
                    break;
                }
            }

            Spinner spinner =((Spinner)findViewById(R.id.ticket_filters_spinner));
            Object ticketFilterText = spinner.getSelectedItem();


            // The widget id comes from the launching intent; without extras it stays 0, the value
            // of INVALID_APPWIDGET_ID.
            Bundle extras = getIntent().getExtras();
            int appWidgetId = 0;

            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            SharedPreferences sharedPreferencesWidgets = context.getSharedPreferences(kWidgetTag + appWidgetId,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferencesWidgets.edit();
            // available is what stops SpiceWidget.onUpdate from skipping this widget.
            editor.putBoolean(kAvailableTag, true);
            // The filter is stored by its string form, so "null" is stored when nothing is
            // selected.
            editor.putString(kTicketFilterTag, String.valueOf(ticketFilterText));
            // -1 when no profile name matched.
            editor.putInt(kProfileIdTag, profileId);
            editor.putString(kOpacityTag, opacityString);
            editor.putBoolean(kDeviceAlertsTag,isChecked);
            editor.apply();

            // It is the responsibility of the configuration activity to update the app widget
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
            appWidgetManager.updateAppWidget(appWidgetId, views);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);

            // The update goes to SpiceWidget.onReceive; the index is reset first so that the next
            // onUpdate starts at the first widget id.
            Intent intent = new Intent(this, SpiceWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[]{appWidgetId});
            context.getSharedPreferences(SpiceWidget.WIDGET_INDEX, Context.MODE_PRIVATE).edit().putInt(SpiceWidget.WIDGET_INDEX, 0).apply();
            this.sendBroadcast(intent);

            finish();
        }else{
            showErrorMessage("Make sure you selected a profile");
        }
    }
}
