package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

/**
 * Listener for the list of found candidate launchers.
 *
 */
class LauncherChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * Parent listener containing the conflict dialog instance.
	 */
	final SelectLauncherListener pickerListener;
	
	/**
	 * Charsequence array of launchers that were presented to the user a dialog. 
	 */
	private final CharSequence[] launcherNames;
	
	/**
	 * Set instance variables.
	 * @param sli : Parent picker dialog listener.
	 * @param array : Package names.
	 */
	LauncherChoiceListener(SelectLauncherListener sli, CharSequence[] array) {
		// The array handed to the picker, so which indexes the same entries the user saw.
		pickerListener = sli;
		launcherNames = array;
	}
	
	/**
	 * Store the selected launcher when the user clicks an item.
	 * @param dialog : Invoking dialog.
	 * @param which : Index of selected list item.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// resume the state search runnable thread on the user's selection
		pickerListener.conflictDialog.host.packageName = launcherNames[which].toString();
		// The waiting thread must hold the same lock; packageName is set before notify so it is
		// visible when that thread resumes.
		synchronized(pickerListener.conflictDialog.host.lock) {
			pickerListener.conflictDialog.host.lock.notify();
		}
	}
}
