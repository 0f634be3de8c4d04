package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.os.AsyncTask;

import net.melnevik.appzorter.lib.errors.AuthException;
import net.melnevik.appzorter.lib.errors.LibException;
import net.melnevik.appzorter.lib.errors.StorageException;

/**
 * License validation task run before arrangement.
 *
 */
final class LicenseCheckTask extends AsyncTask<Void, Void, LibException> {
	/**
	 * Container for the reference to the main activity.
	 */
	final MainActivity activity;
	
	/**
	 * Construct the instance and store the activity reference.
	 * @param activity : Main activity for checking state and getting arranger references.
	 */
	LicenseCheckTask(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Validate license and reload package information.
	 * @return the license or loading error, or null on success.
	 */
	protected LibException verifyLicense(Void... arg) {
		// Null means the license is valid and the package info reloaded.
		LibException error = null;
		
		// A license failure returns at once, so package info is never reloaded for an invalid
		// license.
		try {
			// check the license and throw an authentication exception if the user's license is not valid
			activity.checkLicense();
		} catch (AuthException e) { return e; }
		
		try {
			// ensure the app arranger object has initialized
			if (activity.arranger == null) throw new StorageException();
			activity.arranger.reloadPackageInfo();
		} catch (LibException e) { error = e; }
		
		return error;
	}
	
	/**
	 * Handle the error if there is one.
	 * @param error : The result and only argument from the doInBackground internal method.
	 */
	protected void handleResult(LibException error) {
		if (error != null) {
			if (error instanceof AuthException) {
				// release the arranger and stop any running arrangement
				activity.arranger.release();
				activity.arranger = null;
				// Interrupts the arrangement if one is running, since it waits on this task.
				if (activity.arrangeTask != null) activity.arrangeTask.cancel(true);
				
				// show a license error and give the user the option to either exit or purchase the full version
				new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setTitle("License Error")
					.setMessage("License validation failed!\n\nPlease make sure you have a working Internet connection. It is required for license validation.")
					.setPositiveButton("Purchase", new PurchaseClickListener(this))
					.setNegativeButton("Exit", new ExitClickListener(this))
					.create()
					.show();
			} else {
				// if we received some other error, show the matching error dialog
				activity.showError(error);
			}
		}
	}

	/**
	 * Run the license check in the background.
	 */
	@Override
	protected LibException doInBackground(Void... arg0) {
		// Runs on a worker thread; handleResult then runs on the UI thread through onPostExecute.
		return this.verifyLicense(arg0);
	}
	
	@Override
	protected void onPostExecute(LibException result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		// nothing needed
	}
}
