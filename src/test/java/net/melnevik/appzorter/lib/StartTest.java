/*
 * Robolectric tests that start MainActivity against a launcher table of a given layout and check
 * which preference entries the settings screen contains. The start helper passes the table and
 * columns to installLauncher, keeps the result in launcher, registers LAUNCHER as home and
 * launches, while startDrawer sets up the full layout. An apps table drops folders,
 * folder_contents and restart, and also removes any stored group_folders and no_restart values. A
 * menuitems table drops customize and restart and disables the arrange button.
 */
package net.melnevik.appzorter.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import net.melnevik.appzorter.lite.Start;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start: launcher and schema detection, the settings screen and the entries the schema lacks. */
public class StartTest extends LauncherCase {

    /**
     * Installation and home registration come before the launch, because detection runs when the
     * activity starts.
     */
    private void start(String table, String... columns) throws Exception {
        launcher = Start.installLauncher(LAUNCHER, table, columns);
        Start.installHome(LAUNCHER);
        launch(net.melnevik.appzorter.lite.MainActivity.class);
    }

    @Test
    public void startShowsTheSettingsScreen() throws Exception {
        startDrawer();
        assertFalse(activity.state.progressDialog.isShowing());
        // no dialog came after the init dialog
        assertSame(activity.state.progressDialog, dialog());
        for (String key : new String[] {"sort_type", "group_apps_order", "folders", "folder_contents", "restart",
                "customize", "recover", "share", "feedback"}) {
            assertNotNull(key, activity.findPreference(key));
        }
        PreferenceGroup other = (PreferenceGroup) activity.findPreference("other");
        assertTrue(other.getPreference(other.getPreferenceCount() - 1).getTitle().equals("Donate"));
        assertTrue(activity.findViewById(IdResources.buttonArrange).isEnabled());
    }

    @Test
    public void appsTableHasNoFolderOrRestartEntries() throws Exception {
        // commit writes synchronously, so both values are in place before the start reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("group_folders", true).putBoolean("no_restart", true).commit();
        start("apps", "_id", "componentname", "top_number", "page_number", "cell_number");
        assertNull(activity.findPreference("folders"));
        assertNull(activity.findPreference("folder_contents"));
        assertNull(activity.findPreference("restart"));
        assertNotNull(activity.findPreference("customize"));
        // settings of the missing entries are dropped
        assertFalse(activity.prefs.contains("group_folders") || activity.prefs.contains("no_restart"));
    }

    @Test
    public void menuitemsTableHasNoCustomizeEntryAndNoArrange() throws Exception {
        start("menuitems", "_id", "title", "component_name", "menu_index", "last_accessed_time", "parent_id",
                "parent_position", "access_count");
        assertNotNull(activity.findPreference("folders"));
        assertNull(activity.findPreference("customize"));
        assertNull(activity.findPreference("restart"));
        assertFalse(activity.findViewById(IdResources.buttonArrange).isEnabled());
    }
}
