package com.belsanor.ui.layout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Tab strip over a ViewPager, one tab per page titled with the pager's page title. The design
 * library's TabLayout does the work.
 */
public class SlidingTabLayout extends TabLayout {

    /**
     * Gives the colour of the indicator under the selected tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        setSelectedTabIndicatorColor(tabColorizer.getIndicatorColor(getSelectedTabPosition()));
    }

    /**
     * True gives every tab the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        setTabMode(distributeEvenly ? MODE_FIXED : MODE_SCROLLABLE);
        setTabGravity(distributeEvenly ? GRAVITY_FILL : GRAVITY_CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager);
    }
}
