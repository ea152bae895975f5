/*
 * Shows one inventory device: a header with its properties and a list of menu rows (with printer
 * supply rows first for network printers) that open more screens. The device to show comes from
 * the fragment arguments, or from a link in the activity's intent that supportingQrCode parses; a
 * link whose profile differs from the logged-in one triggers a login before any request. Requests
 * run in a chain: device details, then its wake-on-LAN flag, then printer supplies for network
 * printers. After that, populateDetails or populateSuppliesList fill the shared rows list and the
 * header. The flags isRecentlyCreated, wasUpdated, needsRefresh and waitingForLogin decide when
 * startService fetches again and what follows a return from the general-info or notes screens.
 */
package com.belsanor.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Device;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.PrinterSupply;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Server;
import com.belsanor.models.User;
import com.belsanor.models.UserRole;
import com.belsanor.services.DeviceDetailsService;
import com.belsanor.services.LoginService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.LoginCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.DeviceAlertsActivity;
import com.belsanor.ui.activities.DeviceDocumentsActivity;
import com.belsanor.ui.activities.DeviceGeneralInformationTabletActivity;
import com.belsanor.ui.activities.DeviceNotesActivity;
import com.belsanor.ui.activities.DeviceSoftwareActivity;
import com.belsanor.ui.activities.DisksActivity;
import com.belsanor.ui.activities.NewTimelineActivity;
import com.belsanor.ui.activities.TicketsActivity;
import com.belsanor.ui.adapters.AdapterDeviceDetails;
import com.belsanor.ui.holders.DeviceHeaderHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Hosted by a BaseActivity; the casts of getActivity() to BaseActivity assume that host.
 */
public class DeviceDetailsFragment extends BaseFragment {

    public static final String TAG = "DeviceDetailsFragment";
    public static final String DEVICE_ARG = "DEVICE_ARG";

    /**
     * OBJ_VALUE and OBJ_TYPE index the two-element Object[] rows handed to the adapter: the value
     * (a title String or a PrinterSupply) and its row kind.
     */
    private static final int OBJ_VALUE = 0;
    private static final int OBJ_TYPE = 1;
    /**
     * Row kinds stored at OBJ_TYPE; only DEVICE_OPTION_TYPE rows react to clicks in
     * onClickMenuItemDetails.
     */
    private static final int DEVICE_OPTION_TYPE = 2;
    private static final int PRINTER_SUPPLY_TYPE = 3;
    private static final int SUPPLY_TITLE_TYPE = 1;

    private static final int qrType = 2;

    /**
     * The long link carries hostname, serial number and id in segments 3, 4 and 5. The short link
     * carries only the id, in segment 3.
     */
    private static final int deviceIdPositionForHostname = 5;
    private static final int deviceHostnamePosition = 3;
    private static final int deviceIdPosition = 3;
    private static final int deviceSerialNumberPosition = 4;

    /**
     * Minimum segment counts for the long and short link formats.
     */
    private static final int totalParametersRequired = 5;
    private static final int totalParametersForAssetRequired = 4;


    private Unbinder unbinder;
    private DeviceDetailsService mDeviceDetailsService;
    private int requestCode;
    private ArrayList<PrinterSupply> PrinterSupplies;
    private AdapterDeviceDetails adapter;
    /**
     * Shared row list. Supply rows are appended first, then menu rows, and the adapter is built
     * over this same list.
     */
    private List<Object[]> rows;
    private Persistence persistence;
    private DeviceHeaderHolder headerHolder;
    private View header;

    /**
     * Device types whose menu includes the disks entry; formatDetails compares Device.getType()
     * against these exact strings.
     */
    private ArrayList<String> DEVICES_WITH_DISKS = new ArrayList<>(
            Arrays.asList("Desktop", "Server", "Laptop", "NAS"));

    /**
     * Set when the link has the short format, so startService requests by id alone instead of by
     * the full GroupDevice.
     */
    private boolean qrCodeShortFormat = false;
    /**
     * True while handling a link. A failed details request then shows the "No Device Found" dialog
     * instead of the general error, and populateDetails clears the flag.
     */
    private boolean isFromQRCode = false;
    /**
     * wasUpdated lets startService refetch after an edit. needsRefresh makes the next details
     * response reopen general info or confirm saved notes, and makes onBackPressed return the
     * device.
     */
    private boolean wasUpdated = false;
    private boolean needsRefresh = false;
    private boolean isRecentlyCreated = false;
    /**
     * Set while the link's profile is logging in, so onActivityCreated postpones startService
     * until handleSuccessResponseForGetUserRole runs.
     */
    private boolean waitingForLogin = false;

