/*
 * Works out which supported launcher is in use, then sets up the settings screen for it.
 * onPreExecute runs on the UI thread, takes the PackageManager and shows a progress dialog.
 * doInBackground then resolves the launcher package on a worker thread, loads the items and builds
 * the LauncherLayout. onPostExecute shows the preferences, trimmed to the layout's feature bits,
 * or shows an error. If several candidate launchers can't be told apart, the worker posts a
 * conflict dialog to the UI thread and waits on lock. The cancelled flag, set by the conflict
 * listeners, makes onCancelled finish the activity instead of reporting a StorageException.
 */
package net.melnevik.appzorter.lib;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.melnevik.appzorter.lib.errors.LibException;
import net.melnevik.appzorter.lib.errors.StorageException;

final class LauncherResolveTask extends AsyncTask<Void, Void, LibException> {

    final MainActivity activity;
    /**
     * Set in onPreExecute on the UI thread, so it is ready before resolveLauncher runs on the
     * worker thread.
     */
    PackageManager packageManager;
    /**
     * The monitor the worker waits on while the conflict dialog is shown. The worker continues
     * only when it is notified or interrupted.
     */
    final Object lock;
    /**
     * The chosen launcher package. It is volatile so that a write on one thread is seen by the
     * other thread.
     */
    volatile String packageName;
    /**
     * Set to true by the conflict warning's Exit button or its cancel listener. onCancelled reads
     * it to finish the activity instead of reporting an error.
     */
    volatile boolean cancelled;
    /**
     * The exit confirmation shown over the progress dialog. It is kept so showResult can dismiss
     * it if the work finishes while it is still open.
     */
    Dialog dialog;
    volatile ProgressDialog progressDialog;
    /**
     * Packages whose provider authority matches their launcherUris entry. Because this is a set, a
     * package with several matching providers counts once.
     */
    Set<String> candidates;

    LauncherResolveTask(MainActivity mainactivity) {
        lock = new Object();
        cancelled = false;
        candidates = new HashSet<String>();
        activity = mainactivity;
    }

