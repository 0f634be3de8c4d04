/*
 * Cancelling the unresolved-conflict warning stops launcher resolution. It cancels the activity's
 * state task with interruption and sets the task's cancelled flag, so
 * LauncherResolveTask.onCancelled finishes the activity instead of showing an error.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class ConflictCancelListener implements android.content.DialogInterface.OnCancelListener {

    final ConflictDialogListener parent;

    ConflictCancelListener(ConflictDialogListener conflictdialoglistener) {
        parent = conflictdialoglistener;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        parent.task.activity.state.cancel(true);
        parent.task.cancelled = true;
    }
}
