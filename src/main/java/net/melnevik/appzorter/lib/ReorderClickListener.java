/*
 * Starts a new ApplyChangesTask with argument 3. A new task is needed because an AsyncTask
 * instance can run only once. This listener does not dismiss the dialog.
 */
package net.melnevik.appzorter.lib;

import android.content.DialogInterface;

class ReorderClickListener implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    ReorderClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.arrangeTask = new ApplyChangesTask(activity);
        activity.arrangeTask.execute(3);
    }
}
