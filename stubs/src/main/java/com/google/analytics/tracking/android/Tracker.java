package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's tracker (not served by the registries here): it keeps the
 * hits it is given until EasyTracker dispatches them, and sends nothing anywhere.
 */
public class Tracker {

	final List<String> hits = new ArrayList<String>();

	public void trackView(String name) {
		hits.add("view " + name);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}
}
