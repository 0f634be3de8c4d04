/*
 * Closes the clicked dialog, then asks the activity to show its managed dialog with id 1.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class ShowDialogListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    ShowDialogListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.showDialog(1);
    }
}
