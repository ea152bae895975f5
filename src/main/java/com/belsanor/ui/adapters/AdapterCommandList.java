package com.belsanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Command;

import java.util.ArrayList;

/**
 * This adapter populates a list of commands
 */
public class AdapterCommandList extends BaseAdapter {

    //This variable contains a LayoutInflater
    private LayoutInflater mInflater;
    //This variable contains a Command Object ArrayList
    private ArrayList<Command> commandList;


    /**
     * The list is kept by reference, so callers must call notifyDataSetChanged after changing it.
     */
    public AdapterCommandList(Context context, ArrayList<Command> commandList)
    {
        //Initialize the LayoutInflater
        mInflater =  LayoutInflater.from(context);
        //Initialize the Command Object ArrayList
        this.commandList = commandList;
    }


    /**
     * This method return the View that contains the information
     * stored in the commandList in position positionIndex
     */
    @Override
    public View getView(int positionIndex, View view, ViewGroup viewGroup)
    {
        View result = view;

        // Recycled rows are reused as is; only a null view inflates a new command_item layout.
        if (result==null)
        {
            //Generate the new View
            result = mInflater.inflate(R.layout.command_item, viewGroup, false);
        }

        // The title is reset on every call because a recycled row still shows the previous
        // command's title.
        String titleCommand = commandList.get(positionIndex).getTitle_command();
        ((TextView) result.findViewById(R.id.labelTitleCommand)).setText(titleCommand);

        return result;
    }


    /**
     * This method return the size of the commandList ArrayList
     */
    @Override
    public int getCount() {
        return commandList.size();
    }


    /**
     * This method return a Command Object of the ArrayList in the position positionIndex
     */
    @Override
    public Command getItem(int positionIndex) {
        return commandList.get(positionIndex);
    }


    @Override
    public long getItemId(int positionIndex) {
        // The id is just the position, so ids are not stable when the list is reordered.
        return positionIndex;
    }
}
