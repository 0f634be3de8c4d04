/*
 * Robolectric tests that launch MainActivity with different sets of launchers installed, then
 * check which package ends up in activity.state.packageName or which dialog is on screen. With two
 * launchers installed and the package manager's activity chooser turned on, the launch shows a
 * "Conflict" dialog, and selectLauncher then opens the "Select launcher" list. Cancelling that
 * list leads to "Unresolved conflict": its positive button shows the same list again and its
 * negative button finishes the activity. The last test pauses the AsyncTask executor, so the init
 * progress dialog can be cancelled while the task is still pending.
 */
package net.melnevik.appzorter.lib;

import static net.melnevik.appzorter.lite.Start.idleUntil;
import static net.melnevik.appzorter.lite.Start.installHome;
import static net.melnevik.appzorter.lite.Start.installLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import java.util.Arrays;

import net.melnevik.appzorter.lite.Start;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launcher detection: no supported launcher, several of them, and leaving during the start. */
public class ResolveTest extends LauncherCase {
    static final String APPS_LAUNCHER = "com.sec.android.app.twlauncher";
    static final String MENU_LAUNCHER = "com.sec.android.app.launcher";

    /**
     * The two launchers use different tables, apps and menuitems, and both are registered as home,
     * which gives a conflict to resolve.
     */
    private void installTwoLaunchers() {
        installLauncher(APPS_LAUNCHER, "apps", "_id", "componentname", "top_number", "page_number", "cell_number");
        installLauncher(MENU_LAUNCHER, "menuitems", "_id", "title", "component_name", "menu_index",
                "last_accessed_time", "parent_id", "parent_position", "access_count");
        installHome(APPS_LAUNCHER);
        installHome(MENU_LAUNCHER);
        // no default home: the system answers the home query with its chooser
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowActivityChooser(true);
    }

    /**
     * String.valueOf turns a null title into "null", so the equals calls inside the idleUntil
     * lambdas cannot throw while no dialog is up yet.
     */
    private static String title() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Opens the launcher list from the Conflict dialog once the init task waits for the choice. */
    private void selectLauncher() throws InterruptedException {
        activity = Start.launch(net.melnevik.appzorter.lite.MainActivity.class);
        assertEquals("Conflict", title());
        // The positive button is pressed only after some thread is parked in WAITING with
        // resolveLauncher on its stack, so the click cannot race the background task before it
        // waits for the choice.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.WAITING
                && Arrays.toString(t.getStackTrace()).contains("resolveLauncher")));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Select launcher", title());
    }

    @Test
    public void noSupportedLauncherShowsTheErrorAndExits() throws Exception {
        // Only a home package other than the two constants is installed, with no launcher table.
        installHome("org.example.home");
        activity = Start.launch(net.melnevik.appzorter.lite.MainActivity.class);
        assertEquals(text(StringIds.error_no_touchwiz), message(dialog()));
        // The positive button is hidden, so exiting is the only way out of the error.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOneInstalledSupportedLauncherIsUsed() throws Exception {
        installHome("org.example.home");
        // One launcher is installed next to a plain home, so no Conflict step comes before the
        // settings screen.
        installLauncher(MENU_LAUNCHER, "menu_item", "_id", "parent_id", "page_number", "cell_number",
                "component_name", "title");
        activity = Start.launch(net.melnevik.appzorter.lite.MainActivity.class);
        assertEquals(MENU_LAUNCHER, activity.state.packageName);
        assertTrue(activity.getPreferenceScreen() != null);
    }

    @Test
    public void conflictUsesTheChosenLauncher() throws Exception {
        installTwoLaunchers();
        selectLauncher();
        CharSequence[] items = shadowOf(dialog()).getItems();
        // If no item text equals MENU_LAUNCHER, indexOf yields -1 and no valid item is clicked.
        shadowOf(dialog()).clickOnItem(Arrays.asList(items).indexOf(MENU_LAUNCHER));
        // The choice is handled asynchronously, so the test waits for the preference screen before
        // asserting.
        idleUntil(() -> activity.getPreferenceScreen() != null);
        assertEquals(MENU_LAUNCHER, activity.state.packageName);
        // the menuitems table of the chosen launcher has no custom page size
        assertNull(activity.findPreference("customize"));
    }

    @Test
    public void cancelledChoiceAsksAgainAndExitFinishesQuietly() throws Exception {
        installTwoLaunchers();
        selectLauncher();
        AlertDialog list = dialog();
        list.cancel();
        idleUntil(() -> title().equals("Unresolved conflict"));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        // The same dialog instance is shown again; no new list is built.
        assertTrue(dialog() == list && list.isShowing());

        list.cancel();
        idleUntil(() -> title().equals("Unresolved conflict"));
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        // Exiting is also asynchronous, so the test polls until the activity is finishing.
        idleUntil(() -> activity.isFinishing());
        // The title is unchanged after exit, so no further dialog appeared on the way out.
        assertEquals("Unresolved conflict", title());
    }

    @Test
    public void theOneRunningLauncherIsUsed() throws Exception {
        installTwoLaunchers();
        // With APPS_LAUNCHER passed to runs, the launch selects it with no selection step in the
        // test.
        runs(APPS_LAUNCHER);
        activity = Start.launch(net.melnevik.appzorter.lite.MainActivity.class);
        assertEquals(APPS_LAUNCHER, activity.state.packageName);
        assertNull(activity.findPreference("folders"));
    }

    @Test
    public void backingOutOfTheInitDialogAsksToExitOrWait() throws Exception {
        installDrawer();
        // the init task stays queued, so it is still running while the dialogs are answered
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // The activity is built with Robolectric directly instead of Start.launch, and the paused
        // executor keeps the init task from running.
        activity = Robolectric.buildActivity(net.melnevik.appzorter.lite.MainActivity.class).setup().get();
        activity.state.progressDialog.cancel();
        idleUntil(() -> title().equals("Exit"));
        // The positive answer returns to waiting: the progress dialog shows again and the activity
        // keeps running.
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.state.progressDialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.state.progressDialog.cancel();
        // The first Exit dialog still has the title "Exit" after it was answered, so the isShowing
        // check waits for the second one.
        idleUntil(() -> title().equals("Exit") && dialog().isShowing());
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
