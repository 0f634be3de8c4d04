/*
 * Closes the dialog and puts a new LicenseCheckTask into the activity's licenseTask.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    RetryClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.licenseTask = new LicenseCheckTask(activity);
    }
}
