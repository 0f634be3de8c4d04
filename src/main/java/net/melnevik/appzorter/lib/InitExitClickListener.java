/*
 * The Exit button of the initialization exit confirmation closes that dialog and finishes the
 * activity that owns the task.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class InitExitClickListener implements android.content.DialogInterface.OnClickListener {

    final ExitConfirmCancelListener parent;

    InitExitClickListener(ExitConfirmCancelListener exitconfirmcancellistener) {
        parent = exitconfirmcancellistener;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        parent.task.activity.finish();
    }
}
