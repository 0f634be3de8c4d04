package net.melnevik.appzorter.lib;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.melnevik.appzorter.lib.errors.LibException;
import net.melnevik.appzorter.lib.errors.StorageException;

/**
 * Finds the active home launcher and whether it is supported, then builds the layout arranger and
 * settings.
 */
final class LauncherResolveTask extends AsyncTask {

    final MainActivity activity;
    PackageManager packageManager;
    final Object lock;
    volatile String packageName;
    /**
     * Set only when the user exits from the conflict dialog; onCancelled then finishes instead of
     * reporting an error.
     */
    volatile boolean cancelled;
    Dialog dialog;
    volatile ProgressDialog progressDialog;
    Set candidates;

    LauncherResolveTask(MainActivity mainactivity) {
        lock = new Object();
        cancelled = false;
        candidates = new HashSet();
        activity = mainactivity;
    }

    /**
     * Runs off the UI thread, but may block waiting for a launcher choice made on the UI thread.
     */
    protected LibException resolveLauncher(Void avoid[]) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.addCategory("android.intent.category.DEFAULT");
            // Asks the system for the default HOME activity. If no single default exists, a
            // chooser entry can be returned.
            ActivityInfo activityinfo = packageManager.resolveActivity(intent, 0).activityInfo;
            packageName = activityinfo.applicationInfo.packageName;
            int i = activityinfo.applicationInfo.uid;
            String s = activityinfo.applicationInfo.processName;
            List list = packageManager.queryContentProviders(s, i, 0);
            // The default launcher is accepted only if it is known and its first provider
            // authority matches the known URI.
            if (!LauncherLayout.launcherUris.containsKey(packageName) || list == null || list.isEmpty() || !TextUtils.equals(((ProviderInfo) list
                    .get(0)).authority, ((Uri) LauncherLayout.launcherUris.get(packageName)).getAuthority())
              ) {
                // Falls back to scanning every known launcher package that is installed with a
                // matching provider.
                packageName = null;
                Iterator iterator = LauncherLayout.launcherUris.entrySet()
                        .iterator();
                do {
                    if (!iterator.hasNext())
                        break;
                    java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                    try {
                        // Flag 8 requests provider info so the authorities can be checked.
                        PackageInfo packageinfo = packageManager.getPackageInfo(
                                (String) entry.getKey(), 8);
                        if (packageinfo.providers != null) {
                            ProviderInfo aproviderinfo[] = packageinfo.providers;
                            int j = aproviderinfo.length;
                            int k = 0;
                            while (k < j) {
                                ProviderInfo providerinfo = aproviderinfo[k];
                                if (providerinfo.authority.equals(((Uri) entry.getValue())
                                        .getAuthority()))
                                    candidates.add(entry.getKey());
                                k++;
                            }
                        }
                    } catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
                    }
                } while (true);
                if (candidates.isEmpty()) {
                    // No supported launcher is installed, so onCancelled reports a storage error.
                    cancel(true);
                } else if (candidates.size() == 1) {
                    packageName = (String) candidates.toArray()[0];
                } else {
                    // Several launchers are candidates, so only the running ones count; this
                    // assumes process name equals package name.
                    List list1 = ((ActivityManager) activity.getSystemService("activity")).getRunningAppProcesses();
                    ArrayList arraylist = new ArrayList();
                    ActivityManager.RunningAppProcessInfo runningappprocessinfo;
                    for (Iterator iterator1 = list1.iterator(); iterator1.hasNext(); ) {
                        runningappprocessinfo = (ActivityManager.RunningAppProcessInfo) iterator1.next();
                        if (candidates.contains(runningappprocessinfo.processName))
                            arraylist.add(runningappprocessinfo.processName);
                    }

                    if (arraylist.size() == 1) {
                        packageName = (String) arraylist.get(0);
                    } else {
                        ConflictDialogListener conflictdialoglistener = new ConflictDialogListener(this);
                        activity.runOnUiThread(new ConflictDialog(this, conflictdialoglistener));
                        // Block until the user has picked a launcher on the UI thread
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch (InterruptedException interruptedexception) {
                                interruptedexception.printStackTrace();
                            }
                        }
                    }

                }
            }
            // Skipped after cancellation so no arranger is built for a missing package.
            if (!isCancelled()) {
                activity.loadItems();
                activity.arranger = new LauncherLayout(activity.getApplicationContext(), packageName, activity.defaultPageSize);
            }
        } catch (LibException libexception) {
            return libexception;
        }
        return null;
    }

    /**
     * UI-thread completion: builds the settings screen and hides options the launcher lacks.
     */
    protected void showResult(LibException libexception) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (libexception == null) {
            Preference preference;
            activity.addPreferencesFromResource(PreferenceIds.settings);
            activity.initialize();
            activity.findPreference("recover").setOnPreferenceClickListener(new ResetClickListener(this));
            activity.findPreference("share").setOnPreferenceClickListener(new ShareClickListener(this));
            activity.findPreference("feedback")
                    .setOnPreferenceClickListener(new FeedbackClickListener(this));
            ((EditTextPreference)activity.findPreference("custom_page_size")).getEditText()
                    .setInputType(2);
            // Feature bits: 1 means folders, 2 means restart control, 4 means a fixed layout with
            // no custom page size.
            int i = activity.arranger.getFeatures();
            if ((i & 1) != 1) {
                PreferenceScreen preferencescreen = (PreferenceScreen) activity.findPreference("main_screen");
                preference = activity.findPreference("folders");
                preferencescreen.removePreference(preference);
                preference = activity.findPreference("folder_contents");
                preferencescreen.removePreference(preference);
                // Stale preferences for unsupported features are removed, so they cannot affect a
                // later arrange run.
                activity.prefs.edit().remove("group_folders").remove("group_folders_order").remove("group_folders_separate")
                        .commit();
            }
            if ((i & 2) != 2) {
                ((PreferenceScreen) activity.findPreference("advanced_screen")).removePreference(activity
                        .findPreference("restart"));
                activity.prefs.edit().remove("no_restart").commit();
            }
            if ((i & 4) == 4) {
                ((PreferenceScreen) activity.findPreference("advanced_screen")).removePreference(activity
                        .findPreference("customize"));
                activity.prefs.edit().remove("override_page_size").remove("custom_page_size").commit();
                // With bit 4 set, arranging is turned off altogether.
                activity.findViewById(IdResources.buttonArrange).setEnabled(false);
            }
            progressDialog.dismiss();
            // The license check starts only after a successful setup.
            activity.licenseTask = new LicenseCheckTask(activity);
            activity.licenseTask.execute(new Void[0]);
            return;
        } else {
            progressDialog.dismiss();
            activity.showError(libexception);
            return;
        }
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return resolveLauncher((Void[]) aobj);
    }

    @Override
    protected void onCancelled() {
        // Exiting by the user closes quietly. Any other cancellation, such as no candidates, shows
        // an error.
        progressDialog.dismiss();
        if (cancelled)
            activity.finish();
        else
            activity.showError(new StorageException());
    }

    @Override
    protected void onPostExecute(Object obj) {
        showResult((LibException) obj);
    }

    @Override
    protected void onPreExecute() {
        packageManager = activity.getPackageManager();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getText(StringIds.init_message));
        progressDialog.setOnCancelListener(new ExitConfirmCancelListener(this));
        progressDialog.show();
    }
}
