/*
 * Checks the reset behind the recover entry, through its warning and result dialogs. reset() walks
 * the whole confirmed flow. The tests run it right after start or after a Sort, and one cancels at
 * the warning instead.
 */
package net.melnevik.appzorter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.os.AsyncTask;

import java.lang.reflect.Field;

import net.melnevik.appzorter.lite.Start;

import org.junit.Test;

/** Reset (the recover entry, dialog 1, mode 3) clears the launcher's table at any time. */
public class ResetTest extends LauncherCase {

    /**
     * Clicks recover, confirms the warning, waits for the arrangement task, then checks and
     * dismisses the result dialog.
     */
    private void reset() throws InterruptedException {
        assertTrue(clickEntry("recover"));
        assertEquals(text(StringIds.warning_recover), message(dialog()));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        Start.idleUntil(() -> activity.arrangeTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(text(StringIds.result_message), message(dialog()));
        clickButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void resetClearsTheTableAfterStart() throws Exception {
        startDrawer();
        reset();
        // Both the top level and the folder members are empty.
        assertEquals("", drawer() + members());
    }

    @Test
    public void resetAfterSortClearsTheTableAndSortWorksAfterIt() throws Exception {
        startDrawer();
        press(IdResources.buttonSort);
        clickButton(AlertDialog.BUTTON_POSITIVE);
        reset();
        assertEquals("", drawer() + members());
        // the next Sort must not query through the client that the reset released
        Field field = LauncherLayout.class.getDeclaredField("client");
        field.setAccessible(true);
        ContentProviderClient client = (ContentProviderClient) field.get(activity.arranger);
        // Passes when no client is held, or when the one held is still open.
        assertTrue(client == null || !shadowOf(client).isReleased());

        // New rows in cells 3 and 7 after the reset; Sort by title renumbers them to cells 0 and
        // 1.
        app(20, "org.maps", "Maps", 3);
        app(21, "org.clock", "Clock", 7);
        press(IdResources.buttonSort);
        assertEquals(text(StringIds.result_message), message(dialog()));
        assertEquals("0:0 Clock, 0:1 Maps", drawer());
    }

    @Test
    public void cancelLeavesTheTable() throws Exception {
        startDrawer();
        // Snapshot of the whole table, top level first and then members.
        String before = drawer() + members();
        clickEntry("recover");
        // Negative on the warning cancels without running the reset.
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, drawer() + members());
    }
}