    /**
     * Profile resolved from a link; setValidProfile makes it non-null once supportingQrCode has
     * run.
     */
    private ProfileUser currentUser = null;
    private LoginService loginService;
    /**
     * Light identity of the device (id, name, serial, type) used to request the full record, which
     * is then kept in Device.
     */
    private com.belsanor.models.GroupInventory GroupDevice = null;
    private Device Device;

    @BindView(R.id.lblNoDataTitle)
    TextView lbNoDataTitle;
    @BindView(R.id.showing_loading_text)
    View loading;
    @BindView(R.id.bottomBanners)
    ViewGroup banners;
    @BindView(R.id.listview)
    ListView lv;
    @BindView(R.id.msgNoData)
    RelativeLayout layoutNoData;
    @Nullable @BindView(R.id.btnWOL)
    Button btnWakeOnLan;

    /**
     * Receives the device list for both the by-id and by-GroupDevice requests; success goes on to
     * the wake-on-LAN request.
     */
    private BaseCallback<ArrayList<Device>> handlerServiceResponseForDeviceDetails = new BaseCallback<ArrayList<Device>>() {
        @Override
        public void onSuccess(ArrayList<Device> response) {
            handleSuccessResponseForDeviceDetails(response);
        }

        @Override
        public void onFailure(ServiceException exception) {
            if (isFromQRCode) {
                displayNoDevice();
            } else {
                handleFailureResponseGeneral(exception);
            }
        }
    };

    /**
     * Receives a second copy of the device, from which only the wake-on-LAN flag is kept.
     */
    private BaseCallback<Device> handlerServiceResponseForDeviceDetailsWOL = new BaseCallback<Device>() {
        @Override
        public void onSuccess(Device response) {
            handleSuccessResponseForDeviceDetailsWOL(response);
        }

        @Override
        public void onFailure(ServiceException exception) {
            handleFailureResponseGeneral(exception);
        }
    };

