/*
 * Closes the dialog, stores a fresh LicenseCheckTask, and opens the system app-details screen for
 * the state's package name.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

class OpenSettingsListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    OpenSettingsListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.licenseTask = new LicenseCheckTask(activity);
        // Gingerbread and later versions have a public app-details action that takes a package:
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.state.packageName)));
        else
            // Older systems have no public action for the app details screen, so target it directly
            activity.startActivity(new AppDetailsIntent(this, Intent.ACTION_VIEW));
    }
}
