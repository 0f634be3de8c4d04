/*
 * Builds an error-report email from a LibException and leaves the app. The subject holds the
 * package name and version, and the body holds the device build fingerprint and the stack traces
 * of the error and its cause. The dialog is dismissed, the send intent is started, and then the
 * activity finishes.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import net.melnevik.appzorter.lib.errors.LibException;

class ErrorReportListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;
    private final LibException error;

    ErrorReportListener(MainActivity mainactivity, LibException libException) {
        activity = mainactivity;
        error = libException;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "support@appsupport.example"
        });
        StringBuilder subject = new StringBuilder();
        subject.append("[ERROR] ");
        // The version lookup can throw, for example when the package info can't be found. The
        // catch still adds the package name, so a report is sent anyway.
        try {
            subject.append(activity.getPackageName());
            subject.append(" v");
            subject.append(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception exception) {
            subject.append(activity.getPackageName());
        }
        StringBuilder body = new StringBuilder();
        body.append("FINGERPRINT:\n");
        body.append(Build.FINGERPRINT);
        body.append("\n\nSTACK TRACE:\n");
        // The cause is logged separately from the error so the underlying failure is visible as
        // well.
        body.append(Log.getStackTraceString(error)).append("\nCause:\n").append(Log.getStackTraceString(error.getCause()));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject
                .toString());
        intent.putExtra(Intent.EXTRA_TEXT, body
                .toString());
        // The activity is finished right after the send screen is launched, so the user does not
        // return to the failed state.
        dialoginterface.dismiss();
        activity.startActivity(intent);
        activity.finish();
    }
}