    /**
     * Wake request callback. On success it re-enables the button that the click listener disabled
     * and hides the indicator. On failure the general handler hides the indicator.
     */
    private BaseCallback<ResponseBody> handlerServiceResponseForWakeDevice = new BaseCallback<ResponseBody>() {
        @Override
        public void onSuccess(ResponseBody response) {
            Toast.makeText(getActivity(), getString(R.string.toast_device_wake), Toast.LENGTH_SHORT).show();
            if (btnWakeOnLan != null) {
                btnWakeOnLan.setEnabled(true);
            }
            loading.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(ServiceException exception) {
            handleFailureResponseGeneral(exception);
            if (btnWakeOnLan != null) {
                btnWakeOnLan.setEnabled(true);
            }
        }
    };

    private BaseCallback<ArrayList<PrinterSupply>> handlerServiceResponseForPrinterSupplies = new BaseCallback<ArrayList<PrinterSupply>>() {
        @Override
        public void onSuccess(ArrayList<PrinterSupply> response) {
            handleSuccessResponseForPrinterSupplies(response);
        }

        @Override
        public void onFailure(ServiceException exception) {
            handleFailureResponseGeneral(exception);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // persistence must exist before supportingQrCode, which looks up profiles through it.
        persistence = new Persistence(getContext());
        loginService = new LoginService();
        rows = new ArrayList<>();

        if (getActivity() != null && getActivity().getIntent().getData() != null) {
            isFromQRCode = true;
            supportingQrCode();
        }

        ProfileUser profileUser = persistence.getUserLogged();

        // A login runs when the link came with no logged-in profile, or when the logged-in
        // profile's UUID differs from the link's.
        if (isFromQRCode && ((profileUser != null && !profileUser.getUuid().equals(currentUser.getUuid())) || (profileUser == null))) {
            // The requests go to the link's profile, which the login then stores as logged in.
            Cache.setCurrentUser(currentUser);
            executeRequestCallForLogin();
            waitingForLogin = true;
        }
        // The service is created even while a login is pending, so the deferred startService call
        // finds it ready.
        mDeviceDetailsService = new DeviceDetailsService(getContext());

        // A fresh creation marks isRecentlyCreated so that startService fetches once. The group
        // device comes from arguments only when no link supplied it.
        if (savedInstanceState == null) {
            isRecentlyCreated = true;
            if (!isFromQRCode && getArguments() != null) {
                this.GroupDevice = getArguments().getParcelable("arg_group_device");
            }

            if (!waitingForLogin) {
                startService();
            }
        } else {
            // On recreation the saved Device is shown directly and no request is sent.
            restoreDeviceDetailsFragment(savedInstanceState);
        }

        if (getActivity() != null) {
            AnalyticsUtils.trackPageView((AnalyticsApplication) getActivity().getApplication(),
                    "/inventory/device");
        }

        // Up navigation is enabled on the host's action bar whenever one exists.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }   // end of onActivityCreated method


    private void supportingQrCode() {
        // With no activity the empty URL splits into a single segment, which takes the "No Device"
        // branch.
        String fullUrl = "";

        if (getActivity() != null) {
            Uri url = getActivity().getIntent().getData();
            fullUrl = (url != null) ? url.toString() : "";
        }

        String[] paths = fullUrl.split("/");
        GroupDevice = new com.belsanor.models.GroupInventory();

        // The two tests together reduce to at least four segments.
        if (paths.length >= totalParametersRequired || paths.length >= totalParametersForAssetRequired) {
            if (paths[qrType].startsWith("qr")) {
                if (paths.length >= totalParametersRequired) {
                    String deviceHostname = paths[deviceHostnamePosition];
                    String deviceSerialNumber = paths[deviceSerialNumberPosition];
                    String deviceId = paths[deviceIdPositionForHostname];
                    GroupDevice.setId(deviceId);
                    GroupDevice.setName(deviceHostname);
                    GroupDevice.setSerialNumber(deviceSerialNumber);
                    qrCodeShortFormat = false;

                    // The profile UUID sits between "qr" plus one separator character and
                    // "/hostname". In the example, indexOf("qr")+3 is 9 and indexOf("/host1") is
                    // 10, giving "abc".
                    String subUUID = fullUrl.substring(
                            fullUrl.indexOf("qr") + 3,
                            fullUrl.indexOf("/" + deviceHostname));

                    currentUser = persistence.getProfileWithUUID(subUUID);
                    currentUser = setValidProfile(currentUser);
                }
            } else if (paths[qrType].startsWith("as")) {
                if (paths.length >= totalParametersForAssetRequired) {
                    String deviceId = paths[deviceIdPosition];
                    GroupDevice.setId(deviceId);
                    qrCodeShortFormat = true;
                }

                // Short links carry no profile, so the logged-in or first desktop profile is used.
                currentUser = setValidProfile(null);
            }
        } else {
            displayNoDevice();
        }

        currentUser = setValidProfile(currentUser);

        // Clearing the intent data stops later calls from treating the same link as new; onResume
        // checks this data.
        getActivity().getIntent().setData(null);
    }


    /**
     * Falls back from the given profile to the logged-in one, then to the first desktop profile,
     * but only when some profile is stored. It never returns null: with nothing found it returns
     * an empty ProfileUser.
     */
    private ProfileUser setValidProfile(ProfileUser currentUser) {
        if (currentUser == null && !persistence.getAllProfilesToArray().isEmpty()) {
            currentUser = persistence.getUserLogged();

            if (currentUser == null) {
                currentUser = persistence.getFirstDesktopProfile();
            }
        }

        if (currentUser != null) {
            return currentUser;
        }

        return new ProfileUser();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Without pending link data the title comes from GroupDevice. With data still present, the
        // cached Device is dropped.
        if (getActivity() != null && getActivity().getIntent().getData() == null) {
            final boolean isTabletLandscape = getResources().getBoolean(R.bool.isTabletLandscape);

            if (!isTabletLandscape) {
                ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setTitle(GroupDevice.getName()); // Set the actionBar title
                }
            }
        } else {
            Device = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu item handling to the activity and the default processing.
        return false;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (getActivity() != null) {
            LayoutInflater inflater2 = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater2 != null) {
                // The header is inflated with lv as parent only for its layout params.
                // displayDetailsList attaches it to the list.
                header = inflater2.inflate(R.layout.device_header_detail, lv, false);
                headerHolder = new DeviceHeaderHolder(header);
            }
        }

        return rootView;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Uses the same keys as onSaveInstanceState and fills only fields that are still null, so
        // values set earlier in this lifecycle are kept.
        if (savedInstanceState != null) { // Restore value of members from saved state
            if (GroupDevice == null) {
                GroupDevice = savedInstanceState.getParcelable("arg_group_device");
            }

            if (Device == null) {
                Device = savedInstanceState.getParcelable("DEVICE");
            }

            removeLoadingIcon();
        }

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys here must match those read in onViewStateRestored and
        // restoreDeviceDetailsFragment.
        outState.putParcelable("arg_group_device", GroupDevice);
        outState.putParcelable("DEVICE", Device);
        outState.putParcelable("userInfo", Cache.getCurrentUser());

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned "result" extra replaces the whole Device before the request code is checked.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Device = data.getParcelableExtra("result");
            }

            this.requestCode = requestCode;

            // 3 and 2 are the codes onClickMenuItemDetails uses for general info and notes. Both
            // rename GroupDevice after the returned device and fetch it again, and needsRefresh
            // then picks the follow-up in handleSuccessResponseForDeviceDetailsWOL.
            if (requestCode == 3 ||
                    requestCode == 2) {
                wasUpdated = true;
                needsRefresh = true;
                GroupDevice.setName(Device.getName());
                startService();
            } else {
                wasUpdated = false;
            }
        } else if (resultCode == 4) {
            populateDetails();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        // Cleared so that a later startService call does not refetch unless a new edit result sets
        // the flag again.
        wasUpdated = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending service requests are cancelled before the fields their callbacks use are nulled
        // below.
        if (mDeviceDetailsService != null) {
            mDeviceDetailsService.cancel();
        }

        if (loginService != null) {
            loginService.cancel();
        }

        this.GroupDevice = null;
        this.PrinterSupplies = null;
        this.Device = null;
        this.adapter = null;
        this.rows = null;
        this.DEVICES_WITH_DISKS = null;

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void startService() {
        // Fetches only on first creation or after an edit. Clearing isRecentlyCreated afterwards
        // makes repeated calls do nothing.
        if (wasUpdated || isRecentlyCreated) {
            if (GroupDevice != null) {
                // Only a short link knows nothing but the id. Every other case requests through
                // GroupDevice, which carries name and serial.
                if (isFromQRCode && qrCodeShortFormat) {
                    executeRequestCallForDeviceDetails();
                } else {
                    executeRequestCallForDeviceDetailsByHostname();
                    qrCodeShortFormat = false;
                }
            }

            isRecentlyCreated = false;
        }
    }

    private void restoreDeviceDetailsFragment(Bundle savedInstanceState) {
        // Same restore rule as onViewStateRestored: only null fields are filled from the bundle.
        if (GroupDevice == null) {
            GroupDevice = savedInstanceState.getParcelable("arg_group_device");
        }

        if (Device == null) {
            Device = savedInstanceState.getParcelable("DEVICE");
        }

        // Remove loading icon
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).removeLoadingIcon();
        }

        // rows is freshly empty after recreation, so populateDetails rebuilds the list, or
        // requests supplies for a network printer.
        populateDetails();
    }

