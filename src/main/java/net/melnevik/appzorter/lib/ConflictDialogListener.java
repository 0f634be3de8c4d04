/*
 * Runs when the launcher-choice dialog is cancelled and opens a warning that a launcher must be
 * picked. Try again shows the cancelled dialog again. Exit, or cancelling the warning, aborts the
 * task through the listeners built here.
 */
package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ConflictDialogListener implements android.content.DialogInterface.OnCancelListener {

    final LauncherResolveTask task;

    ConflictDialogListener(LauncherResolveTask launcherresolvetask) {
        task = launcherresolvetask;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        (new AlertDialog.Builder(task.activity)).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Unresolved conflict").setMessage("You should explicitly select the launcher you are using to continue.").setPositiveButton("Try again", new TryAgainListener(this, dialoginterface)).setNegativeButton("Exit", new ConflictExitListener(this)).setOnCancelListener(new ConflictCancelListener(this)).create().show();
    }
}
