/*
 * Robolectric tests of what the main screen does at start. They check the category list after the
 * automatic sync, how the banner is filled or hidden when offline, where the in-house banner
 * leads, and how showing an interstitial records the next allowed time in preferences.
 */
package com.welvotor.english.pronunciation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;
import com.welvotor.english.pronunciation.views.AdsBinanceView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubservers.StubServers;

import static com.welvotor.english.pronunciation.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class, before any MainActivity is built.
        StubServers.start();
    }

    static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, from which the title is read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.catTitle)).getText().toString();
    }

    @Test
    public void startListsTheGroupsUnderFavoriteWordsAndFillsTheBanner() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View ad = banner.getChildAt(0);
        // Either kind of ad is accepted, because which kind gets loaded varies; the test at 558
        // reloads until it gets the in-house one.
        assertTrue(ad instanceof AdView || ad instanceof AdsBinanceView);

        // the bundled group, then the one the automatic sync brings, ordered by title_vi
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = activity.findViewById(R.id.listCats);
        // Three rows, with "Favorite Words" pinned first ahead of the ordered groups.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Favorite Words", row(list, 0));
        assertEquals("Vowel sounds", row(list, 1));
        assertEquals("Consonant sounds", row(list, 2));
    }

    @Test
    public void theInHouseBannerOpensItsPage() {
        App app = (App) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = activity.findViewById(R.id.adView);
        // Each round clears the banner first, so child 0 is always the view just loaded.
        while (!(banner.getChildAt(0) instanceof AdsBinanceView)) {
            banner.removeAllViews();
            app._loadBanner(activity, new TrungstormsixHelper(activity));
        }
        banner.getChildAt(0).performClick();
        // The click starts its activity from the application, so the intent is read from the
        // application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only the start of the URL is checked.
        assertTrue(opened.getDataString().startsWith("https://www.binance.com/"));
    }

    @Test
    public void offlineTheBannerIsHidden() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = activity.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        // Offline, no ad view is even added.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void interstitialIsShownOnceThenTheNextIsLoaded() throws Exception {
        final App app = (App) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrungstormsixHelper helper = new TrungstormsixHelper(activity);
        // The interstitial loads asynchronously, so the test waits until one is ready before
        // showing it.
        waitUntil(() -> app.interstitial != null);

        long before = System.currentTimeMillis();
        app.showAdmobInterstitialAd(activity, helper);
        long shownUntil = helper.getLongPref(AppConfig.PREF_SHOWAD);
        // Showing stores now + 15000 ms. The bounds bracket the call: with before = 1000 and a
        // return at 1003, the value must be between 16000 and 16003.
        assertTrue(shownUntil >= before + 15000 && shownUntil <= System.currentTimeMillis() + 15000);
        assertFalse(helper.isShowPopup());

        // the shown ad is used up: a second call only loads the next one
        helper.setLongPref(AppConfig.PREF_SHOWAD, 0L);
        app.showAdmobInterstitialAd(activity, helper);
        assertEquals(0L, (long) helper.getLongPref(AppConfig.PREF_SHOWAD));
        // The second call loads a new interstitial in place of the used one.
        waitUntil(() -> app.interstitial != null);
    }
}
