package net.melnevik.appzorter.lib;

import android.content.Intent;
import android.preference.Preference;

/**
 * Listener for sharing the app.
 *
 */
class ShareClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * Container for the state task holding the activity to launch the share intent in.
	 */
	final LauncherResolveTask state;
	
	/**
	 * Construct the instance and store the activity reference for showing the share intent.
	 * @param resolver : Activity state conflict resolution task implementation to show the share intent in.
	 */
	ShareClickListener(LauncherResolveTask resolver) {
		state = resolver;
	}

	/**
	 * Start chooser intent for sharing the app when prompted.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// ACTION_SEND with text/plain lets any text sharing app take the message.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out AppZorter!");
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				"If you own any Samsung Galaxy device, AppZorter can help you to organize your applications menu. Check it " +
				"out: https://market.android.com/details?id=" + state.activity.getPackageName());
		// The chooser makes the user pick a target each time instead of a default.
		state.activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
		// Returning false leaves other preference click handling in place.
		return false;
	}
}
