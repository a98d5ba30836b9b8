package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics SDK's EasyTracker (not served by the registries here): one tracker
 * whose kept hits are dropped on dispatch, as if sent; nothing goes over the network.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private static final Tracker TRACKER = new Tracker();

	private Activity stopped;

	public static Tracker getTracker() {
		return TRACKER;
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void dispatch() {
		TRACKER.hits.clear();
	}

	public void activityStop(Activity activity) {
		stopped = activity;
	}
}
