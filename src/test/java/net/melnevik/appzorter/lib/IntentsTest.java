/*
 * Checks the intents the activity starts for the share and feedback entries and for the buttons of
 * the load error dialog. Each test takes the next started activity from Robolectric's record of
 * started intents. The error tests first call failLoad, which drops the launcher table after start
 * so that the next Sort fails to load.
 */
package net.melnevik.appzorter.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** Share, Feedback and the error dialog's Report and Reset start what they should. */
public class IntentsTest extends LauncherCase {
    /**
     * The package name expected in the share text and in the mail subjects.
     */
    static final String PACKAGE = "net.melnevik.appzorter.lite";

    /**
     * Returns and removes the oldest started intent not yet read, so each call sees the next one.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sort with the launcher's table gone after start: loading the layout fails. */
    private void failLoad() throws Exception {
        startDrawer();
        // The table is dropped only after startDrawer, so start succeeds and the failure shows up
        // on the Sort.
        launcher.dropTable("apps");
        press(IdResources.buttonSort);
        assertEquals(text(StringIds.error_load), message(dialog()));
    }

    @Test
    public void shareOffersAChooserForTheText() throws Exception {
        startDrawer();
        clickEntry("share");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).length() > 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + PACKAGE));
    }

    @Test
    public void feedbackMailsTheSupportAddressWithTheVersion() throws Exception {
        startDrawer();
        clickEntry("feedback");
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@appsupport.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the tag, then the package and the version name.
        assertEquals("[FEEDBACK] " + PACKAGE + " v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void loadErrorReportMailsTheStackTraceAndFinishes() throws Exception {
        failLoad();
        clickButton(AlertDialog.BUTTON_POSITIVE);
        Intent mail = started();
        assertEquals("[ERROR] " + PACKAGE + " v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with a FINGERPRINT line and includes the exception trace down to the "no
        // such table" cause.
        assertTrue(text, text.startsWith("FINGERPRINT:") && text.contains("NetworkException")
                && text.contains("no such table"));
        // Sending the report also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorResetLeadsToTheResetWarning() throws Exception {
        failLoad();
        // The error dialog shows a neutral Reset button, and pressing it brings up the same
        // warning as the recover entry.
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        clickButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(text(StringIds.warning_recover), message(dialog()));
    }
}
