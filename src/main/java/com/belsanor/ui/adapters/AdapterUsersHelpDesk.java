/*
 * Shows User display names in dropdown rows, recycling each row through a small holder cached in
 * its tag. When built with a selected position, it highlights that row with the selected-row color
 * and paints every other row white.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.User;

import java.util.List;

public class AdapterUsersHelpDesk extends BaseAdapterList<User> {

	private List<User> Users;
	private Context context;
	private LayoutInflater mInflater;
	private final Boolean showDetails;

	/**
	 * Only the first extra value is used: with none, showDetails is false and the selection is 0;
	 * with a value, showDetails is true and that position is selected.
	 */
	public AdapterUsersHelpDesk(Context context, List<User> results, int... lastPositionSelected) {
		super(context, R.layout.dropdown_item, results);

		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.Users = results;

		this.showDetails = lastPositionSelected.length == 0?false:true;
		setLastPositionSelected(lastPositionSelected.length == 0?0:lastPositionSelected[0]);
	}

	private class ViewHolder {
		TextView name;
	}

	@Override
	public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dropdown_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.dropdown);

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		// The position is read straight from Users, the list passed to the constructor.
		User user = Users.get(position);	
		
		// The name is prefixed with a single space.
		holder.name.setText(" " + user.getDisplayFullName());
		
		// Backgrounds are set only when showDetails is true; otherwise rows keep the background
		// from their layout. A selection of -1 paints every row white.
		if(showDetails)
		{
			//set the background color of the selected element
			if(getLastPositionSelected()==-1)
			{					
				convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			}
			else if(getLastPositionSelected()!=-1 && getLastPositionSelected() == position)
			{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.colorCombineAppRowSelected));
			}
			else
			{
				convertView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			}
		}

		return convertView;
	}
}
