package net.melnevik.appzorter.lib;

import android.content.Intent;

/**
 * Intent implementation for app details navigations.
 *
 */
class AppDetailsIntent extends Intent {
	/**
	 * Container for the parent listener.
	 */
	final OpenSettingsListener listener;
	
	/**
	 * Point the intent at the installed app details screen for the resolved launcher package.
	 * @param lis : Parent listener.
	 * @param action : Intent action.
	 */
	AppDetailsIntent(OpenSettingsListener lis, String action) {
		// The explicit settings class and both package extras target the installed app details
		// screen by class name.
		super(action);
		listener = lis;
		setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		// Uses the launcher package stored on the state task, so it is null until the state task
		// has resolved one.
		putExtra("com.android.settings.ApplicationPkgName", lis.activity.state.packageName);
		putExtra("pkg", lis.activity.state.packageName);
	}
}
