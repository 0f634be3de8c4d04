/*
 * The Wait button closes the exit confirmation. It shows the progress dialog again only if the
 * state task is still running and that dialog is not already showing.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class WaitClickListener implements android.content.DialogInterface.OnClickListener {

    final ExitConfirmCancelListener parent;

    WaitClickListener(ExitConfirmCancelListener exitconfirmcancellistener) {
        parent = exitconfirmcancellistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        if (parent.task.activity.state.getStatus() == android.os.AsyncTask.Status.RUNNING && !parent.task.progressDialog.isShowing())
            parent.task.progressDialog.show();
    }
}
