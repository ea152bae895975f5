/*
 * Hosts three tabs under a custom title bar, each running its own Tickets activity that the
 * integer extra "mode" tells which list to show: 0 for Recent, 1 for Mine and 2 for Open. onCreate
 * installs the title layout, stores its Reload, New Ticket and More buttons in fields with getters
 * and setters, and builds the tabs. onResume re-enables the More button each time the screen
 * returns, and onDashboardClick leaves for the Dashboard.
 */
package com.belsanor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class TicketsTabBar extends TabActivity{
	
	private Button btnReload;
	private Button btnNewTicket ;
	private Button btnFetch;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onRestart() {
		super.onRestart();
	}



	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate on each return to the foreground, so btnFetch has already been
		// assigned by the time it is used here.
		btnFetch.setEnabled(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab);	
		// Installs actionbar as the title layout, which is why the title label and the quick
		// buttons are looked up by id only after this call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		((TextView)findViewById(R.id.lblMyTitleScreen)).setText("Tickets");
		(findViewById(R.id.img_logo_belsanor)).setVisibility(View.INVISIBLE);
		btnReload = (Button)findViewById(R.id.quick_btnReload);
		setBtnNewTicket((Button)findViewById(R.id.quick_btnNewTicket));
		setBtnFetch((Button)findViewById(R.id.quick_btnMore));
	
		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		 TabSpec tab_recent = tabHost.newTabSpec("tab_recent");
		 TabSpec tab_mine = tabHost.newTabSpec("tab_mine");
		 TabSpec tab_open= tabHost.newTabSpec("tab_open");

		 // Each tab gets its own Tickets instance, and the three intents differ only in the mode
		 // extra.
		 Intent recent_tickets_intent = new Intent(this, Tickets.class);
		 recent_tickets_intent.putExtra("mode", 0);
		 tab_recent.setIndicator("Recent", getResources().getDrawable(R.drawable.btn_recent_bg_selector)).setContent(
				 recent_tickets_intent);
		 tabHost.addTab(tab_recent);	 

		 Intent mine_tickets_intent = new Intent(this, Tickets.class);
		 mine_tickets_intent.putExtra("mode", 1);
		 tab_mine.setIndicator("Mine", getResources().getDrawable(R.drawable.btn_mine_bg_selector)).setContent(mine_tickets_intent);
		 tabHost.addTab(tab_mine);


		 Intent open_tickets_intent = new Intent(this, Tickets.class);
		 open_tickets_intent.putExtra("mode", 2);
		 tab_open.setIndicator("Open", getResources().getDrawable(R.drawable.btn_reopen_bg_selector)).setContent(open_tickets_intent);
		 tabHost.addTab(tab_open);

		 tabHost.setCurrentTab(0);

		 tabHost.getCurrentTab();
	}

	
	public void onDashboardClick(View v){
	    Intent myIntent = new Intent(this, Dashboard.class);
		// With CLEAR_TOP, if a Dashboard is already in the task, the activities above it are
		// removed instead of a second copy being stacked; finish also closes this tab host.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		finish();
	}
	
	public void setBtnReload(Button btnReload) {
		this.btnReload = btnReload;
	}


	public Button getBtnReload() {
		return btnReload;
	}

	public void setBtnNewTicket(Button btnNewTicket) {
		this.btnNewTicket = btnNewTicket;
	}


	public Button getBtnNewTicket() {
		return btnNewTicket;
	}

	public void setBtnFetch(Button btnFetch) {
		this.btnFetch = btnFetch;
	}


	public Button getBtnFetch() {
		return btnFetch;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
