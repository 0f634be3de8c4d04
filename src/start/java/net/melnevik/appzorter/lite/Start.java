/*
 * Runs the real MainActivity once inside Robolectric's Android environment and reports what it
 * shows. The single test method builds the host with the static helpers: the launcher package with
 * its content provider and table, the HOME activity, and three launcher apps. It then inserts
 * drawer rows straight into the provider and launches the activity. Last, it prints the title, the
 * preference tree, the visible buttons and any open dialog, and writes a PNG of the window. The
 * helpers are public and static because LauncherCase builds its host from them, and idleUntil is
 * the shared way to wait for work the app runs on other threads.
 */
package net.melnevik.appzorter.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import net.melnevik.appzorter.lib.LauncherLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stub.launcher.LauncherProvider;

/**
 * The start, not a test: plays the host's part under Robolectric (the stand-in launcher installed
 * as the default home with its provider, and a few apps), starts the real MainActivity, prints
 * what the screen shows and saves a picture of the window to target/screen.png.
 * Run it with: mvn -q process-test-classes exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Column set of the launcher's "apps" table with folders (one of LauncherLayout's). */
    public static final String[] FOLDER_COLUMNS = {"_id", "componentname", "top_number", "page_number",
            "cell_number", "title", "parent_id"};

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The launcher goes in first: its package must be one LauncherLayout holds a Uri for, and
        // the rows below are inserted into the provider returned here.
        LauncherProvider launcher = installLauncher("com.android.launcher", "apps", FOLDER_COLUMNS);
        installHome("com.android.launcher");
        // Distinct install times, with Camera the oldest and flagged as system, make an order by
        // title differ from an order by date.
        installApp("org.example.notes", "Notes", 3000L, false);
        installApp("org.example.camera", "Camera", 1000L, true);
        installApp("org.example.browser", "Browser", 2000L, false);
        // Three top-level rows (parent_id -1) on page 0, in cells 0 to 2 as Notes, Camera,
        // Browser; each componentname is the package plus "/.Main", the activity that installApp
        // registered.
        addRow(launcher, "apps", "_id", 1, "componentname", "org.example.notes/.Main", "top_number", 65535,
                "page_number", 0, "cell_number", 0, "parent_id", -1);
        addRow(launcher, "apps", "_id", 2, "componentname", "org.example.camera/.Main", "top_number", 65535,
                "page_number", 0, "cell_number", 1, "parent_id", -1);
        addRow(launcher, "apps", "_id", 3, "componentname", "org.example.browser/.Main", "top_number", 65535,
                "page_number", 0, "cell_number", 2, "parent_id", -1);

        // Returns once the settings screen is built or the latest dialog is no longer a progress
        // dialog.
        MainActivity activity = launch(MainActivity.class);

        System.out.println("Title: " + activity.getTitle());
        PreferenceGroup screen = activity.getPreferenceScreen();
        // The screen is null when a dialog came up instead of the settings, and the loop then
        // prints nothing.
        for (int i = 0; screen != null && i < screen.getPreferenceCount(); i++) print(screen.getPreference(i), "  ");
        // Hidden buttons are skipped; a button that is shown but disabled is printed with a
        // marker.
        for (int id : new int[] {R.id.buttonSort, R.id.buttonArrange, R.id.button_donate}) {
            Button button = activity.findViewById(id);
            if (button.isShown()) System.out.println("Button: " + button.getText() + (button.isEnabled() ? "" : " (disabled)"));
        }
        // The latest AlertDialog may already be dismissed, so only one that is still showing is
        // printed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap rejects a zero width
        // or height; under NATIVE graphics mode the draw yields real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target is missing there; try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /** Starts the activity and runs it until its init task has shown the settings or a dialog. */
    public static <T extends Activity> T launch(Class<T> activityClass) throws InterruptedException {
        // setup() takes the activity through create, start, resume and making it visible, so its
        // window exists on return.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        // The cast assumes a PreferenceActivity. The second test also passes when no dialog exists
        // at all, since null is no instance of ProgressDialog, so an activity that never shows a
        // dialog returns after the first idle.
        idleUntil(() -> ((PreferenceActivity) activity).getPreferenceScreen() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return activity;
    }

    /**
     * Prints one preference per line, adds the summary after " - " only when there is one, and
     * recurses into groups with two more spaces for each level.
     */
    private static void print(Preference preference, String indent) {
        System.out.println(indent + preference.getTitle() + (preference.getSummary() == null ? "" : " - " + preference.getSummary()));
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) print(group.getPreference(i), indent + "  ");
        }
    }

    /**
     * Installs a supported launcher: its package, with the provider under the authority that
     * LauncherLayout knows it by, and its table with the given columns. Returns the provider.
     */
    public static LauncherProvider installLauncher(String packageName, String table, String... columns) {
        // Because the authority comes from LauncherLayout's Uri for this package, the app's
        // queries reach the provider registered below.
        String authority = LauncherLayout.launcherUris.get(packageName).getAuthority();
        PackageInfo info = packageInfo(packageName);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = packageName;
        provider.name = LauncherProvider.class.getName();
        provider.applicationInfo = info.applicationInfo;
        // Listing the provider in the package lets the package manager resolve the authority to
        // this package.
        info.providers = new ProviderInfo[] {provider};
        packageManager().installPackage(info);
        // Robolectric creates the provider and registers it under the authority; the instance it
        // returns is the one the rows are added to.
        LauncherProvider launcher = Robolectric.setupContentProvider(LauncherProvider.class, authority);
        launcher.createTable(table, columns);
        return launcher;
    }

    /** Makes the package's activity answer the HOME intent, as the home app of the phone. */
    public static void installHome(String packageName) {
        // The home activity is the package name plus ".Home"; addActivityIfNotPresent leaves an
        // existing entry as it is.
        ComponentName home = new ComponentName(packageName, packageName + ".Home");
        packageManager().addActivityIfNotPresent(home);
        // filter() also adds CATEGORY_DEFAULT, which activity resolution for implicit intents
        // expects in a filter.
        packageManager().addIntentFilterForActivity(home, filter(Intent.CATEGORY_HOME));
    }

    /** Installs an app with a launcher activity, its label, install time and system flag. */
    public static void installApp(String packageName, String label, long installTime, boolean system) throws Exception {
        PackageInfo info = packageInfo(packageName);
        // Both times are equal, so the app looks installed and never updated.
        info.firstInstallTime = installTime;
        info.lastUpdateTime = installTime;
        // The flags are set outright: either FLAG_SYSTEM alone or none.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packageManager().installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The label goes on the ActivityInfo that addActivityIfNotPresent returns, so loading this
        // activity's label yields the given text.
        packageManager().addActivityIfNotPresent(main).nonLocalizedLabel = label;
        packageManager().addIntentFilterForActivity(main, filter(Intent.CATEGORY_LAUNCHER));
    }

    /** Adds a row to the launcher's table from column names and values. */
    public static void addRow(LauncherProvider launcher, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at i + 1, and names must be Strings. A value that is not an Integer is cast to String,
        // so a Long throws ClassCastException, while null is stored as a null String.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) values.put((String) columnsAndValues[i], (Integer) value);
            else values.put((String) columnsAndValues[i], (String) value);
        }
        // The insert goes to the provider object itself rather than through a ContentResolver, so
        // the authority in this URI is never used to find it.
        launcher.insert(Uri.parse("content://x/" + table), values);
    }

    /** Runs the main looper, while the app's tasks work on their threads, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, so about ten seconds plus the idle time,
        // before giving up.
        for (int i = 0; i < 1000; i++) {
            // idle() runs what is queued on the main looper; work that finishes on other threads
            // posts its results there, so the queue is drained again each round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The sleep gives background threads time to finish and post before the next idle.
            Thread.sleep(10);
        }
        // The AssertionError fails the enclosing test, and through main the whole run.
        throw new AssertionError("timed out");
    }

    /**
     * A minimal PackageInfo whose ApplicationInfo carries the package as both package and process
     * name, plus an APK path under /data/app.
     */
    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        return info;
    }

    /**
     * A MAIN filter with the given category plus DEFAULT.
     */
    private static IntentFilter filter(String category) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /**
     * Each call returns the shadow of the current application's package manager, so all helpers
     * install into the same one during a test.
     */
    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }
}
