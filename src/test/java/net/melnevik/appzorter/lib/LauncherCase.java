package net.melnevik.appzorter.lib;

import static net.melnevik.appzorter.lite.Start.addRow;
import static net.melnevik.appzorter.lite.Start.idleUntil;
import static net.melnevik.appzorter.lite.Start.installApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.melnevik.appzorter.lite.Start;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.launcher.LauncherProvider;

/**
 * Shared host for the tests: a phone whose home app is the stand-in launcher, with an app drawer
 * of user and system apps, a folder with members and rows of apps that are gone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherCase {
    /**
     * This must be a package that LauncherLayout.launcherUris knows.
     */
    static final String LAUNCHER = "com.android.launcher";
    LauncherProvider launcher;
    MainActivity activity;

    /** Installs the launcher and the apps, and fills its "apps" table. */
    void installDrawer() throws Exception {
        launcher = Start.installLauncher(LAUNCHER, "apps", Start.FOLDER_COLUMNS);
        Start.installHome(LAUNCHER);
        installApp("org.notes", "Notes", 3000L, false);
        installApp("org.browser", "Browser", 1000L, false);
        installApp("org.maps", "Maps", 2000L, false);
        // System apps get install time 0, so a date sort puts them before the user apps.
        installApp("org.camera", "Camera", 0L, true);
        installApp("org.clock", "Clock", 0L, true);
        // Zip, Alarm and Mail appear only as members of the Tools folder.
        installApp("org.zip", "Zip", 500L, false);
        installApp("org.alarm", "Alarm", 600L, false);
        installApp("org.mail", "Mail", 700L, false);
        app(1, "org.notes", "Notes", 0);
        app(2, "org.camera", "Camera", 1);
        app(3, "org.browser", "Browser", 2);
        // Row 4 has no component, which makes it the folder. Members point to it with parent_id 4.
        addRow(launcher, "apps", "_id", 4, "title", "Tools", "top_number", 65535, "page_number", 0,
                "cell_number", 3, "parent_id", -1);
        app(5, "org.maps", "Maps", 4);
        app(6, "org.clock", "Clock", 5);
        // org.gone is never installed, and row 8 repeats the Notes component, so Sort deletes both
        // rows.
        app(7, "org.gone", "Gone", 6);
        app(8, "org.notes", "Notes again", 7);
        member(9, "org.zip", "Zip", 0);
        member(10, "org.alarm", "Alarm", 1);
        member(11, "org.mail", "Mail", 2);
    }

    void app(int id, String packageName, String title, int cell) {
        addRow(launcher, "apps", "_id", id, "componentname", packageName + "/.Main", "title", title,
                "top_number", 65535, "page_number", 0, "cell_number", cell, "parent_id", -1);
    }

    void member(int id, String packageName, String title, int cell) {
        // All members have parent_id 4, so members() lists exactly them.
        addRow(launcher, "apps", "_id", id, "componentname", packageName + "/.Main", "title", title,
                "top_number", 65535, "page_number", 0, "cell_number", cell, "parent_id", 4);
    }

    /** Installs the drawer and starts the lite activity until its settings and license check are done. */
    void startDrawer() throws Exception {
        installDrawer();
        launch(net.melnevik.appzorter.lite.MainActivity.class);
    }

    /** Starts the activity and runs it until its settings are built and its license check is done. */
    void launch(Class<? extends MainActivity> activityClass) throws InterruptedException {
        activity = Start.launch(activityClass);
        // Start.launch returns once the settings or a dialog are up, but the license task may
        // still be running.
        idleUntil(() -> activity.licenseTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The drawer's top level as "page:cell title", in page and cell order. */
    String drawer() {
        return rows("parent_id=-1", "page_number, cell_number");
    }

    /** The folder's members as "cell title", in cell order. */
    String members() {
        return rows("parent_id<>-1", "cell_number");
    }

    private String rows(String selection, String order) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = launcher.query(Uri.parse("content://x/apps"), null, selection, null, order)) {
            while (c.moveToNext()) {
                String cell = c.getString(c.getColumnIndex("cell_number"));
                // Members are printed without their page, so "0 Zip" means cell 0.
                rows.add((selection.contains("<>") ? "" : c.getString(c.getColumnIndex("page_number")) + ":")
                        + cell + " " + c.getString(c.getColumnIndex("title")));
            }
        }
        return String.join(", ", rows);
    }

    /** Clicks a main button and runs the app until the arrangement task is done. */
    void press(int buttonId) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        // The click must have started arrangeTask; otherwise the lambda throws
        // NullPointerException.
        idleUntil(() -> activity.arrangeTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Clicks a settings entry the way the settings list does, through its click listener. */
    boolean clickEntry(String key) {
        Preference preference = activity.findPreference(key);
        // Calls the entry's listener directly and returns its result. An entry without a listener
        // throws NullPointerException.
        return preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** The system's activity manager, as Robolectric's shadow. */
    static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
    }

    /** Makes the package's process one of the running ones. */
    static void runs(String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = packageName;
        // Replaces the whole process list, so only this package is running.
        activityManager().setProcesses(Collections.singletonList(process));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickButton(int which) {
        dialog().getButton(which).performClick();
        // Runs the work that the click posted before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // A dialog without a message gives the string "null".
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String text(int id) {
        return ((Context) RuntimeEnvironment.getApplication()).getString(id);
    }
}
