/*
 * Recycler row that shows a tool's icon and name and opens the tool's URL in BrowserActivity when
 * tapped.
 */
package com.belsanor.ui.customViews;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.models.Tool;
import com.belsanor.ui.activities.BrowserActivity;

public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.img_icon)
    ImageView mToolIcon;

    @BindView(R.id.txt_title)
    TextView mToolText;

    private Tool mTool;

    public ToolViewHolder(View v){
        super(v);
        // The click handler reads mTool, so onBind must run before the row can be tapped.
        itemView.setOnClickListener(this);
        ButterKnife.bind(this, v);
    }

    @Override
    public void onClick(View v) {
        // The URL is passed to the browser screen in the url_param extra.
        Intent i = new Intent(v.getContext(), BrowserActivity.class).putExtra("url_param", mTool.getUrl());
        v.getContext().startActivity(i);
    }

    public void onBind(Tool tool){
        mTool = tool;
        mToolIcon.setImageResource(mTool.getDrawableResource());
        mToolText.setText(mTool.toString());
    }
}
