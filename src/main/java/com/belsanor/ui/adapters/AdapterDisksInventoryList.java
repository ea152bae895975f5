/*
 * Lists disks. Each row shows the disk name with its file system, a "free of total" text line, and
 * a bar showing the share of space in use. setBarsDisk colours that bar by taking the progress
 * drawable from one of three coloured bars in the same row (green, yellow, red), chosen by the
 * percentage of free space.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Disk;

import java.util.List;

public class AdapterDisksInventoryList extends BaseAdapterList<Disk> {

    private List<Disk> Disks;
    private LayoutInflater mInflater;

    public AdapterDisksInventoryList(Context context, List<Disk> disks) {
        super(context, R.layout.disk_item, disks);
        mInflater = LayoutInflater.from(context);
        Disks = disks;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.disk_item, parent, false);
        }

        if (position < Disks.size()) {
            Disk disk = Disks.get(position);

            //Setting name
            TextView txtDiskName = (TextView) view.findViewById(R.id.txt_disk_name);
            // The name is followed by the file system in parentheses, for example "name (fs)".
            txtDiskName.setText(disk.getName() + " (" + disk.getFileSystem() + ")");

            //Setting description
            TextView txtDiskDescription = (TextView) view.findViewById(R.id.txt_description);
            // Both sizes come from the model already formatted for people to read.
            txtDiskDescription.setText(disk.getProp_free_spaceHumanSize() + " of " + disk.getProp_sizeHumanSize() + " free");

            setBarsDisk(view, position);
        }
        return view;
    }


    /**
     * Works on the disk at the same position that getView has already checked is in range.
     */
    private void setBarsDisk(View view, int position) {

        Disk disk = Disks.get(position);

        ProgressBar mProgress = (ProgressBar) view.findViewById(R.id.progressbarHorizontal);
        // The current drawable's bounds are saved before the swap and put back at the end. This
        // keeps the new drawable the size of the bar.
        Rect bounds = mProgress.getProgressDrawable().getBounds();

        ProgressBar pb_green = (ProgressBar) view.findViewById(R.id.progressbarHorizontal_green);
        ProgressBar pb_yellow = (ProgressBar) view.findViewById(R.id.progressbarHorizontal_yellow);
        ProgressBar pb_red = (ProgressBar) view.findViewById(R.id.progressbarHorizontal_red);

        // If either value is missing the bar is left as it was, so a recycled row keeps the
        // previous disk's bar.
        if (disk.getFreeSpace() == null || disk.getSize() == null)
            return;
        // Both values are read through toString, so any type whose text is a number works.
        Double freespace = Double.parseDouble(disk.getFreeSpace().toString());
        Double fullspace = Double.parseDouble(disk.getSize().toString());


        // For example, free space 30 and size 120 give 0.25 and a percentage of 25. A size of zero
        // gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        Double progressF = Double.valueOf(freespace / fullspace);
        Integer percentaje = (int) (progressF * 100);
        Integer progressDif = 100;

        // More than 50 percent free is green, 31 to 50 percent is yellow, and 30 percent or less
        // is red. The example of 25 is red.
        if (percentaje > 50)
            mProgress.setProgressDrawable(pb_green.getProgressDrawable());
        else if (percentaje > 30)
            mProgress.setProgressDrawable(pb_yellow.getProgressDrawable());
        else
            mProgress.setProgressDrawable(pb_red.getProgressDrawable());

        // The bar shows space in use, so 25 percent free becomes progress 75.
        progressDif = progressDif - percentaje;
        mProgress.setProgress(progressDif);

        mProgress.getProgressDrawable().setBounds(bounds);
    }

    @Override
    public int getCount() {
        // Counts the list kept by this adapter.
        return Disks.size();
    }


}
