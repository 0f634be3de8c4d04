package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

/**
 * Listener for the exit event on failed license validation.
 *
 */
class ExitClickListener implements DialogInterface.OnClickListener {
	/**
	 * Container for the closing activity.
	 */
	final LicenseCheckTask task;
	
	/**
	 * Construct the instance and store the activity reference for closing.
	 * @param task : Task over the activity to be closed.
	 */
	ExitClickListener(LicenseCheckTask task) {
		// The task holds the activity, which is finished on Exit.
		this.task = task;
	}

	/**
	 * Stop the activity when dismissed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Non-cancelable dialog, so Exit or Purchase is the only way out.
		task.activity.finish();
	}
}
