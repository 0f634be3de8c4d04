/*
 * Checks, through MainActivity, that Sort and Arrange rewrite the launcher table as the
 * preferences direct. Each test starts from LauncherCase's drawer, changes preferences with set,
 * presses a button and compares the rows read back by drawer() or members(). The last test calls
 * loadSettings directly and checks the bits of sortFlags. Preferences persist across presses
 * within a test, so later steps build on earlier ones.
 */
package net.melnevik.appzorter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;

/** Sort (mode 0) and Arrange (mode 1) through the activity, and the rules they rest on. */
public class ArrangeTest extends LauncherCase {

    /**
     * Booleans are stored as booleans and any other value is cast to String; commit writes
     * synchronously, so the value is stored before the next press.
     */
    private void set(String key, Object value) {
        if (value instanceof Boolean) activity.prefs.edit().putBoolean(key, (Boolean) value).commit();
        else activity.prefs.edit().putString(key, (String) value).commit();
    }

    @Test
    public void sortByTitleDeletesStaleRowsAndSortsAgainByDate() throws Exception {
        startDrawer();
        press(IdResources.buttonSort);
        // The row for the uninstalled org.gone and the second Notes row are gone, and the Tools
        // folder sorts by its title among the apps.
        assertEquals("0:0 Browser, 0:1 Camera, 0:2 Clock, 0:3 Maps, 0:4 Notes, 0:5 Tools", drawer());
        assertEquals(text(StringIds.result_message), message(dialog()));
        // Dismisses the result dialog before the next press.
        clickButton(AlertDialog.BUTTON_POSITIVE);

        set("sort_type", "date");
        press(IdResources.buttonSort);
        // folders and system apps carry no install time, so they come first
        assertEquals("0:0 Tools, 0:1 Camera, 0:2 Clock, 0:3 Browser, 0:4 Maps, 0:5 Notes", drawer());
        // Member order stays as inserted, since sort_members is off.
        assertEquals("0 Zip, 1 Alarm, 2 Mail", members());
    }

    @Test
    public void groupsSystemAppsFirstOnTheirOwnPageOrLast() throws Exception {
        startDrawer();
        set("group_apps", true);
        set("group_apps_separate", true);
        press(IdResources.buttonSort);
        // The two system apps, Camera and Clock, fill page 0 alone; all others, Tools included,
        // follow on page 1 by title.
        assertEquals("0:0 Camera, 0:1 Clock, 1:0 Browser, 1:1 Maps, 1:2 Notes, 1:3 Tools", drawer());

        set("group_apps_order", "user,system");
        set("group_apps_separate", false);
        press(IdResources.buttonSort);
        // With the order reversed and no page break, the user apps take cells 0 to 3 and the
        // system apps follow on the same page.
        assertEquals("0:0 Browser, 0:1 Maps, 0:2 Notes, 0:3 Tools, 0:4 Camera, 0:5 Clock", drawer());
    }

    @Test
    public void groupsFoldersFirstOrLastOnTheirOwnPage() throws Exception {
        startDrawer();
        set("group_folders", true);
        set("group_folders_separate", true);
        press(IdResources.buttonSort);
        // The only folder, Tools, sits alone on page 0.
        assertEquals("0:0 Tools, 1:0 Browser, 1:1 Camera, 1:2 Clock, 1:3 Maps, 1:4 Notes", drawer());

        set("group_folders_order", "apps,folders");
        press(IdResources.buttonSort);
        // group_folders_separate is still on from above, so Tools moves to its own page after the
        // apps.
        assertEquals("0:0 Browser, 0:1 Camera, 0:2 Clock, 0:3 Maps, 0:4 Notes, 1:0 Tools", drawer());
    }

    @Test
    public void sortsAndReversesFolderMembers() throws Exception {
        startDrawer();
        set("sort_members", true);
        press(IdResources.buttonSort);
        assertEquals("0 Alarm, 1 Mail, 2 Zip", members());

        set("reverse_members", true);
        press(IdResources.buttonSort);
        // sort_members is still on, and reverse_members flips the sorted order.
        assertEquals("0 Zip, 1 Mail, 2 Alarm", members());
    }

