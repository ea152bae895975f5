package com.belsanor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsanor.common.Cache;
import com.belsanor.models.LoginInformation;

import java.text.DecimalFormat;
import java.util.List;

public class GeneralView extends Activity {
	private static final String LOGIN_PARAM = "login";
	public ProgressDialog loadingDialog;
	
	// Tags for file size conversion
	private static long kKilobyte = 1024;
	/**
	 * Binary multiples, so one megabyte here is 1024 * 1024 = 1,048,576 bytes and the size labels
	 * follow powers of 1024.
	 */
	private static long kMegabyte = kKilobyte * kKilobyte;
	private static long kGigabyte = kMegabyte * kKilobyte;
	private static long kTerabyte = kGigabyte * kKilobyte;

	public static final int DIALOG_TYPE_ERROR = -1;
	/**
	 * Both dialog type constants hold -1, so they cannot be told apart when compared.
	 */
	public static final int DIALOG_TYPE_SUCESSFUL = -1;
	
	//set to true if the Window feature's is going to be use
	private Boolean iscustomTitleSupported;
	
	String DIALOG_TITLE = "";
	String DIALOG_MESSAGE = "";
	
	/**
	 * These values match View.VISIBLE (0) and View.INVISIBLE (4) and are passed directly to
	 * setVisibility.
	 */
	int BTN_MORE_VISIBLE = 0;
	int BTN_SEARCH_VISIBLE = 0;
	int BTN_HOME_VISIBLE = 0;
	int BTN_NEW_VISIBLE = 0;
	int BTN_CAMERA_VISIBLE = 0;
	int BTN_RELOAD_VISIBLE = 0;

