/*
 * The warning's Exit button cancels the activity's state task with interruption and sets the
 * task's cancelled flag, so onCancelled finishes the activity.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class ConflictExitListener implements android.content.DialogInterface.OnClickListener {

    final ConflictDialogListener parent;

    ConflictExitListener(ConflictDialogListener conflictdialoglistener) {
        parent = conflictdialoglistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        parent.task.activity.state.cancel(true);
        parent.task.cancelled = true;
    }
}
