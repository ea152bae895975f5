/*
 * Shows a device detail menu built from Object[] pairs: the value at OBJ_VALUE and an Integer type
 * at OBJ_TYPE. Option rows show a string in one layout. Supply title rows and printer supply rows
 * share a second layout, toggling which views are visible. A supply row shows its level on a 0 to
 * 100 bar tinted by ink color with a label such as "CYAN 40%". A type matching no case returns the
 * given view unchanged.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.PrinterSupply;

import java.util.ArrayList;
import java.util.List;

public class AdapterDeviceDetails extends BaseAdapter
{
    /**
     * Each entry must hold at least two elements, with an Integer at index 1.
     */
    public ArrayList<Object[]> DeviceMenu = new ArrayList<Object[]>();
    private LayoutInflater mInflater;
    private Context context;

    private static final int OBJ_VALUE = 0;
    private static final int OBJ_TYPE = 1;

    private static final int SUPPLY_TITLE_TYPE =1;
    private static final int DEVICE_OPTION_TYPE =2;
    private static final int PRINTER_SUPPLY_TYPE = 3;


    public AdapterDeviceDetails(Context context, List<Object[]> DeviceMenu)
    {
        mInflater =  LayoutInflater.from(context);
        // The cast requires an ArrayList; other List types throw here.
        this.DeviceMenu = (ArrayList<Object[]>) DeviceMenu;
        this.context  = context;
    }

    @Override
    public View getView(int positionIndex, View view, ViewGroup viewGroup)
    {
    	View result = view;
    	// Unboxing fails with an exception if the type slot is null or not an Integer.
    	int objType = (Integer)DeviceMenu.get(positionIndex)[OBJ_TYPE];
    	switch(objType){
	        case DEVICE_OPTION_TYPE : {
	        	ViewHolderDeviceOptionType holder;
	        	// Recycled views are reused only when their tag is this exact holder class;
	        	// otherwise the option layout is inflated.
	        	if (result == null || result.getTag().getClass() != ViewHolderDeviceOptionType.class) {
	                result = mInflater.inflate(R.layout.device_details_list_item, viewGroup, false);
	
	                holder = new ViewHolderDeviceOptionType();
	                holder.deviceOtion = (TextView) result.findViewById(R.id.lblDeviceOption);
	                result.setTag(holder);
	            } else {
	                holder = (ViewHolderDeviceOptionType) result.getTag();
	            }
	
	        	String deviceOption = (String)DeviceMenu.get(positionIndex)[OBJ_VALUE];
	        	holder.deviceOtion.setText(deviceOption);
	        	break;
	    	}
	        case PRINTER_SUPPLY_TYPE : 
	    	case SUPPLY_TITLE_TYPE : {
	    		ViewHolderPrinterSupplyType holder;
	        	// Titles and supplies share this holder, so a recycled title row can be reused for
	        	// a supply and vice versa.
	        	if (result == null || result.getTag().getClass() != ViewHolderPrinterSupplyType.class) {
	                result = mInflater.inflate(R.layout.printer_supply_item, viewGroup, false);
	
	                holder = new ViewHolderPrinterSupplyType();
	                holder.supplyGruopTitle = (TextView) result.findViewById(R.id.supplyGruopTitle);
	                holder.inkLevel = (ProgressBar) result.findViewById(R.id.inkLevel);
	                holder.colorName = (TextView) result.findViewById(R.id.txt_color_name);
	                result.setTag(holder);
	            } else {
	                holder = (ViewHolderPrinterSupplyType) result.getTag();
	            }
		    	// Title rows hide the bar and label so only the group heading is visible.
		    	if(objType == SUPPLY_TITLE_TYPE){
		        	String supplyTitle = (String)DeviceMenu.get(positionIndex)[OBJ_VALUE];
		        	holder.supplyGruopTitle.setVisibility(View.VISIBLE);
		        	holder.supplyGruopTitle.setText(supplyTitle);
		        	holder.inkLevel.setVisibility(View.GONE);
		        	holder.colorName.setVisibility(View.GONE);
		    	}else{
		    		PrinterSupply printerSupply = (PrinterSupply) DeviceMenu.get(positionIndex)[OBJ_VALUE];
		    		holder.supplyGruopTitle.setVisibility(View.GONE);
		    		holder.inkLevel.setVisibility(View.VISIBLE);
		    		holder.colorName.setVisibility(View.VISIBLE);
		    		// Reset to black first because a recycled Black row set white text.
		    		holder.colorName.setTextColor(Color.BLACK);
		    		holder.inkLevel.setMax(100);
		    		// The level is cast to int for the bar, so any fraction is dropped.
		    		int progress = (int)printerSupply.getLevel();
		    		holder.inkLevel.setProgress(progress);
		    		// A null color is turned into the text "null" so the branch below falls back
		    		// to the supply name. Example: no color and name "Toner" at level 40 shows
		    		// "TONER 40%" on the gray bar.
		    		String color = (printerSupply.getColor()!=null)? printerSupply.getColor().toUpperCase():"null";
                    int progressAttribute =R.drawable.progress_gray;
		    		if(color.equalsIgnoreCase("null")){
		            	color = printerSupply.getName().toUpperCase();
		            }else if(color.equalsIgnoreCase("Black")) {
                        // Black ink uses a black bar with white text so the label stays readable.
                        progressAttribute =R.drawable.progress_black;
                        holder.colorName.setTextColor(Color.WHITE);
                    }else if(color.equalsIgnoreCase("Cyan")) {
                        progressAttribute =R.drawable.progress_cyan;
                    }else if(color.equalsIgnoreCase("Yellow")) {
                        progressAttribute =R.drawable.progress_yellow_ink;
                    }else if(color.equalsIgnoreCase("Magenta")) {
                        progressAttribute =R.drawable.progress_magenta;
                    }else {
                        // Any other named color gets a light gray bar.
                        progressAttribute =R.drawable.progress_ltgray;
                    }
                    holder.inkLevel.setProgressDrawable(context.getResources().getDrawable(progressAttribute));
		            holder.colorName.setText(color +" "+ progress + "%");
		    	}
	        	
	        	break;
	    	}
    	}

        return result;
    }

    @Override
    public int getCount()
    {
        return DeviceMenu.size();
    }

    @Override
    public Object[] getItem(int positionIndex)
    {
        return DeviceMenu.get(positionIndex);
    }

    @Override
    public long getItemId(int positionIndex)
    {
        return positionIndex;
    }
    
    /**
     * Holds the single label of an option row.
     */
    static class ViewHolderDeviceOptionType{
        public TextView deviceOtion;
    }
    
    /**
     * One holder serves both title and supply rows; visibility decides which views appear.
     */
    static class ViewHolderPrinterSupplyType{
        public TextView supplyGruopTitle;
        public TextView colorName;
        public ProgressBar inkLevel;
    }
}