	int BTN_MORE_INVISIBLE = 4;
	int BTN_SEARCH_INVISIBLE = 4;
	int BTN_HOME_INVISIBLE = 4;
	int BTN_NEW_INVISIBLE = 4;
	int BTN_CAMERA_INVISIBLE = 4;
	int BTN_RELOAD_INVISIBLE = 4;
	int BTN_DASHBOARD_INVISIBLE = 4;
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only fills the cache when it is empty, so a user already held in memory is never
		// replaced by the saved copy.
		LoginInformation loggedInUser = (LoginInformation)savedInstanceState.getParcelable(LOGIN_PARAM);
		if (Cache.getInstance().getCurrentUser()==null){
			Cache.getInstance().setCurrentUser(loggedInUser);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The current user is saved before the superclass call so that it is restored together
		// with the rest of the activity state.
		outState.putParcelable(LOGIN_PARAM, Cache.getInstance().getCurrentUser());
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Helps tracking activities and dispatching change in google analytics properties
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 */
	protected void trackEvent(String arg0, String arg1, String arg2, int arg3) {
		// Each event is dispatched right away instead of waiting for batching.
		Cache.getInstance().getTracker().trackEvent(arg0, arg1, arg2, arg3);
		Cache.getInstance().getTracker().dispatch();
	}

	/* (non-Javadoc)
	 * Shows the alert message which is requested
	 * Doesn't need to finish the current activity
	 */
	public void showAlertMessage(String title, String msg){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
			}
		});

		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	/* (non-Javadoc)
	 * Shows the alert message which is requested with the details for troubleshooting
	 */
	public void showErrorMessage(String title, String msg, final String details){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		
		
		
		// The value 1 is LinearLayout.VERTICAL. The scroll view holding the details is added and
		// removed from this layout as the link is toggled.
		final LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(1); 
		
		final ScrollView scroll = new ScrollView(this); 
		
		TextView txtDetails = new TextView(this);
		txtDetails.setPadding(10, 0, 10, 0);
		txtDetails.setText(details);
		txtDetails.setTextColor(Color.WHITE);
		scroll.addView(txtDetails);
		
		
		final TextView txtDetailsAction = new TextView(this);
		txtDetailsAction.setPadding(10, 0, 10, 15);
		txtDetailsAction.setTextColor(Color.WHITE);
		
		String mystring="More Details...";
		SpannableString content = new SpannableString(mystring);
		content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
		txtDetailsAction.setText(content);
		txtDetailsAction.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				
				// More than one child means the details scroll view is currently shown, because
				// the action link is always the only permanent child.
				if (linearLayout.getChildCount()>1){
					String mystring="More Details...";
					SpannableString content = new SpannableString(mystring);
					content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
					txtDetailsAction.setText(content);
					
					linearLayout.removeView(scroll);
				}else{
					String mystring="Less Details";
					SpannableString content = new SpannableString(mystring);
					content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
					txtDetailsAction.setText(content);
					
					linearLayout.addView(scroll);
				}
			}
		});
		linearLayout.addView(txtDetailsAction);
		
		alertDialog.setView(linearLayout);
		
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
			}
		});
		// Copies the full details text, including the part that may be hidden, and setButton2 also
		// closes the dialog.
		alertDialog.setButton2("Copy to Clipboard", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(details);
			}
		});
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}

	/* (non-Javadoc)
	 * Shows the alert message which is requested
	 * finishes current activity
	 */
	public void showAlertMessageAndFinishOnExit(String title, String msg){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Cancelling the dialog and finishing the activity are tied together, which is why
				// the dialog is not cancelable and the only way out is this button.
				finish();
			}
		});

		alertDialog.setIcon(R.drawable.icon);
		alertDialog.show();
	}
	
	/**
	 * Adding layout view file that contains the custom action bar
	 * @param layout
	 */
	public void addLayoutWithActionBar(int layout){
		// requestWindowFeature has to be called before setContentView, otherwise the window
		// feature request fails.
		iscustomTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(layout);
		 if(iscustomTitleSupported) {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
        } 
	}

	/**
	 * Hiding Belsanor logo on the action bar and enabling the view with the title
	 * @param title
	 */
	public void setOnlyTitleOnActionBar(String title){
		// An empty title keeps the logo visible. A null title throws an exception here.
		if (!title.equals("")){
			findViewById(R.id.img_logo_belsanor).setVisibility(View.INVISIBLE);
		}
		
		findViewById(R.id.quick_btnMore).setVisibility(BTN_MORE_INVISIBLE);
		findViewById(R.id.quick_btnReload).setVisibility(BTN_RELOAD_INVISIBLE);
		findViewById(R.id.quick_btnNewTicket).setVisibility(BTN_NEW_INVISIBLE);
		
		setTitleScreen(title);
	}
	
	/**
	 * Never use if there is not a current dashboard displayed
	 */
	public void dismissBtnDashBoard(){
		// Throws an exception if the current layout has no dashboard button, since findViewById
		// then returns null.
		findViewById(R.id.quick_btnDashboard).setVisibility(BTN_DASHBOARD_INVISIBLE);
	}

	public void showBtnReload(){
		findViewById(R.id.quick_btnReload).setVisibility(BTN_RELOAD_VISIBLE);
	}
	
	/**
	 * Call when the user press the Dashboard Button
	 * @param v
	 */
	public void onDashboardClick(View v){
		// Disabled so that repeated taps do not start more than one Dashboard before this activity
		// finishes.
		v.setEnabled(false);
		
		Intent intent = new Intent(this, Dashboard.class);
		// CLEAR_TOP brings back an existing Dashboard and closes the activities stacked above it,
		// so no duplicate Dashboard is created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Displays the screen title on the action bar
	 * @param title
	 */
	public void setTitleScreen(String title){
		if (!title.equals("")){
			findViewById(R.id.img_logo_belsanor).setVisibility(View.INVISIBLE);
		}
		
		TextView txt_title = (TextView) findViewById(R.id.lblMyTitleScreen);
		txt_title.setText(title);
	}
		
	
	/**
	 * Adding banners at the bottom
	 */
	public void addingBanners(final int id_Layout){
		WebViewClient webClient = new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Places the given layout above the banners
				View v = findViewById(id_Layout);
				// Requires the given view's parent to be a RelativeLayout, otherwise this cast
				// fails.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
				params.addRule(RelativeLayout.ABOVE, R.id.bottomBanners);
				findViewById(id_Layout).setLayoutParams(params); 
				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(GeneralView.this, Browser.class); 
				intent.putExtra("url_param", url);
				intent.putExtra("Banner",true);
				startActivity(intent);
				return true;
			}
		}; 
		
		WebView mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(webClient);
	  mWebView.getSettings().setJavaScriptEnabled(true);
	  mWebView.loadUrl("file:///android_asset/ad_code.html");
	  mWebView.setVerticalScrollBarEnabled(false);
	 
	 
	}

	
	/**
	 * Creating the Menu Options
	 * @param menu
	 * @return Boolean
	 */
	public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, 0, 0, "Tickets").setIcon(R.drawable.menu_tickets);
		// Inventory and People are only added for users whose role is admin. The item ids must
		// match the cases in onOptionsItemSelected.
		if(Cache.getInstance().getUserRole().equalsIgnoreCase("admin")){
			menu.add(0, 2, 0, "Inventory").setIcon(R.drawable.menu_inventory);
			menu.add(0, 3, 0, "People").setIcon(R.drawable.menu_people);
		}
		menu.add(0, 5, 0, "Community").setIcon(R.drawable.menu_community);		
		menu.add(0, 4, 0, "Settings").setIcon(R.drawable.menu_settings);
			
		return true;
    } 
	
	/** 
	 * Depending on the MenuItem Selected it will go into the correct activity
	 * @param MenuItem
	 * @return Boolean
	 */	
	public boolean onOptionsItemSelected(MenuItem item){		
		Intent intent = new Intent(this, Tickets.class);
		String className="";
		
		switch (item.getItemId()) {
			case 0: intent = new Intent(this, TicketsTabBar.class);	
							className = TicketsTabBar.class.getName();
							break;
			case 2: intent = new Intent(this, GroupListActivity.class);
							className = GroupListActivity.class.getName();
							break;			
			case 3: intent = new Intent(this, PeopleListActivity.class);
							className = PeopleListActivity.class.getName();
							break;
			case 4: intent = new Intent(this, Settings.class);
							className = Settings.class.getName();
							break;
			case 5:	intent = new Intent(this, Community.class);
							className=Community.class.getName();
							break;
		}		
		
		
		// An empty class name means an unknown item was selected. Nothing is started if the
		// requested activity is already in front.
		if (!isCurrentActivityRunning(className) && !className.equals("")){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
		}		
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Verifies if the 
	 * activity that is requested is the current one
	 *
	 * @param className
	 * @return if it's the current activity return is going to be true if not it will return false
	 */
	public boolean isCurrentActivityRunning(String className){
		boolean isCurrentActivity = false;
		ActivityManager activityManager=(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Looks only at the top task. tasks.get(0) assumes the list is not empty.
		List<RunningTaskInfo> tasks= activityManager.getRunningTasks(1);
		
		RunningTaskInfo taskInfo=tasks.get(0);
		ComponentName componentInfo=taskInfo.topActivity;	
		
		if (className.equals(componentInfo.getClassName())){
			isCurrentActivity = true;
		}	
		
		return isCurrentActivity;
	}

	public void goToLogin(){

	}


	public void showLoadingIcon(){
		// Each call replaces the stored reference, so a dialog shown earlier can no longer be
		// dismissed through removeLoadingIcon.
		loadingDialog = ProgressDialog.show(this, "", "Loading\nPlease Wait...", true);
	}

	public void removeLoadingIcon(){
		if(loadingDialog != null){
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}		
		}
	}

	/**
	 * Shows a dialog depending on the given 
	 * parameters title and msg
	 * 
	 * @param title String
	 * @param msg String
	 */
	public void showingDialog(String title, String msg){
		DIALOG_TITLE = title;
		DIALOG_MESSAGE = msg;

		// The title and message are read when the dialog is built. The OK button calls
		// removeDialog, so the next call builds the dialog again with new text.
		showDialog(0);

	}
	
	/**
	 * Creating Dialog to display
	 * 
	 * @return Dialog is the created dialog that will be displayed
	 */
	protected Dialog onCreateDialog(int id){	
		super.onCreateDialog(id);
		return 
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(DIALOG_TITLE)
		.setMessage(DIALOG_MESSAGE)    
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeDialog(0);

			}
		})
		.create();

	}
	
	/**
	 * Splitting a string message and applying capitalize to each word
	 * that is divided by an underscore
	 * 
	 * @param pm_action
	 * @return String
	 */
	public String capitalize(String pm_action) {
		// Example: "new_ticket" becomes "New Ticket". An empty string or an empty segment makes
		// substring(0, 1) throw an exception.
		String[] action_split = pm_action.split("_");
		String word;
		String s = "";
		if (action_split.length != 1) {
			for (String action : action_split) {
				word = action.substring(0, 1).toUpperCase()
						+ action.substring(1);
				s =  s + " " + word; 
			}
			return s.trim();
		}
		else
			return pm_action.substring(0, 1).toUpperCase()
					+ pm_action.substring(1);
	}
	

	/**
	 * Converts a number of bytes into
	 * a String with "bytes", "KB", "MB", "GB" or "TB"
	 * depending on the size of 'bytes'
	 * @param size
	 * 		a number of bytes
	 * @param roundUp
	 * @return
	 */
	public String convert(long size, boolean roundUp) {
		 long value = size;
			
		 // Sizes in the top 5% below a power of two starting at 128 MB are snapped up to that
		 // value. For example, 250 GB of storage is shown as 256 GB. The range covers 128 MB up to
		 // 32 GB (128 MB shifted left 8 times).
		 long base =  kMegabyte * 128;
		 for (int i = 0; i < 9; i++){
			 long nv = base << i;
			 if (size <= nv && size > (nv * 95 / 100)){
				 value = nv;
				 break;
			 }
		 }
		 
		 // The roundUp argument is ignored here; rounding up is always applied.
		 return humanSize(value, true);
	}

  /**
   * Transforms file size to human readable text
   *
   */
  public String humanSize(long size, boolean roundUp) {
    String result = null;
    double convert;
    if( size < kKilobyte ) {
      result = String.valueOf( size ) + " bytes";
    } else if( size < kMegabyte ) {
    	convert = (double)size * 1.0 / (double)kKilobyte;
      result = roundTwoDecimals(convert, roundUp) + " KB";
    } else if( size < kGigabyte ) {
    	convert = (double)size * 1.0 / (double)kMegabyte;
      result = roundTwoDecimals(convert, roundUp) + " MB";
    } else if( size < kTerabyte ) {
    	convert = (double)size * 1.0 / (double)kGigabyte;
      result = roundTwoDecimals(convert, roundUp) + " GB";
    } else {
    	convert = (double)size * 1.0 / (double)kTerabyte;
      result = roundTwoDecimals(convert, roundUp)  + " TB";
    }
    return result;
  }

  private String roundTwoDecimals(Double number, boolean roundUp)  {

  		DecimalFormat twoDForm = new DecimalFormat("#.##");

  		// When roundUp is true, the result is rounded up to a whole number, so 1.2 is shown as 2
  		// and no decimals appear.
  		return roundUp ? twoDForm.format(Math.ceil(number)) : twoDForm.format(number);
  }
  
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
