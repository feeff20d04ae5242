/*
 * Stand-in for Google Analytics v2's Tracker (not on a registry): only the members the app
 * calls, and it sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void setCustomDimension(int index, String value) {
	}

	public void setCustomMetric(int index, Long value) {
	}

	public void sendView(String appScreen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}

	public void sendException(String description, boolean fatal) {
	}
}
