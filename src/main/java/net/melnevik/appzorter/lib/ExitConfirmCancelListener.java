/*
 * Runs when the initialization progress dialog is cancelled and asks whether to exit. Exit
 * finishes the activity, while Wait or backing out of this dialog shows the progress dialog again
 * if the task is still running.
 */
package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ExitConfirmCancelListener implements android.content.DialogInterface.OnCancelListener {

    final LauncherResolveTask task;

    ExitConfirmCancelListener(LauncherResolveTask launcherresolvetask) {
        task = launcherresolvetask;

    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        // The confirmation is stored in task.dialog so that showResult can dismiss it if
        // resolution ends while it is still open.
        task.dialog = (new AlertDialog.Builder(task.activity)).setTitle("Exit").setMessage("It is not recommended to exit during initialization process. If it seems to run forever, restart your device and try again.").setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("Exit", new InitExitClickListener(this)).setPositiveButton("Wait", new WaitClickListener(this)).setOnCancelListener(new WaitCancelListener(this)).create();
        task.dialog.show();
    }
}
