/*
 * When the dialog is cancelled, closes it and finishes the owning activity.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class FinishOnCancelListener implements android.content.DialogInterface.OnCancelListener {

    final MainActivity activity;

    FinishOnCancelListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        dialoginterface.dismiss();
        activity.finish();
    }
}
