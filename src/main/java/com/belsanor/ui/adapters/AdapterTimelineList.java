/*
 * Fills timeline rows from TimeLineAction items with action, date and summary text, and shows an
 * arrow only when the item carries extra detail. If the adapter was built with a Device, the
 * per-row device name view is removed and the summary is placed below the action; without a
 * Device, each row shows the item's own device name. Rows are recycled without a holder, so views
 * are looked up on each bind.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Device;
import com.belsanor.models.TimeLineAction;

import java.util.ArrayList;

public class AdapterTimelineList extends BaseAdapterList<TimeLineAction> {

	private LayoutInflater mInflater;
	
	/**
	 * A non-null value switches every row to the single-device layout that has no device name.
	 */
	private Device Device;
	private ArrayList<TimeLineAction> Activities = new ArrayList<TimeLineAction>();

	public AdapterTimelineList(Context context, ArrayList<TimeLineAction> results, Device device) {
		super(context, R.layout.activity_item, results);
		mInflater = LayoutInflater.from(context);
		this.Activities = results;
		this.Device = device;
	}

	@Override
	public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {

		RelativeLayout layout;
		RelativeLayout.LayoutParams layoutParams;
		RelativeLayout.LayoutParams dateLayoutParams;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_item, parent, false);
		}
		// Positions past the end of the list are returned without binding.
		if (position < Activities.size()) {

			TextView actionText =  (TextView) convertView.findViewById(R.id.activityAction);
			TextView SummaryText =  (TextView) convertView.findViewById(R.id.activitySumamry);
			TextView dateText =   (TextView) convertView.findViewById(R.id.activityDate);
			
			// In single-device mode the deviceName view is removed from the row and the summary is
			// anchored below the action, so the row closes up the gap it left.
			if(this.Device!=null)
			{
				layout = (RelativeLayout)convertView.findViewById(R.id.row);
				View deviceName = layout.findViewById(R.id.deviceName);
				layout.removeView(deviceName);
				
				layoutParams = (RelativeLayout.LayoutParams) SummaryText.getLayoutParams();
				dateLayoutParams = (RelativeLayout.LayoutParams) dateText.getLayoutParams();
				layoutParams.addRule(RelativeLayout.BELOW, R.id.activityAction);
				SummaryText.setLayoutParams(layoutParams);	
				
				
			}
			else
			{
				String deviceName = Activities.get(position).getDeviceName();
				TextView deviceNameText =  (TextView) convertView.findViewById(R.id.deviceName);
				deviceNameText.setText(deviceName);
			}
			String action =  Activities.get(position).getAction();
			String createdAt =  Activities.get(position).getUpdatedAtToString();
			String summary =  Activities.get(position).getSummary();
			
			actionText.setText(action);				
			dateText.setText(createdAt);	
			SummaryText.setText(summary);
			
			// The tag holds the bound position rather than a view holder.
			convertView.setTag(position);
			
			TimeLineAction activity = Activities.get(position);
			// The arrow appears when any of these holds: the installable names list is non-empty,
			// the updates list is non-empty, the ticket id is non-empty, or both the alert
			// description and the device id are non-empty. An alert description without a device
			// id shows no arrow.
			boolean hasInfo = false;
			
			if(activity.getInstallableNames() != null && activity.getInstallableNames().size() > 0 )
			{
				hasInfo = true;
			}
			else if(activity.getUpdates() != null && activity.getUpdates().size() > 0)
			{
				hasInfo = true;
			}
			else if(activity.getTicketId() != null && !activity.getTicketId().isEmpty())
			{
				hasInfo = true;
			}
			else if(activity.getAlertDescription() != null && activity.getAlertDescription().length() > 0 && activity.getDeviceId() != null && activity.getDeviceId().length() > 0)
			{
				hasInfo = true;
			}
			
			ImageView myImageView =(ImageView)convertView.findViewById(R.id.arrow);
			if(hasInfo)
			{
				myImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the arrow's space, so row text lines up whether
				// or not an arrow is shown.
				myImageView.setVisibility(View.INVISIBLE);
			}

		}
		return convertView;
	}

	/**
	 * The count follows the list passed to the constructor.
	 */
	@Override
	public int getCount() {
		return Activities.size();
	}

}
