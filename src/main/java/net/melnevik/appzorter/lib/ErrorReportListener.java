package net.melnevik.appzorter.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import net.melnevik.appzorter.lib.errors.LibException;

/**
 * Builds an error-report email with the build fingerprint and stack traces, then finishes the
 * activity.
 */
class ErrorReportListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;
    private final LibException error;

    ErrorReportListener(MainActivity mainactivity, LibException libException) {
        activity = mainactivity;
        error = libException;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("plain/text");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{
                "support@appsupport.example"
        });
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[ERROR] ");
        // If the version lookup fails, the subject falls back to the package name alone; the
        // partial append stays.
        try {
            stringbuilder.append(activity.getPackageName());
            stringbuilder.append(" v");
            stringbuilder.append(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception exception) {
            stringbuilder.append(activity.getPackageName());
        }
        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append("FINGERPRINT:\n");
        stringbuilder1.append(android.os.Build.FINGERPRINT);
        stringbuilder1.append("\n\nSTACK TRACE:\n");
        // The cause is printed separately, so an empty trace section appears when no cause exists.
        stringbuilder1.append(Log.getStackTraceString(error)).append("\nCause:\n").append(Log.getStackTraceString(error.getCause()));
        intent.putExtra("android.intent.extra.SUBJECT", stringbuilder
                .toString());
        intent.putExtra("android.intent.extra.TEXT", stringbuilder1
                .toString());
        dialoginterface.dismiss();
        activity.startActivity(intent);
        // The activity finishes right after handing the email off to another app.
        activity.finish();
    }
}
