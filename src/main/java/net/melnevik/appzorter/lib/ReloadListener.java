/*
 * Closes the dialog and replaces the activity's licenseTask with a new LicenseCheckTask.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class ReloadListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    ReloadListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.licenseTask = new LicenseCheckTask(activity);
    }
}
