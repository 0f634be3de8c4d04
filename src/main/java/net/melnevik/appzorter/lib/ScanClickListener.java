/*
 * Starts a new ApplyChangesTask with argument 0 on each click, since an AsyncTask instance can
 * execute only once.
 */
package net.melnevik.appzorter.lib;

import android.view.View;

class ScanClickListener implements android.view.View.OnClickListener {

    final MainActivity activity;

    ScanClickListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(View view) {
        activity.arrangeTask = new ApplyChangesTask(activity);
        activity.arrangeTask.execute(0);
    }
}
