/*
 * Static helpers that report screens, UI and sync events, counts and exceptions through the Google
 * Analytics EasyTracker singleton. Every method except sendErrorCode first hands EasyTracker the
 * given context and then gets the tracker. The view methods send screen views under fixed paths,
 * the event methods send events with a category, action, label and a value of 0, and the count
 * methods set custom metrics on the tracker instead of sending a hit.
 */
package org.kc.and.utility;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

public class Analytics {
	
	/**
	 * Categories passed first to sendEvent: UI for button clicks, service for the sync lifecycle
	 * and for what started a sync.
	 */
	public static final String GA_EVENT_CATEGORY_UI = "ui_action";
	public static final String GA_EVENT_CATEGORY_SERVICE = "service_action";
	
	/**
	 * Slot indices for the custom dimension and metrics; dimensions and metrics are numbered
	 * separately, so dimension 1 and metric 1 do not clash.
	 */
	public static final int GA_DIM_ERROR_CODE = 1;
	public static final int GA_METRIC_SYNC_ACCOUNTS = 1;
	public static final int GA_METRIC_IMPORT_EVENTS = 2;
	public static final int GA_METRIC_EXPORT_EVENTS = 3;
	public static final int GA_METRIC_SYNC_INTERVAL = 4;
	
	
	/**
	 * Sets the error code as a string custom dimension in slot 1; unlike the other methods it
	 * passes no context to EasyTracker first, and it sends no hit itself.
	 */
	public static void sendErrorCode(int errorcode) {
		EasyTracker.getTracker().setCustomDimension(GA_DIM_ERROR_CODE, Integer.toString(errorcode));
	}
	
	/**
	 * Sets metric slot 1 to the account count without sending a hit.
	 */
	public static void sendSyncAccounts(Context context, long count) {
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().setCustomMetric(GA_METRIC_SYNC_ACCOUNTS, count);
	}
	
	public static void sendSyncInterval(Context context, long count) {
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().setCustomMetric(GA_METRIC_SYNC_INTERVAL, count);
	}
	
	public static void sendEventsImport(Context context, long count) {
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().setCustomMetric(GA_METRIC_IMPORT_EVENTS, count);
	}

	public static void sendEventsExport(Context context, long count) {
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().setCustomMetric(GA_METRIC_EXPORT_EVENTS, count);
	}
	

	/**
	 * The screen paths form a tree, with preference sub-screens under /prefs/ and outside links
	 * under /external/.
	 */
	public static void viewHome(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/home/");
	}

	public static void viewPreferences(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/prefs/");
	}

	public static void viewFileChooser(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/prefs/file/");
	}

	public static void viewUrlChooser(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/prefs/url/");
	}

	public static void viewConnectionTest(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/prefs/connect-test/");
	}

	public static void viewPreview(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/prefs/preview/");
	}

	public static void viewHelp(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/help/");
	}

	public static void viewError(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/error/");
	}
	
	public static void viewFacebook(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/external/facebook/");
	}
	
	public static void viewJiraFeedback(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/external/jira/feedback/");
	}
	
	public static void viewJiraBugreport(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendView("/external/jira/bug-report/");
	}
	
	

	/**
	 * Button-click events use action button_click and a label naming the button, with value 0.
	 */
	public static void eventGotoAccounts(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_UI, "button_click", "goto_accounts", 0L);
	}
	
	public static void eventExportPreferences(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_UI, "button_click", "export_prefs", 0L);
	}
	
	public static void eventImportPreferences(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_UI, "button_click", "import_prefs", 0L);
	}
	
	
	public static void eventSavePreferences(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_UI, "button_click", "save_prefs", 0L);
	}
	
	
	
	/**
	 * Sync lifecycle events: the action names the stage, and the label is empty except for
	 * sync_disabled, which is labelled forced.
	 */
	public static void eventSyncStart(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "sync_start", "", 0L);
	}
	
	public static void eventSyncEnded(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "sync_ended", "", 0L);
	}
	
	public static void eventSyncAborted(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "sync_aborted", "", 0L);
	}
	
	public static void eventSyncDisabled(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "sync_disabled", "forced", 0L);
	}
	
	public static void eventSyncCanceled(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "sync_caceled", "", 0L);
	}
	
	
	
	/**
	 * These events share action start_sync, and the label tells what started the sync: scheduler,
	 * wifi or intent.
	 */
	public static void eventSchedulerStartSync(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "start_sync", "scheduler", 0L);
	}
	
	public static void eventWifiStartSync(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "start_sync", "wifi", 0L);
	}
	
	public static void eventIntentStartSync(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "start_sync", "intent", 0L);
	}
	
	public static void eventIntentAddAccount(Context c) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendEvent(GA_EVENT_CATEGORY_SERVICE, "add_account", "intent", 0L);
	}
	
	
	/**
	 * Reports only the exception's message as its description, not the stack trace; fatal is
	 * passed through as given.
	 */
	public static void sendException(Context c, Exception e, boolean fatal) {
		EasyTracker.getInstance().setContext(c);
		EasyTracker.getTracker().sendException(e.getMessage(), fatal);
	}

}
