package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Runnable that shows the launcher conflict dialog.
 *
 */
class ConflictDialog implements Runnable {
	/**
	 * Containers for the arguments passed into the constructor.
	 */
	final LauncherResolveTask host;
	/**
	 * Passed on to the picker dialog, so cancelling at either step runs the same handler.
	 */
	private final DialogInterface.OnCancelListener cancelListener;
	
	/**
	 * Initialize instance variables.
	 * @param host : Parent state task.
	 * @param cancelListener : Listener to run when the dialog is cancelled.
	 */
	ConflictDialog(LauncherResolveTask host, DialogInterface.OnCancelListener cancelListener) {
		this.host = host;
		this.cancelListener = cancelListener;
	}
	
	/**
	 * Show dialog.
	 */
	@Override
	public void run() {
		// Built on host.activity, so it must run on the UI thread; the runnable form lets another
		// thread post it there.
		new AlertDialog.Builder(host.activity)
			.setTitle("Conflict")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("Multiple compatible launchers detected, but none of them is set up as default.")
			.setOnCancelListener(cancelListener)
			.setPositiveButton("Select launcher", new SelectLauncherListener(this, cancelListener))
			.create()
			.show();
	}
}