    /**
     * Formatting details of a device.
     *
     * @return a list that will be displayed with different detail options.
     */
    private ArrayList<String> formatDetails() {
        // A device type outside DEVICES_WITH_DISKS gets the alerts-only menu when it has alerts,
        // and otherwise falls through to the plain menu. With a disks type, the alerts count picks
        // between the two disk menus.
        if (Device != null) {
            // getWarningAlertCount decides between the menus with and without an alerts entry.
            int numberOfAlerts = Device.getWarningAlertCount();

            if (DEVICES_WITH_DISKS.contains(Device.getType())) {
                if (numberOfAlerts > 0) {
                    return new ArrayList<>(
                            Arrays.asList(getResources().getStringArray(
                                    R.array.items_device_details_menu_with_alerts_disks)));
                } else {
                    return new ArrayList<>(
                            Arrays.asList(getResources().getStringArray(
                                    R.array.items_device_details_menu_with_disks)));
                }
            } else {
                if (numberOfAlerts > 0) {
                    return new ArrayList<>(
                            Arrays.asList(getResources().getStringArray(
                                    R.array.items_device_details_menu_with_alerts)));
                }
            }
        }

        return new ArrayList<>(Arrays.asList(getResources().getStringArray(
                R.array.items_device_details_menu)));
    }

    private void populateDetails() {
        // Once details are shown, later request failures use the general error handler instead of
        // the "No Device" dialog.
        isFromQRCode = false;
        layoutNoData.setVisibility(View.INVISIBLE);

        if (btnWakeOnLan != null) {
            btnWakeOnLan.setOnClickListener(mBtnWakeOnLanOnClickListener);
        }

        if (GroupDevice != null) {
            // The title follows the fetched device name, except in tablet landscape, where no
            // title is set here.
            if (Device != null && Device.getName() != null) {
                final boolean isTabletLandscape = getResources().getBoolean(R.bool.isTabletLandscape);
                if (!isTabletLandscape && getActivity() != null) {
                    ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(Device.getName());
                    }
                }
            }

            // An empty rows list means the menu has not been built yet. When rows already exist
            // only the header is refreshed, so menu rows are not appended twice.
            if (rows.size() == 0) {
                // Network printers fetch supplies first. The early return lets
                // populateSuppliesList add supply rows before displayDetailsList appends the menu.
                if (GroupDevice.getDeviceType() != null && GroupDevice.getDeviceType().equalsIgnoreCase("NetworkPrinter")) {
                    executeRequestCallForPrinterSupplies();
                    return;
                }

                setComponentsScreenDeviceDetailsForTablets();
                displayDetailsList();
            } else {
                setComponentsScreenDeviceDetailsForTablets();
            }
        }

        // Banners are added here only outside split view.
        if (!shouldShowSplitViewMode() && getActivity() != null) {
            ((BaseActivity) getActivity()).addingBanners(R.id.listContainer, banners);
        }

