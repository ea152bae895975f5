/*
 * Shows the alerts of one device as a paged list built on ListActivity. The device arrives as a
 * parcelable intent extra or from saved state. Every first load, reload or page change goes
 * through executeRequestCallForDeviceAlerts, which asks DeviceDetailsService for the current page
 * of the shared Alerts list. Each successful page is appended to that list and a new adapter over
 * the whole list is loaded; a failure shows an error dialog.
 */
package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Alert;
import com.belsanor.models.Device;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.DeviceDetailsService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.adapters.AdapterDeviceAlerts;

import retrofit2.Response;

/**
 * This class handles the Device Alerts list
 */
public class DeviceAlertsActivity extends ListActivity {


  public static final String PARAM_DEVICE = "device";

  /* Device Alerts*/
  private BaseList<Alert> Alerts;
  /**
   * Device whose alerts are listed; it is saved and restored across recreation under PARAM_DEVICE.
   */
  private Device Device;

  private DeviceDetailsService mDeviceDetailsService;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    shouldInludeToolbar(true);

    super.onCreate(savedInstanceState);


    mDeviceDetailsService = new DeviceDetailsService(this);

    // Each creation starts with a new list; restored instances refill it through the request made
    // in onRestoreInstanceState.
    Alerts = new BaseList<>();

    if(savedInstanceState == null) {

      //****  GET PARAMS ****
      Intent intent = getIntent();
      Device = intent.getParcelableExtra(PARAM_DEVICE);

      // Without a device no request is made, and executeRequestCallForDeviceAlerts would skip it
      // anyway.
      if (Device != null) {
        executeRequestCallForDeviceAlerts();
      }
    }
    else{
      // On recreation only the device is restored here; the fetch happens in
      // onRestoreInstanceState, which runs after onCreate.
      Device = savedInstanceState.getParcelable(PARAM_DEVICE);
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("Alerts");
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Google Analytics - Screen Tracker
    AnalyticsApplication application = (AnalyticsApplication) getApplication();
    String screenName = "/inventory/device/alerts";

    AnalyticsUtils.trackPageView(application, screenName);


  }



  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    Device = savedInstanceState.getParcelable(PARAM_DEVICE);
    // Fetches again because only the device is saved, not the alert list itself.
    executeRequestCallForDeviceAlerts();

  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putParcelable(PARAM_DEVICE, Device);
    super.onSaveInstanceState(savedInstanceState);

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Free up expensive resources
    Device = null;


    if(mDeviceDetailsService!=null){
      mDeviceDetailsService.cancel();
    }
  }

  @Override
  protected void showsItemDetail(int pos){
  }

  /**
   * Execute again the request
   */
  @Override
  public void executeRequestAgain(){
    super.executeRequestAgain();
    executeRequestCallForDeviceAlerts();

  }


  @Override
  protected boolean canFetchMoreItems(){
    // Paging state lives in BaseList, so the answer to whether another page exists comes from the
    // list.
    return Alerts.canFetchMoreItems();
  }


  @Override
  protected void reload(){
    isReloading = true;

    // Clearing first drops the alerts already shown, so the success handler's addAll starts from
    // an empty list.
    Alerts.clear();
    executeRequestCallForDeviceAlerts();

  }


  @Override
  protected void fetchMore(){
    isFetching = true;

    // The page is advanced before the request, so Alerts.page() names the next page when it is
    // passed to the service.
    Alerts.moveToNextPage();


    executeRequestCallForDeviceAlerts();

  }

  @Override
  protected void showsMessageForNoData(){
    super.showsMessageForNoData();

    // enable message for no data
    findViewById(R.id.msgNoData).setVisibility(View.VISIBLE);
    TextView Title = (TextView) findViewById(R.id.lblNoDataTitle);
    // Only the title text is set here, while removeMessageForNoData hides both the panel and the
    // title.
    Title.setText("No Alerts Found");
    removeLoadingIcon();

  }

  @Override
  protected void removeMessageForNoData(){
    // disable message for no data
    findViewById(R.id.msgNoData).setVisibility(View.INVISIBLE);
    TextView Title = (TextView) findViewById(R.id.lblNoDataTitle);
    Title.setVisibility(View.INVISIBLE);

  }


  /***** NETWORK SERVICES *****/

  /**
   * Executes the request call for get device alerts
   */
  private void executeRequestCallForDeviceAlerts(){

    // Check the input parameters
    if (Device != null && mDeviceDetailsService != null){

      // Both callback paths go to the handlers below; the request carries the device id and the
      // page that the Alerts list currently points at.
      mDeviceDetailsService.getDeviceAlerts(new ListCallback<Alert>() {

        @Override
        public void onSuccess(BaseList<Alert> list, Response response) {

          // add alerts to the list
          handleSuccessResponseForGetDeviceAlerts(list);

        }

        @Override
        public void onFailure(ServiceException exception) {
          handleFailureResponseForGetDeviceAlerts(exception);

        }
      }, Device.getId(), Alerts.page());
    }

  }


  /**
   * Handle the response for get device alerts
   */
  private void handleSuccessResponseForGetDeviceAlerts(BaseList<Alert> list){

    // check the input parameters
    if( Alerts != null){

      // add alerts to the list
      Alerts.addAll(list);


      // update the view
      loadData(new AdapterDeviceAlerts(this, Alerts));
    }
  }

  /**
   * Handle the failure response for get device alerts
   */
  private void handleFailureResponseForGetDeviceAlerts(ServiceException exception) {

    // A failure only shows an error dialog and leaves the accumulated list untouched.
    showDialogError(exception);

  }


}
