package net.melnevik.appzorter.lib;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import net.melnevik.appzorter.lib.errors.LibException;

/**
 * Asynchronous task implementation for applying arrangement changes.
 *
 */
final class ApplyChangesTask extends AsyncTask<Integer, Void, LibException> {
	/**
	 * Container for the reference to the main activity.
	 */
	final MainActivity activity;
	
	/**
	 * Progress dialog to be shown when the user executes the layout change.
	 */
	ProgressDialog progress;
	
	/**
	 * Construct the instance and store the activity reference.
	 * @param activity : Main activity for checking state and getting arranger references.
	 */
	ApplyChangesTask(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Start arrangement process.
	 * @param args : The incoming set of integer arguments.
	 * @return the error that occurred while reading or writing the layout, or null on success.
	 */
	protected LibException applyInBackground(Integer... args) {
		LibException result = null;
		
		if (!isCancelled()) {
			// wait for license task to finish if not yet done; it runs beside this task, which
			// holds the serial executor
			if (activity.licenseTask.getStatus() == AsyncTask.Status.PENDING) activity.licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			while (activity.licenseTask.getStatus() != AsyncTask.Status.FINISHED);
			
			// Checked again because the license handler cancels this task on failure while it
			// waits.
			if (!isCancelled()) {
				try {
					// reload the layout unless in mode 3, then write it with the current flags
					if (args[0] != 3) activity.arranger.loadLayout();
					activity.arranger.writeLayout(args[0], activity.sortFlags);
				} catch (LibException e) {
					result = e;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Close the progress dialog and show the result dialog if result is successful.
	 * Otherwise, display the appropriate error dialog.
	 * @param result : Result from the background method - either an exception or null if it completed normally.
	 */
	protected void onApplyResult(LibException result) {
		// The dialog from onPreExecute is always shown before this runs.
		progress.dismiss();
		
		// A null arranger means a license failure released it; showError(null) then shows the
		// unknown error message.
		if (result != null || activity.arranger == null) {
			activity.showError(result);
		} else {
			// restart launcher if the user has not set no restart
			if (!activity.prefs.getBoolean("no_restart", false)) {
				// A result of 1 means the restart failed, which offers a manual restart in dialog
				// 3.
				if (activity.arranger.restartAndCheck() == 1) activity.showDialog(3);
				else activity.showDialog(2);
				
			} else {
				activity.showDialog(2);
			}
			
			// prepare a fresh license task for the next run
			if (!isCancelled()) activity.licenseTask = new LicenseCheckTask(activity);
		}
	}

	/**
	 * Call method to handle the integer argument and perform specific actions.
	 */
	@Override
	protected LibException doInBackground(Integer... args) {
		return applyInBackground(args);
	}
	
	/**
	 * Dismiss progress dialog on cancel.
	 */
	@Override
	protected void onCancelled() {
		progress.dismiss();
	}
	
	@Override
	protected void onPostExecute(LibException result) {
		onApplyResult(result);
	}

	@Override
	protected void onPreExecute() {
		// show a progress dialog for this task
		progress = new ProgressDialog(activity);
		// The user cannot dismiss it; only the result or cancel handler closes it.
		progress.setCancelable(false);
		progress.setMessage("Applying changes...");
		progress.show();
		
		// read the sort flags from the settings
		activity.loadSettings();
	}
}
