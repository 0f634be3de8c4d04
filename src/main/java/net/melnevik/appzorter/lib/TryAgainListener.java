/*
 * The warning's Try again button shows the launcher-choice dialog again so the user can pick a
 * launcher.
 */
package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

class TryAgainListener implements android.content.DialogInterface.OnClickListener {

    final ConflictDialogListener parent;
    /**
     * The launcher-choice dialog whose cancellation opened the warning. It is cast to AlertDialog
     * when it is shown again.
     */
    private final DialogInterface dialog;

    TryAgainListener(ConflictDialogListener conflictdialoglistener, DialogInterface dialoginterface) {
        parent = conflictdialoglistener;
        dialog = dialoginterface;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        ((AlertDialog) dialog).show();
    }
}