        // setComponentsScreenDeviceDetailsForTablets leaves the header frame invisible; it is
        // shown once the list is in place.
        headerHolder.detailFrame.setVisibility(View.VISIBLE);
        removeLoadingIcon();
    }   // end of populateDetails

    /**
     * Working on how to display the different ink and toner information about each PrinterSupply object.
     */
    void populateSuppliesList() {
        // Splits PrinterSupplies into two groups, each shown under its own title row. Example:
        // types 3, 1, 5 produce an ink title, supply 3, supply 5, an "other" title, then supply 1.
        // A group with no supplies gets no title.
        ArrayList<PrinterSupply> inkSupplies = new ArrayList<>();
        ArrayList<PrinterSupply> otherSupplies = new ArrayList<>();

        // Sorting the PrinterSupply array into the two above arrays
        for (PrinterSupply supply : PrinterSupplies) {
            // Supplies of type 3 or 5 go to the ink group; every other type goes to the second
            // group.
            if (supply.getType() == 3 || supply.getType() == 5) {
                inkSupplies.add(supply);
            } else {
                otherSupplies.add(supply);
            }
        }

        if (inkSupplies.size() > 0) {
            rows.add(new Object[]{
                    getString(R.string.printer_ink),
                    SUPPLY_TITLE_TYPE
            });

            for (PrinterSupply supply : inkSupplies) {
                rows.add(new Object[]{
                        supply,
                        PRINTER_SUPPLY_TYPE
                });
            }
        }

        if (otherSupplies.size() > 0) {
            rows.add(new Object[]{
                    getString(R.string.printer_other),
                    SUPPLY_TITLE_TYPE
            });

            for (PrinterSupply supply : otherSupplies) {
                rows.add(new Object[]{
                        supply,
                        PRINTER_SUPPLY_TYPE
                });
            }
        }

        // The menu rows are appended after the supply rows in the same list.
        setComponentsScreenDeviceDetailsForTablets();
        displayDetailsList();

        // Unlike populateDetails, banners are added here without the split-view check.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).addingBanners(R.id.listContainer, banners);
        }

        headerHolder.detailFrame.setVisibility(View.VISIBLE);
        removeLoadingIcon();
    }

    /**
     * Fills the header from Device. Each optional field hides both its title and value views when
     * empty or null. Views missing from the layout, tested with null checks, are skipped.
     */
    private void setComponentsScreenDeviceDetailsForTablets() {
        if (Device != null) {
            if (headerHolder.deviceImg != null) {
                // The icon name is used as a drawable resource name in the app package. "switch"
                // becomes "switch_1", and an unknown name makes getIdentifier return 0, which
                // clears the background.
                String iconTemp = Device.getIcon();
                if (iconTemp != null && !iconTemp.equals("")) {
                    if (iconTemp.equals("switch")) {
                        iconTemp = iconTemp.concat("_1");
                    }

                    int iconId = getResources().getIdentifier(iconTemp, "drawable",
                            "com.belsanor");
                    if (iconId != 0) {
                        headerHolder.deviceImg.setBackgroundResource(iconId);
                    } else {
                        headerHolder.deviceImg.setBackgroundResource(0);
                    }
                } else {
                    headerHolder.deviceImg.setBackgroundResource(0);
                }
            }

            if (headerHolder.deviceName != null) {
                headerHolder.deviceName.setText(Device.getName());
            }

            if (headerHolder.deviceManufacturerAndModel != null) {
                String manufacturer = "";
                String model = "";

                if (Device.getManufacturer() != null) {
                    manufacturer = Device.getManufacturer();
                }

                if (Device.getModel() != null) {
                    model = Device.getModel();
                }

                // Shown only when both parts are non-empty, e.g. "Acme / X1". Otherwise the view
                // keeps whatever text it already had.
                if (!manufacturer.equals("") && !model.equals("")) {
                    headerHolder.deviceManufacturerAndModel.setText(manufacturer + " / " + model);
                }
            }

            // A null up-state hides the status view instead of showing either colour.
            if (Device.getIsUp() != null && headerHolder.deviceStatus != null) {
                if (Device.getIsUp()) {
                    headerHolder.deviceStatus.setTextColor(getResources().getColor(R.color.green));
                    headerHolder.deviceStatus.setText("Online");
                } else {
                    headerHolder.deviceStatus.setTextColor(getResources().getColor(R.color.red));
                    headerHolder.deviceStatus.setText("Offline");
                }
            } else if (headerHolder.deviceStatus != null) {
                headerHolder.deviceStatus.setVisibility(View.GONE);
            } // end of if-else statement.

            if (Device.getOwner() != null && Device.getOwner().length() > 0 && headerHolder.deviceOwner != null) {
                headerHolder.deviceOwner.setText(Device.getOwner());
            } else if (headerHolder.deviceOwner != null) {
                headerHolder.deviceOwnerTitle.setVisibility(View.GONE);
                headerHolder.deviceOwner.setVisibility(View.GONE);
            }

            if (Device.getSn() != null && Device.getSn().length() > 0 && headerHolder.deviceSerial != null) {
                headerHolder.deviceSerial.setText(Device.getSn());
            } else if (headerHolder.deviceSerial != null) {
                headerHolder.deviceSerialTitle.setVisibility(View.GONE);
                headerHolder.deviceSerial.setVisibility(View.GONE);
            }

            // Memory is shown in human-readable form only when the raw value is positive.
            if (Device.getMemory() > 0 && headerHolder.deviceRAM != null) {
                headerHolder.deviceRAM.setText(Device.getMemoryHumansize());
            } else if (headerHolder.deviceRAM != null) {
                headerHolder.deviceRAMTitle.setVisibility(View.GONE);
                headerHolder.deviceRAM.setVisibility(View.GONE);
            }

            if (Device.getProcessor() != null && Device.getProcessor().length() > 0 && headerHolder.deviceProcessor != null) {
                headerHolder.deviceProcessor.setText(Device.getProcessor());
            } else if (headerHolder.deviceProcessor != null) {
                headerHolder.deviceProcessorTitle.setVisibility(View.GONE);
                headerHolder.deviceProcessor.setVisibility(View.GONE);
            }

            if (Device.getOs() != null && Device.getOs().length() > 0 && headerHolder.deviceOS != null) {
                headerHolder.deviceOS.setText(Device.getOs());
            } else if (headerHolder.deviceOS != null) {
                headerHolder.deviceOSTitle.setVisibility(View.GONE);
                headerHolder.deviceOS.setVisibility(View.GONE);
            }

            if (Device.getIp() != null && Device.getIp().length() > 0 && headerHolder.deviceIP != null) {
                headerHolder.deviceIP.setText(Device.getIp());
            } else if (headerHolder.deviceIP != null) {
                headerHolder.deviceIPTitle.setVisibility(View.GONE);
                headerHolder.deviceIP.setVisibility(View.GONE);
            }
        }

        // The frame stays invisible until a caller has built the list and makes it visible.
        headerHolder.detailFrame.setVisibility(View.INVISIBLE);
    }

    void displayDetailsList() {
        // Every menu title becomes a DEVICE_OPTION_TYPE row after any rows already present.
        ArrayList<String> deviceMenuItems = formatDetails();

        for (String item : deviceMenuItems) {
            rows.add(new Object[]{
                    item,
                    DEVICE_OPTION_TYPE
            });
        }

        // A new adapter is built over the shared rows on each call.
        adapter = new AdapterDeviceDetails(getActivity(), rows);
        adapter.notifyDataSetChanged();

        // The header is added only once, and as non-selectable, so clicks on it are not passed to
        // the item listener. It shifts item positions by one.
        if (header != null && lv.getHeaderViewsCount() == 0) {
            lv.addHeaderView(header, null, false);
        }

        lv.setAdapter(adapter);
        lv.requestLayout();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
                onClickMenuItemDetails(location);
            }
        });
    }

    /**
     * The list is hidden while loading so stale rows are not tapped during a request.
     */
    void showLoadingIcon() {
        loading.setVisibility(View.VISIBLE);
        lv.setVisibility(View.INVISIBLE);
    }

    void removeLoadingIcon() {
        loading.setVisibility(View.INVISIBLE);
        lv.setVisibility(View.VISIBLE);
    }   // end of removeLoadingIcon method

    /**
     * Acts only after an edit set needsRefresh. It returns the updated Device under "result", the
     * same key onActivityResult reads, and finishes the activity.
     */
    public void onBackPressed() {
        if (needsRefresh && getActivity() != null) {
            Intent data = getActivity().getIntent();
            data.putExtra("result", Device);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Requests again by id alone, whatever format first loaded the device.
     */
    public void executeRequestAgain() {
        executeRequestCallForDeviceDetails();
    }

    private void executeRequestCallForDeviceDetails() {
        // Both the target and the service must exist, otherwise nothing is sent and no loading
        // state is shown.
        boolean readyToCall = this.GroupDevice != null & mDeviceDetailsService != null;

        if (readyToCall) {
            mDeviceDetailsService.getDeviceDetails(handlerServiceResponseForDeviceDetails, GroupDevice.getId());
            showLoadingIcon();
        }
    }

    /**
     * Second step of the details chain: requests the same device by id for its wake-on-LAN flag.
     */
    private void executeRequestCallForDeviceDetailsWOL() {
        boolean readyToCall = this.Device != null & mDeviceDetailsService != null;

        if (readyToCall) {
            mDeviceDetailsService.getDeviceDetailsWOL(handlerServiceResponseForDeviceDetailsWOL, Device.getId());
            showLoadingIcon();
        }
    } // end of executeRequestCallForDeviceDetailsWOL method


    private void executePostToWakeDevice() {
        boolean readyToCall = this.Device != null & mDeviceDetailsService != null;

        if (readyToCall) {
            mDeviceDetailsService.postWakeDevice(handlerServiceResponseForWakeDevice, Device.getId());
            // Only the indicator is shown; the list stays visible while the wake request runs.
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the whole GroupDevice; used for long links and argument-driven loads.
     */
    private void executeRequestCallForDeviceDetailsByHostname() {
        boolean readyToCall = this.GroupDevice != null & mDeviceDetailsService != null;

        if (readyToCall) {
            mDeviceDetailsService.getDeviceDetails(handlerServiceResponseForDeviceDetails, GroupDevice);
            showLoadingIcon();
        }
    }

    /**
     * Uses GroupDevice's id; the result feeds populateSuppliesList through
     * handleSuccessResponseForPrinterSupplies.
     */
    private void executeRequestCallForPrinterSupplies() {
        if (mDeviceDetailsService != null) {
            mDeviceDetailsService.getPrinterSupplies(handlerServiceResponseForPrinterSupplies, GroupDevice.getId());
            showLoadingIcon();
        }
    }


    /**
     * Disables the button until the wake callback re-enables it, which blocks repeated posts while
     * one is pending.
     */
    private View.OnClickListener mBtnWakeOnLanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (btnWakeOnLan != null) {
                btnWakeOnLan.setEnabled(false);
            }

            DeviceDetailsFragment.this.executePostToWakeDevice();
        }
    };

    /**
     * Only the first device of the list is used. An empty or null list shows the no-data message,
     * not a dialog.
     */
    private void handleSuccessResponseForDeviceDetails(ArrayList<Device> response) {
        if (response != null && !response.isEmpty()) {
            Device = response.get(0);

            if (Device != null) {
                executeRequestCallForDeviceDetailsWOL();
            }
        } else {
            showMsgForNoData();
        }
    }

    /**
     * Copies only the wake-on-LAN flag into the Device already held, so every other field comes
     * from the first response.
     */
    private void handleSuccessResponseForDeviceDetailsWOL(Device response) {
        Device.setWol_enabled(response.getWol_enabled());

        // After an edit, code 3 reopens general info with the refreshed device, and code 2
        // confirms saved notes and redraws. Other codes leave the screen unchanged.
        if (needsRefresh) {
            if (requestCode == 3) {
                Intent intent = new Intent(getActivity(), DeviceGeneralInformationTabletActivity.class);
                intent.putExtra("device", Device);
                startActivityForResult(intent, 3);
            } else if (requestCode == 2) {
                Toast.makeText(getActivity(),
                        getString(R.string.toast_notes_were_saved),
                        Toast.LENGTH_SHORT).show();
                populateDetails();
            }
        } else {
            populateDetails();
        }
    }

    private void handleSuccessResponseForPrinterSupplies(ArrayList<PrinterSupply> response) {
        // A null response is ignored and the stored supplies stay as they were.
        if (response != null) {
            PrinterSupplies = response;
            populateSuppliesList();
        }
    }

    /**
     * Hides the loading state and shows the error message through the host activity.
     */
    private void handleFailureResponseGeneral(ServiceException exception) {
        removeLoadingIcon();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showErrorMessage(exception.getMessage());
        }
    }

    /**
     * Renames GroupDevice to "No Device" and shows a dialog whose OK button finishes the activity.
     */
    private void displayNoDevice() {
        GroupDevice.setName("No Device");

        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon).setTitle("")
                .setMessage("No Device Found")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (getActivity() != null) {
                            getActivity().removeDialog(0);
                            getActivity().finish();
                        }
                    }
                }).create().show();
    } // end of displayNoDevice method


    void showMsgForNoData() {
        // Shows the no-data layout with its title and removes the loading state, but only if the
        // view is bound.
        if (layoutNoData != null) {
            layoutNoData.setVisibility(View.VISIBLE);
            lbNoDataTitle.setText("No Device Found");
            removeLoadingIcon();
        }
    }


    /**
     * pos counts the list header, so pos 1 is the first row and is read at index 0.
     */
    private void onClickMenuItemDetails(int pos) {
        // The list header takes position 0
        final Object[] data = this.adapter.DeviceMenu.get(pos - 1);
        // Supply and title rows are ignored; only menu rows open a screen.
        if ((Integer) data[OBJ_TYPE] == DEVICE_OPTION_TYPE) {
            String title = (String) data[OBJ_VALUE];
            Intent intent = null;

            // Titles are matched against the localized menu strings, so these must equal the
            // entries of the menu arrays used in formatDetails.
            if (title.equals(getString(R.string.item_menu_device_general_info))) {
                // General info (3) and notes (2) start for a result that onActivityResult uses to
                // refetch. The other entries start without a result.
                Intent intentGDI = new Intent(getActivity(), DeviceGeneralInformationTabletActivity.class);
                intentGDI.putExtra("device", Device);
                startActivityForResult(intentGDI, 3);
                return;
            } else if (title.equals(getString(R.string.item_menu_device_tickets))) {
                // The cached device tickets are reset before the tickets screen opens.
                Cache.getInstance().setDeviceTickets(new ArrayList<>());
                intent = new Intent(getActivity(), TicketsActivity.class);
                intent.putExtra("device", Device);
            } else if (title.equals(getString(R.string.item_menu_device_timeline))) {
                intent = new Intent(getActivity(), NewTimelineActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each screen reads the device under its own key: "device", DEVICE_ARG, or
                // "DEVICE" for notes.
                intent.putExtra(DEVICE_ARG, Device);
                intent.putExtra("IS_DEVICE_TIMELINE", true);

            } else if (title.equals(getString(R.string.item_menu_device_disks))) {
                intent = new Intent(getActivity(), DisksActivity.class);
                intent.putExtra("device", Device);
            } else if (title.equals(getString(R.string.item_menu_device_alerts))) {
                intent = new Intent(getActivity(), DeviceAlertsActivity.class);
                intent.putExtra("device", Device);
            } else if (title.equals(getString(R.string.item_menu_device_software))) {
                intent = new Intent(getActivity(), DeviceSoftwareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("device", Device);
            } else if (title.equals(getString(R.string.item_menu_device_notes))) {
                Intent intentNotes = new Intent(getActivity(), DeviceNotesActivity.class);
                intentNotes.putExtra("DEVICE", Device);
                startActivityForResult(intentNotes, 2);
                return;
            } else if (title.equals(getString(R.string.item_menu_device_documents))) {
                intent = new Intent(getActivity(), DeviceDocumentsActivity.class);
                intent.putExtra("device", Device);
            }

            startActivity(intent);
        }
    }


    /**
     * Logs in as the link's profile placed in Cache. The role result resumes loading, while an
     * unregistered user or a failure shows a dialog.
     */
    private void executeRequestCallForLogin() {
        loginService.getUserRole(getContext(), new LoginCallback<UserRole>() {
            @Override
            public void onSuccess(UserRole userRole) {
                handleSuccessResponseForGetUserRole(userRole);
            }

            @Override
            public void userIsNotRegistered(User user) {
                handleUserIsNotRegistered(user);
            }

            @Override
            public void onFailure(int code, ResponseBody body, ServiceException exception) {
                handleFailureResponseForGetUserRole(exception);
            }
        });
    }

    /**
     * Shows a fixed message; OK finishes the activity, so nothing is loaded.
     */
    private void handleUserIsNotRegistered(User user) {
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon).setTitle("")
                .setMessage("Cloud Help Desk setup timed out.\nPlease try logging in again later.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().removeDialog(0);
                            getActivity().finish();
                        }
                    }
                }).create().show();
    }

    private void handleSuccessResponseForGetUserRole(UserRole userRole) {
        // Reads the profile set in Cache by onActivityCreated, so the link's profile is the one
        // stored as logged in.
        ProfileUser currentUser = Cache.getCurrentUser();

        if (persistence != null && currentUser != null) {
            persistence.storeLoggedInUser(true);
            persistence.storeLoggedInUserId(currentUser.getId());
        }

        if (persistence != null) {
            persistence.setRoleUserinPreferences(userRole.getRole());
            persistence.setServerVersionPreferences(userRole.getVersion());
        }

        // The server version is kept both in preferences and in the Server singleton.
        Server.getInstance().setServerVersion(userRole.getVersion());
        // Clearing the flag and calling startService performs the request postponed in
        // onActivityCreated. isRecentlyCreated is still set on a fresh creation, so the fetch
        // happens.
        waitingForLogin = false;
        startService();
    }


    private void handleFailureResponseForGetUserRole(ServiceException exception) {
        // A dialog appears only for a non-empty message; OK finishes the activity. Otherwise no
        // feedback is shown and the screen stays without data.
        if (exception != null && exception.getMessage() != null) {
            String msg = exception.getMessage();
            if (msg != null && msg.length() > 0) {
                new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon).setTitle("")
                        .setMessage(msg)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (getActivity() != null) {
                                    getActivity().removeDialog(0);
                                    getActivity().finish();
                                }
                            }
                        }).create().show();
            }
        }
    }
}   // end of DeviceDetailsFragment class
