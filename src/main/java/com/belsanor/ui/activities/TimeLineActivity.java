package com.belsanor.ui.activities;

/**
 * The name the home-screen widget opens for its device alerts; the screen is NewTimelineActivity.
 */
public class TimeLineActivity extends NewTimelineActivity {
}
