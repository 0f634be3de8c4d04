/*
 * Extends the shared main activity for the lite build. It inflates an ad area into a stub, adds a
 * donate preference, and overrides the base item loading and license check with empty bodies. The
 * activity registers itself as the ad view's listener. The one-argument a swaps the loading view
 * for the ad. The two-argument a hides the ad and shows an alternate view whose button, like the
 * donate preference, opens the full version.
 */
package net.melnevik.appzorter.lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.ads.AdView;
import com.google.ads.a_2;
import com.google.ads.c;
import com.google.ads.e;

public class MainActivity extends net.melnevik.appzorter.lib.MainActivity implements c {
    private static final String TAG = MainActivity.class.getName();
    private View altAdView, loadAdView;
    private ViewGroup container;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewStub quickbar = (ViewStub)findViewById(R.id.main_stub);
        // The layout has to be set before inflate. After inflating, the stub leaves the view
        // hierarchy, so this can run only once per view tree.
        quickbar.setLayoutResource(R.layout.ads);
        container = (ViewGroup)quickbar.inflate();

        adView = (AdView) container.findViewById(R.id.ad_view);
        adView.setAdListener(this);

        altAdView = container.findViewById(R.id.alt_ad_view);
        loadAdView = container.findViewById(R.id.load_ad_view);
    }

    @Override
    protected void initialize() {
        Preference buyPref = new Preference(MainActivity.this);
        buyPref.setTitle("Donate");
        buyPref.setSummary("Remove ads and support future development");
        buyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openFullVersion();
                return true;
            }
        });
        // Relies on a preference category keyed "other"; if none exists, this is null and
        // addPreference throws.
        PreferenceCategory other = (PreferenceCategory)findPreference("other");
        other.addPreference(buyPref);
    }

    /**
     * Opens the store page of the full version, the package that lite sits under.
     */
    private void openFullVersion() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://market.android.com/details?id=net.melnevik.appzorter")));
    }

    @Override
    protected void loadItems() {
        
    }

    @Override
    protected void checkLicense() {
    }

    @Override
    public void a(a_2 ad) {
        // These views are looked up in onCreate, so this callback assumes onCreate has already
        // run.
        loadAdView.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(a_2 ad, e error) {
        // Ad failed to load: show the donate view instead
        adView.setVisibility(View.GONE);
        altAdView.setVisibility(View.VISIBLE);

        View donateBtn = container.findViewById(R.id.button_donate);
        // If the ad fails again later, setting the listener replaces the earlier one instead of
        // adding a second.
        donateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openFullVersion();
            }
        });
    }

    @Override
    public void b(a_2 ad) {

    }

    @Override
    public void c(a_2 ad) {

    }

    @Override
    public void d(a_2 ad) {

    }
}
