package net.melnevik.appzorter.lib;

import android.preference.Preference;

/**
 * Listener for the reset category.
 *
 */
class ResetClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * Container for the state task holding the activity to show the reset dialog on.
	 */
	final LauncherResolveTask state;
	
	/**
	 * Construct the instance and store the activity reference for showing the reset dialog.
	 * @param resolver : Activity state conflict resolution task implementation to show the reset dialog on.
	 */
	ResetClickListener(LauncherResolveTask resolver) {
		// Only the state task is kept; the activity is reached through it.
		state = resolver;
	}

	/**
	 * Show the reset warning dialog.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// ID 1 is the reset warning in onCreateDialog.
		state.activity.showDialog(1);
		return true;
	}
}
