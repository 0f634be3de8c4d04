package net.melnevik.appzorter.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for the purchase event on failed license validation.
 *
 */
class PurchaseClickListener implements DialogInterface.OnClickListener {
	/**
	 * Container for the task over the activity that opens the store page.
	 */
	final LicenseCheckTask task;
	
	/**
	 * Construct the instance and store the task reference.
	 * @param task : Task over the activity to open the store page from and close.
	 */
	PurchaseClickListener(LicenseCheckTask task) {
		this.task = task;
	}

	/**
	 * Open the store page of this app, then stop the activity as Exit does.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The page is built from the activity's own package name, so it always points at the
		// running build. It is started before finish() while the activity can still start
		// activities.
		task.activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://market.android.com/details?id=" + task.activity.getPackageName())));
		// Purchase ends the activity just as Exit does.
		task.activity.finish();
	}
}
