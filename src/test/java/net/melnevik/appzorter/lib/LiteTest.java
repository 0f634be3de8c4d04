/*
 * Checks the lite build's ad area and the license failure dialog. The first two tests start the
 * lite activity through LauncherCase. The third launches LicensedActivity, a MainActivity whose
 * license check always throws. It then checks that both dialog buttons finish the activity, and
 * that the positive one first opens the store page for the app's package.
 */
package net.melnevik.appzorter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;

import com.google.ads.AdView;

import net.melnevik.appzorter.lib.errors.AuthException;

import org.junit.Test;

/** The lite ad bar with its donate fallback, and the library's license failure dialog. */
public class LiteTest extends LauncherCase {
    /**
     * Each expected store URI is this prefix plus a package name.
     */
    static final String STORE = "https://market.android.com/details?id=";

    /** A licensed build whose license check fails. */
    public static class LicensedActivity extends MainActivity {
        @Override
        protected void loadItems() {
        }

        @Override
        protected void initialize() {
        }

        /**
         * Always throws AuthException, which brings up the failure dialog.
         */
        @Override
        protected void checkLicense() throws AuthException {
            throw new AuthException();
        }
    }

    /**
     * Takes the next started intent and checks that it is a VIEW of the store page for the
     * package.
     */
    private void assertOpensStore(String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE + packageName, intent.getDataString());
    }

    @Test
    public void noAdShowsTheDonateViewWhoseButtonAndEntryOpenTheFullVersion() throws Exception {
        startDrawer();
        // With no ad loaded, the ad view stays hidden and the alternative view with the donate
        // button is shown.
        assertEquals(View.GONE, activity.findViewById(IdResources.ad_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.alt_ad_view).getVisibility());
        activity.findViewById(IdResources.button_donate).performClick();
        // The donate target is the lite package name without ".lite".
        assertOpensStore("net.melnevik.appzorter");

        PreferenceGroup other = (PreferenceGroup) activity.findPreference("other");
        // The donate entry is the last one in the "other" group; its listener returns true for a
        // handled click.
        Preference donate = other.getPreference(other.getPreferenceCount() - 1);
        assertTrue(donate.getOnPreferenceClickListener().onPreferenceClick(donate));
        assertOpensStore("net.melnevik.appzorter");
    }

    @Test
    public void aLoadedAdShowsTheAdView() throws Exception {
        startDrawer();
        AdView ad = activity.findViewById(IdResources.ad_view);
        ((net.melnevik.appzorter.lite.MainActivity) activity).a(ad);
        assertEquals(View.GONE, activity.findViewById(IdResources.load_ad_view).getVisibility());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void licenseFailureOffersPurchaseOrExit() throws Exception {
        installDrawer();
        launch(LicensedActivity.class);
        // launch waits for licenseTask to finish, and by then the failure dialog is up.
        assertEquals("License Error", String.valueOf(shadowOf(dialog()).getTitle()));
        // Positive is the purchase button: it opens the store page for this app, then finishes.
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertOpensStore(activity.getPackageName());
        assertTrue(activity.isFinishing());

        // A second launch builds a new activity and dialog for the negative button.
        launch(LicensedActivity.class);
        clickButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
