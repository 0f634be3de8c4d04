/*
 * Cancelling the exit confirmation shows the progress dialog again, but only while the state task
 * is still running and the progress dialog is hidden.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class WaitCancelListener implements android.content.DialogInterface.OnCancelListener {

    final ExitConfirmCancelListener parent;

    WaitCancelListener(ExitConfirmCancelListener exitconfirmcancellistener) {
        parent = exitconfirmcancellistener;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (parent.task.activity.state.getStatus() == android.os.AsyncTask.Status.RUNNING && !parent.task.progressDialog.isShowing())
            parent.task.progressDialog.show();
    }
}
