package net.melnevik.appzorter.lib;

import android.content.Intent;
import android.preference.Preference;

/**
 * Listener for the feedback preference.
 *
 */
class FeedbackClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * Container for the state conflict resolution task.
	 */
	final LauncherResolveTask state;
	
	/**
	 * Construct the instance and store the activity reference for sending feedback.
	 * @param resolver : Activity state conflict resolution task implementation to start the e-mail intent from.
	 */
	FeedbackClickListener(LauncherResolveTask resolver) {
		state = resolver;
	}

	/**
	 * Start a feedback e-mail with the package name and version in the subject.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("plain/text");
		// EXTRA_EMAIL must be a String array of addresses.
		String[] subject = {"support@appsupport.example"};
		email.putExtra(Intent.EXTRA_EMAIL, subject);
		
		// format subject
		StringBuilder builder = new StringBuilder();
		builder.append("[FEEDBACK] ").append(state.activity.getPackageName());
		// Any failure reading the version, such as NameNotFoundException, still sends the mail
		// with a placeholder.
		try { builder.append(" v").append(state.packageManager.getPackageInfo(state.activity.getPackageName(), 0).versionName); }
		catch (Exception e) { builder.append(" UNKNOWN_VERSION"); }
		
		email.putExtra(Intent.EXTRA_SUBJECT, builder.toString());
		state.activity.startActivity(email);
		
		return false;
	}
}
