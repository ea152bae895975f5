/*
 * A Robolectric test of the hub's Tools section against a fresh local server with a logged-in
 * user. It waits for the tool grid to lay out, checks that the third tile is WEBSITE_DOWN, and
 * checks that tapping it starts BrowserActivity with that tool's URL in "url_param".
 */
package com.belsanor.ui.fragments;

import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.models.Tool;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hub's Tools section: each network tool opens the in-app browser at its address.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void toolRowOpensTheBrowserAtThatToolsAddress() {
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        // The section is opened directly instead of through the drawer.
        hub.showSection(ActionDrawerListMenu.SECTION_TOOLS);
        // More than two children are needed before index 2 can be read. The grid may not exist
        // yet, hence the null check.
        assertTrue(idleUntil(() -> hub.findViewById(R.id.view_recycler) != null
                && ((RecyclerView) hub.findViewById(R.id.view_recycler)).getChildCount() > 2));
        RecyclerView grid = hub.findViewById(R.id.view_recycler);
        TextView title = grid.getChildAt(2).findViewById(R.id.txt_title);
        assertEquals(Tool.WEBSITE_DOWN.toString(), title.getText().toString());

        grid.getChildAt(2).performClick();
        Intent browser = shadowOf(hub).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Tool.WEBSITE_DOWN.getUrl(), browser.getStringExtra("url_param"));
    }
}
