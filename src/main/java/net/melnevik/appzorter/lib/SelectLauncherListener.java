package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Listener for state conflict dialogs.
 *
 */
class SelectLauncherListener implements DialogInterface.OnClickListener {
	/**
	 * Container for caller conflict dialog runnable.
	 */
	final ConflictDialog conflictDialog;
	
	/**
	 * Cancel listener to chain into picker dialogs.
	 */
	private final DialogInterface.OnCancelListener cancelListener;
	
	/**
	 * Construct instance and set instance variables.
	 * @param dlg : Parent conflict dialog runnable.
	 * @param cancelListener : Cancel listener to chain into picker dialogs.
	 */
	SelectLauncherListener(ConflictDialog dlg, DialogInterface.OnCancelListener cancelListener) {
		// Kept to reach the host state task and its candidate list.
		conflictDialog = dlg;
		this.cancelListener = cancelListener;
	}
	
	/**
	 * Pick candidate to use from list when the user clicks a button.
	 * @param dialog : Invoking dialog.
	 * @param which : Ignored constant for which button was clicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the conflict dialog before the picker opens, so only one dialog is on screen.
		dialog.dismiss();
		
		// get launcher packages to select from in the dialog
		CharSequence[] listEntries = new CharSequence[conflictDialog.host.candidates.size()];
		// Copies the candidates, so the picker index matches this array even if the list changes
		// later.
		conflictDialog.host.candidates.toArray(listEntries);
		
		// prompt user for launcher from the candidates
		new AlertDialog.Builder(conflictDialog.host.activity)
			.setTitle("Select launcher")
			.setItems(listEntries, new LauncherChoiceListener(this, listEntries))
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}
}
