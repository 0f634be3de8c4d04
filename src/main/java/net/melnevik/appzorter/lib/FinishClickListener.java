/*
 * Closes the dialog when a button is clicked, then finishes the owning activity.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class FinishClickListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    FinishClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.finish();
    }
}