    @Test
    public void customPageSizeBreaksPagesForSortAndArrange() throws Exception {
        startDrawer();
        set("override_page_size", true);
        set("custom_page_size", "4");
        // Arrange keeps the present order, with stale rows dropped as in Sort, and only breaks it
        // into pages.
        press(IdResources.buttonArrange);
        // the present order, rewritten into pages of four
        assertEquals("0:0 Notes, 0:1 Camera, 0:2 Browser, 0:3 Tools, 1:0 Maps, 1:1 Clock", drawer());

        press(IdResources.buttonSort);
        // By title with four per page: four on page 0 and the remaining two on page 1.
        assertEquals("0:0 Browser, 0:1 Camera, 0:2 Clock, 0:3 Maps, 1:0 Notes, 1:1 Tools", drawer());

        // an emptied size, or turning the custom size off, goes back to the default page size
        set("custom_page_size", "");
        press(IdResources.buttonSort);
        assertEquals("0:0 Browser, 0:1 Camera, 0:2 Clock, 0:3 Maps, 0:4 Notes, 0:5 Tools", drawer());
        set("custom_page_size", "4");
        // Restores the custom size, so the next check shows that turning override_page_size off is
        // enough on its own.
        press(IdResources.buttonSort);
        set("override_page_size", false);
        press(IdResources.buttonSort);
        assertEquals("0:0 Browser, 0:1 Camera, 0:2 Clock, 0:3 Maps, 0:4 Notes, 0:5 Tools", drawer());
    }

    @Test
    public void restartFailedOffersManualRestart() throws Exception {
        startDrawer();
        // The launcher's process is listed as running, so the press tries to restart it.
        runs(LAUNCHER);
        press(IdResources.buttonSort);
        // The app asked the activity manager to kill the launcher's background processes; the
        // process list still names the launcher, and the dialog reports that the restart failed.
        assertEquals(LAUNCHER, activityManager().getBackgroundPackage());
        assertEquals(text(StringIds.restart_failed_message), message(dialog()));

        // The neutral button opens the system's app details screen for the launcher.
        clickButton(AlertDialog.BUTTON_NEUTRAL);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + LAUNCHER, details.getDataString());
    }

    @Test
    public void noRestartSkipsTheRestart() throws Exception {
        startDrawer();
        runs(LAUNCHER);
        set("no_restart", true);
        press(IdResources.buttonSort);
        // No kill request was made, and the usual result dialog is shown.
        assertNull(activityManager().getBackgroundPackage());
        assertEquals(text(StringIds.result_message), message(dialog()));
    }

    @Test
    public void loadSettingsBuildsFlagsFromScratch() throws Exception {
        startDrawer();
        activity.loadSettings();
        assertEquals(0x10, activity.sortFlags);

        set("sort_type", "date");
        set("group_apps_order", "user,system");
        set("group_apps_separate", true);
        // The result must be exactly 0x20, with 0x10 gone.
        activity.loadSettings();
        // app grouping is off, so its order and page break leave no bit
        assertEquals(0x20, activity.sortFlags);

        set("sort_type", "size");
        set("group_apps", true);
        set("group_folders", true);
        set("group_folders_separate", true);
        set("sort_members", true);
        set("reverse_members", true);
        activity.loadSettings();
        // group_apps_order is still "user,system" and group_apps_separate still on, so with every
        // option on the flags are these eight bits.
        assertEquals(0x1 | 0x4 | 0x8 | 0x40 | 0x80 | 0x200 | 0x400 | 0x800, activity.sortFlags);

        set("group_apps_order", "any");
        set("group_folders_order", "apps,folders");
        activity.loadSettings();
        // Bits 0x4 and 0x80 were set by the previous load and must now be clear, which only
        // happens if loadSettings starts from zero; 0x100 must now be set.
        assertTrue((activity.sortFlags & (0x2 | 0x4 | 0x80)) == 0 && (activity.sortFlags & 0x100) == 0x100);
    }
}
