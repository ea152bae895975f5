/*
 * Shows one ticket's details with its comments in a list. On a fresh start the ticket comes from
 * the intent and a TicketsDetailsAPI worker fetches the full ticket and comments. The handler's
 * message 2 stores both and calls loadTicketDetails, which fills a header, attaches it to the list
 * and binds the comments through MyCustomAdapter. After recreation the ticket and comment list are
 * read from the saved Bundle instead. Tapping a comment either downloads its attachment with a
 * progress bar or opens a comment detail screen; api and error_message are static, so every
 * instance shares them.
 */
package com.belsanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.api.DownloadFileAsync;
import com.belsanor.api.TicketsDetailsAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Comment;
import com.belsanor.models.Ticket;
import com.belsanor.utilities.Persistance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketDetails extends GeneralView {
	
	public static final String EXTRA_TICKET = "ticket";
	public static final String EXTRA_COMMENT_LIST = "comments_list";
	
	/**
	 * Read by the adapter's getView and by itemClicked; it is replaced on load and restore, and
	 * each adapter wraps the list current when populateList ran.
	 */
	ArrayList<Comment> comments_list = new ArrayList<Comment>();
	private static TicketsDetailsAPI api;
	private static String error_message;
	private MyCustomAdapter adapter;
	
	private Ticket ticket = null;
	
	private View header;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addLayoutWithActionBar(R.layout.ticket_detail);
		// A null Bundle means a fresh start, not a recreation.
		if(savedInstanceState == null) {
	
	    	ticket = getIntent().getParcelableExtra(EXTRA_TICKET);
			if(ticket!=null)
			{
				api = new TicketsDetailsAPI(this, handler, ticket.getTicketId());
				api.ticketsThread.start();	
				// The loading icon stays until populateList or showMsgForNoData removes it.
				showLoadingIcon();
			}
			else
			{
				finish();
				return;
			}
		}
		else{
			restoreActivity(savedInstanceState);
		}
		
		// Each entry to this screen records a page view, and dispatch sends the queued tracking
		// data.
		Cache.getInstance().getTracker().trackPageView("/tickets/detail");
		Cache.getInstance().getTracker().dispatch();
		// This runs on both paths and assumes the ticket is set. A fresh start without one has
		// already returned after finish().
		setOnlyTitleOnActionBar("Ticket " + ticket.getTicketId());
	}
	
	private void restoreActivity(Bundle savedInstanceState) {
		// A new tracker session is started here, before onCreate records the page view.
		Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX", getApplication());
		
		if(ticket == null) {
			// Restore ticket details from saved state
			ticket = (Ticket)savedInstanceState.getParcelable(EXTRA_TICKET);
			comments_list = savedInstanceState.getParcelableArrayList(EXTRA_COMMENT_LIST);
			if(ticket!=null)
			{
				// Only a non-null empty list triggers this early call; loadTicketDetails calls
				// loadComments again anyway.
				if(comments_list != null && comments_list.size() < 1)
				{
					loadComments();
				}
				
				loadTicketDetails();
			}
			else
			{
				api = new TicketsDetailsAPI(this, handler, ticket.getTicketId());
				api.ticketsThread.start();					
			}
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if(ticket == null) {
			// Restore ticket details from saved state
			ticket = (Ticket)savedInstanceState.getParcelable(EXTRA_TICKET);
			comments_list = savedInstanceState.getParcelableArrayList(EXTRA_COMMENT_LIST);
			if(ticket!=null)
			{
				if(comments_list != null && comments_list.size() < 1)
				{
					loadComments();
				}
				
				loadTicketDetails();
			}
			else
			{
				api = new TicketsDetailsAPI(this, handler, ticket.getTicketId());
				api.ticketsThread.start();					
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving both lets a recreated screen show them without fetching again.
		outState.putParcelableArrayList(EXTRA_COMMENT_LIST, comments_list);
		outState.putParcelable(EXTRA_TICKET, ticket);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A header is inflated on every call, but it is added to the list only while the list has no
	 * header.
	 */
	private void loadTicketDetails() {
		if(ticket!=null)
		{
			LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    		header = factory.inflate(R.layout.comment_header_detail, null);
    		
			// Set the label for the summary
    		((TextView)findViewById(R.id.lblTicketDetailSummary)).setText(ticket.getTicketSummary());
    		
			// Set the label for the owner
    		((TextView)header.findViewById(R.id.lblTicketDetailOwner)).setText(ticket.getTicketOwner());
			
    		// Set the label for the assigned name
    		String assignee = ticket.getTicketAsignee();
    		if(assignee!=null && assignee!="") {
    			// A whitespace-only assignee is shown as "(unassigned)"; a null assignee leaves
    			// the label untouched.
    			if(assignee.trim().length()<=0)
    				assignee = "(unassigned)";
		  		((TextView)header.findViewById(R.id.lblTicketDetailAssignedTo)).setText(assignee);
		  	}
    		
    		// Set the label for the priority
    		((TextView)header.findViewById(R.id.lblTicketPriority)).setText(ticket.getPriorityToString());
    		
    		// Set the label for the server
    		((TextView)header.findViewById(R.id.lblTicketServer)).setText(ticket.getSiteName());
    		
    		// Set the label for the description
	    	((TextView)header.findViewById(R.id.lblTicketDetailDescription)).setText(Html.fromHtml(ticket.getTicketDescription()));
	    	
	    	ListView lv = ((ListView)findViewById(android.R.id.list));
	    	
	    	if(header!=null && lv.getHeaderViewsCount()==0) {
	    	    // The false flag makes the header non-selectable, but it still takes list position
	    	    // 0.
	    	    lv.addHeaderView(header, null, false);
	    	}
	    	
	    	loadComments();
		}
		else
		{
			finish();
		}
	}
	
	private void loadComments() {
		View lblNoComments = (View) findViewById(R.id.lblNoComments);
		// The no-comments label is shown only for a non-null empty list and hidden otherwise.
		if(lblNoComments!=null && comments_list!=null && comments_list.size()<1)
			lblNoComments.setVisibility(View.VISIBLE);
		else
			lblNoComments.setVisibility(View.INVISIBLE);
	    
	    // Set the label for the assigned name
		String assignee = ticket.getTicketAsignee();
		// Here a null assignee becomes "(unassigned)", and the label is looked up through the
		// activity rather than the header.
		if(assignee==null) assignee="(unassigned)";
  		((TextView)findViewById(R.id.lblTicketDetailAssignedTo)).setText(assignee);
	  		
		populateList();
	}
		
	/**
	 * Message -1 is a failed fetch, 2 a finished one, and 3 asks for dialog 3; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
	    {
			try
			{
		    	switch (msg.what) {
				    case -1:   
				    	showMsgForNoData();
				    	showAlertMessage("Error", api.getError_message()); 
				    	break;
		    		case 2:
		    			comments_list = api.getCommentList();
		    			ticket = api.getTicket();
		    			loadTicketDetails();
		    	        break;
		    	
		    		case 3:
		    			showDialog(3);
		    			break;
		    	}
			}
			catch (Exception e)
			{
				// Exceptions raised while handling a message are logged and swallowed.
				Log.e("TicketDetails", "Error handling api's reponse");
			}
	   	}   
	};


    /**
     * Only id 2 gets a dialog, showing the static error_message; OK removes it so the next show
     * rebuilds it with the current text.
     */
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog dialog;
        switch(id) {
            case 2:
                dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("Error")
                .setMessage(error_message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	removeDialog(2);
	                }
	            })
	           .create();
	        break;
	     default:
	    	 dialog = null;
        }

        return dialog;
    }
    
    
    
    /**
     * Renders one comment row: date, author, body, background by type, and the attachment icon and
     * label.
     */
    public class MyCustomAdapter extends ArrayAdapter<Comment>
	{

		public MyCustomAdapter(Context context, int textViewResourceId, List<Comment> list) 
		{
			super(context, textViewResourceId, list);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, so every branch below resets both text and visibility.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment,
						parent, false);
			}

			// Reads the outer comments_list field, not the list handed to the constructor.
			Comment comment = comments_list.get(position);
			TextView date = (TextView) convertView.findViewById(R.id.lblCommentDate);
			TextView creator = (TextView) convertView.findViewById(R.id.lblCommentAuthor);
			TextView body = (TextView) convertView.findViewById(R.id.lblCommentSumamry);
			
			if(date!=null)	{			
				Date commentDate = comment.getCommentDate();
				// Date counts months from 0 and years from 1900, so 5 March 2012 gives 2+1, 5 and
				// 112-100, shown as "3/5/12".
				if(comment.getCommentDate()!=null)
					date.setText((commentDate.getMonth()+1) +
					  			  "/" + commentDate.getDate() + 
					  			  "/" + (commentDate.getYear()-100));
				else
					date.setText("");
			}
			
			if(creator!=null)
				creator.setText(comment.getCommentAuthor());
			
			// The body is hidden when its text is exactly "Attachment:", ignoring case.
			if(body!= null && comment.getCommentContent().compareToIgnoreCase("Attachment:")!=0)
			{ 
				body.setText(comment.getCommentContent());
				body.setVisibility(View.VISIBLE);
			}		
			else if(body!=null)
			{
				body.setText("");
				body.setVisibility(View.INVISIBLE);
			}
			
			// Depending on the comment type, submitter and client. Set a different background color.
			if(comment.getCommentType()==1)
				convertView.setBackgroundColor(0xffffffaa);
			else if(comment.getCommentType()==2){
				// Colours are ARGB, so type 1 is opaque pale yellow, type 2 opaque pale green, and
				// any other type fully transparent.
				convertView.setBackgroundColor(0xffd3f2d5);
			} else
				convertView.setBackgroundColor(0x00000000);
			
			//  Set arrow image depending if the comment has an attachment or not.
			ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
			ImageView attachment = (ImageView) convertView.findViewById(R.id.attachment);
			// The attachment icon takes the arrow's place only when hasAttachments is 1.
			if (comment.getHasAttachments()==1 && arrow != null && attachment != null)
			{
				arrow.setVisibility(View.INVISIBLE);
				attachment.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.VISIBLE);
				attachment.setVisibility(View.INVISIBLE);
			}
			
			TextView lblAttachment = (TextView) convertView.findViewById(R.id.lblAttachment);
			// The label is shown only for a name that is not null, not empty and not the literal
			// text "null".
			if (comment.getAttachmentName()!=null && !"".equals(comment.getAttachmentName()) && !"null".equals(comment.getAttachmentName()) && lblAttachment != null)
			{
				String attName = "Attachment: " + comment.getAttachmentName();
				lblAttachment.setText(attName);
				lblAttachment.setVisibility(View.VISIBLE);
			} 
			else 
			{
				lblAttachment.setText("");
				lblAttachment.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}

	
	// Binds the comment list to the list view.
	public void populateList() {
		ListView lv = (ListView) findViewById(android.R.id.list);
		
		// A new adapter is created on every call, over the current comments_list.
		adapter = new MyCustomAdapter(this, R.layout.comment,
				comments_list);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{					
				// The header takes list position 0, so tapping the first comment gives position 1
				// and comment index 0.
				itemClicked(position - 1);
			}
		});
		
		lv.setItemsCanFocus(true);
		lv.setAdapter(adapter);
		
		removeLoadingIcon();
		addingBanners(android.R.id.list);
	}
	
	/**
	 * Used on a failed fetch: the list is hidden, the no-ticket message is shown and the loading
	 * icon removed.
	 */
	public void showMsgForNoData(){
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setVisibility(View.INVISIBLE);
		RelativeLayout rlMsgNoTicket = (RelativeLayout) findViewById(R.id.msgNoTicket);
		rlMsgNoTicket.setVisibility(View.VISIBLE);
		removeLoadingIcon();
	}
	
	

	///
	//  The download service
	///
	private ProgressDialog mProgressDialog;
	/**
	 * The dialog is also kept in mProgressDialog; it uses a horizontal bar and can be cancelled,
	 * and DownloadFileAsync drives it.
	 */
	protected ProgressDialog createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading file...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		return mProgressDialog;
	}

	

	// Changes the row background while it is touched: cleared on move and on release.
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() 
	{
		// Returning false leaves the event unconsumed, so normal click handling still runs.
		public boolean onTouch(View view, MotionEvent event) 
		{
			if(event.getAction() == MotionEvent.ACTION_MOVE) {		
				view.findViewById(R.id.row).setBackgroundResource(0);
		    } else if(event.getAction() == MotionEvent.ACTION_MOVE) {		
				view.findViewById(R.id.row).requestFocus();
				view.findViewById(R.id.row).setBackgroundResource(R.color.row_hover);
		    } else if(event.getAction() == MotionEvent.ACTION_UP) {
				view.findViewById(R.id.row).requestFocus();
				view.findViewById(R.id.row).setBackgroundResource(0);
			}
			return false;
		}
	};
	
	View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() 
	{
		public void onFocusChange(View view, boolean hasFocus)
		{
			// The row background is cleared whether focus was gained or lost.
			view.findViewById(R.id.row).setBackgroundResource(0);
		}
	};


    /**
     * index is a position in comments_list, with the header already subtracted by the click
     * listener.
     */
    public void itemClicked( int index ) 
    {
    		Comment comment = comments_list.get(index);
    		// If this comment is a type of Attachment
            if(comment.getHasAttachments() == 1) {
				Persistance persintance = new Persistance(this);
	            // For comment 17 the address is the stored server followed by
	            // "/tickets/attachment/17".
	            Uri uri = Uri.parse(persintance.getServer()+"/tickets/attachment/" + String.valueOf(comment.getCommentId()));
	            mProgressDialog = this.createProgressDialog();
	            
	            DownloadFileAsync downloadasync = new DownloadFileAsync(mProgressDialog,this);
	            downloadasync.execute(uri.toString());
             }
            else {
            	// A comment without an attachment is passed as the "comment" extra to
            	// CommentDetails.
            	Intent mIntent = new Intent(this, CommentDetails.class);
            	mIntent.putExtra("comment",comments_list.get(index));
            	startActivity(mIntent);	
            }
    	
    }
    
    protected void onDestroy() {
		super.onDestroy();
		// Clears the ticket reference once the activity is destroyed.
		ticket = null;
	}
     
}
