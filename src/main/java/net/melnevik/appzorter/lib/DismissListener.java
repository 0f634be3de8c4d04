/*
 * Closes the dialog when a button is clicked and does nothing else; the stored activity is never
 * read.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class DismissListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    DismissListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