    /**
     * Returns null on success, or the LibException thrown while loading, which onPostExecute
     * passes to showResult. After a cancel it also returns null, but onCancelled runs instead of
     * onPostExecute.
     */
    protected LibException resolveLauncher(Void... args) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ActivityInfo activityInfo = packageManager.resolveActivity(intent, 0).activityInfo;
            packageName = activityInfo.applicationInfo.packageName;
            List<ProviderInfo> providers = packageManager.queryContentProviders(activityInfo.applicationInfo.processName, activityInfo.applicationInfo.uid, 0);
            // The default home app is kept only if three things hold: it is a launcherUris key,
            // its process has at least one provider, and the first provider's authority equals the
            // mapped Uri's authority. Otherwise every known launcher is scanned.
            if (!LauncherLayout.launcherUris.containsKey(packageName) || providers == null || providers.isEmpty()
                    || !TextUtils.equals(providers.get(0).authority, LauncherLayout.launcherUris.get(packageName).getAuthority())) {
                packageName = null;
                for (Map.Entry<String, Uri> entry : LauncherLayout.launcherUris.entrySet()) {
                    try {
                        // Provider info is requested so the authorities can be checked.
                        PackageInfo packageInfo = packageManager.getPackageInfo(
                                entry.getKey(), PackageManager.GET_PROVIDERS);
                        if (packageInfo.providers != null) {
                            for (ProviderInfo provider : packageInfo.providers) {
                                if (provider.authority.equals(entry.getValue()
                                        .getAuthority()))
                                    candidates.add(entry.getKey());
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                if (candidates.isEmpty()) {
                    // When no installed launcher matches, cancelling skips loading and leads to
                    // onCancelled. Since cancelled is still false there, it reports a
                    // StorageException.
                    cancel(true);
                } else if (candidates.size() == 1) {
                    packageName = candidates.iterator().next();
                } else {
                    // With several matches, the candidate that has a running process wins; process
                    // names are compared with package names. For example, candidates A and B with
                    // only A running gives A.
                    List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                    List<String> running = new ArrayList<String>();
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (candidates.contains(process.processName))
                            running.add(process.processName);
                    }

                    if (running.size() == 1) {
                        packageName = running.get(0);
                    } else {
                        // When zero or several candidates are running, they can't be told apart,
                        // so the user is asked on the UI thread while this worker thread blocks.
                        activity.runOnUiThread(new ConflictDialog(this, new ConflictDialogListener(this)));
                        // Block until the user has picked a launcher on the UI thread
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
            // Cancellation from any of the paths above skips loading the items and building the
            // layout.
            if (!isCancelled()) {
                activity.loadItems();
                activity.arranger = new LauncherLayout(activity.getApplicationContext(), packageName, activity.defaultPageSize);
            }
        } catch (LibException e) {
            return e;
        }
        return null;
    }

    /**
     * Runs on the UI thread with the result. It dismisses both dialogs, then either builds the
     * settings screen or shows the error.
     */
    protected void showResult(LibException error) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        progressDialog.dismiss();
        if (error == null) {
            Preference preference;
            activity.addPreferencesFromResource(PreferenceIds.settings);
            activity.initialize();
            activity.findPreference("recover").setOnPreferenceClickListener(new ResetClickListener(this));
            activity.findPreference("share").setOnPreferenceClickListener(new ShareClickListener(this));
            activity.findPreference("feedback")
                    .setOnPreferenceClickListener(new FeedbackClickListener(this));
            ((EditTextPreference)activity.findPreference("custom_page_size")).getEditText()
                    .setInputType(InputType.TYPE_CLASS_NUMBER);
            // Each bit of the features value trims the screen. For example, with 5: bit 1 keeps
            // the folder options, bit 2 is absent so restart and no_restart are dropped, and bit 4
            // drops customize and disables the arrange button.
            int features = activity.arranger.getFeatures();
            if ((features & 1) != 1) {
                PreferenceScreen mainScreen = (PreferenceScreen) activity.findPreference("main_screen");
                preference = activity.findPreference("folders");
                mainScreen.removePreference(preference);
                preference = activity.findPreference("folder_contents");
                mainScreen.removePreference(preference);
                // The stored values of the removed preferences are deleted as well, so no stale
                // value remains for them.
                activity.prefs.edit().remove("group_folders").remove("group_folders_order").remove("group_folders_separate")
                        .commit();
            }
            if ((features & 2) != 2) {
                ((PreferenceScreen) activity.findPreference("advanced_screen")).removePreference(activity
                        .findPreference("restart"));
                activity.prefs.edit().remove("no_restart").commit();
            }
            if ((features & 4) == 4) {
                ((PreferenceScreen) activity.findPreference("advanced_screen")).removePreference(activity
                        .findPreference("customize"));
                activity.prefs.edit().remove("override_page_size").remove("custom_page_size").commit();
                activity.findViewById(IdResources.buttonArrange).setEnabled(false);
            }
            // The license check starts only after the settings screen has been set up.
            activity.licenseTask = new LicenseCheckTask(activity);
            activity.licenseTask.execute();
            return;
        } else {
            activity.showError(error);
            return;
        }
    }

    @Override
    protected LibException doInBackground(Void... args) {
        return resolveLauncher(args);
    }

    /**
     * Runs instead of onPostExecute when the task was cancelled. The flag separates a user exit
     * from a failed lookup.
     */
    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
        if (cancelled)
            activity.finish();
        else
            activity.showError(new StorageException());
    }

    @Override
    protected void onPostExecute(LibException result) {
        showResult(result);
    }

    /**
     * Runs on the UI thread before doInBackground. Backing out of the progress dialog opens the
     * exit confirmation instead of stopping the work.
     */
    @Override
    protected void onPreExecute() {
        packageManager = activity.getPackageManager();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getText(StringIds.init_message));
        progressDialog.setOnCancelListener(new ExitConfirmCancelListener(this));
        progressDialog.show();
    }
}
