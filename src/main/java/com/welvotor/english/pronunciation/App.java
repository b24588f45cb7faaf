/*
 * Sets up the process-wide application object. On start it opens the SQLite database through
 * greenDAO and keeps one DaoSession that activities fetch with getDaoSession; unless the build is
 * marked pro, it also starts the Mobile Ads SDK and preloads an interstitial. Activities call
 * _loadBanner to fill their adView container and showAdmobInterstitialAd to show the preloaded
 * interstitial. Three fields shared by all activities hold the interstitial state: the held ad, a
 * loading flag and a showing flag. The loading and showing code keeps them consistent so that at
 * most one interstitial is held or loading at a time.
 */
package com.welvotor.english.pronunciation;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welvotor.english.pronunciation.entities.DaoMaster;
import com.welvotor.english.pronunciation.entities.DaoSession;
import com.welvotor.english.pronunciation.helper.DatabaseOpenHelper;
import com.welvotor.english.pronunciation.helper.TrungstormsixHelper;
import com.welvotor.english.pronunciation.views.AdsBinanceView;

import java.util.Arrays;
import java.util.Random;

import org.greenrobot.greendao.database.Database;

public class App extends MultiDexApplication {


    public static final boolean ENCRYPTED = false;
    public static String secret = "YOUR_SECRET";

    /**
     * Created once in onCreate, which Android runs before any activity, so callers of
     * getDaoSession find it set.
     */
    private DaoSession daoSession;
    private static App mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        // DATABASE_NAME is a static constant declared further down, and static initialisation
        // makes it available here; every DAO from the session below uses this writable handle.
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(this, DATABASE_NAME);
        Database db = openHelper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        if (!AppConfig.isPro) {

            // Runs only when isPro is false, which AppConfig fixes at false; the listed device ids
            // receive test ads instead of live ones.
            MobileAds.initialize(this);
            // TestDevice
            MobileAds.setRequestConfiguration(
                    MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setTestDeviceIds(Arrays.asList("ACC8856B7BC8CE4ACF0CFAAC37F1A3CF","195571B99C594AD7073BB724DCC9C4C1",
                                    "D45A1EC9BB692B85C65EDE038D37D8BF","813636DC567BC12B0E60109E215F1B41","49A339EBF41A64A1D1503A2AFBB702DE",
                                    "E5982B69640854D4AD7EB51DD8D28D8E"))
                            .build());
            loadAdmobInterstitialAd();
        }

    }
    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static App getInstance() {
        return mInstance;
    }
    /**
     * Holds only what the last activityResumed or activityPaused call set, with no per-activity
     * count.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
    private static final String DATABASE_NAME = "english_pronounce_v1.sqlite";
    /**
     * Rounds to the nearest pixel: 50 dp at density 2.0 gives 100.5, cast to 100, and at density
     * 2.625 gives 131.75, cast to 131. If reading resources throws, the dp value is returned
     * unscaled.
     */
    public int dpToPx(float dp) {
        try {

            Resources r = this.getResources();
            DisplayMetrics dm = r.getDisplayMetrics();
            float density = dm.density;
            int pixels = (int) (dp * density + 0.5f);
            return pixels;

        } catch (Exception e) {
            return (int) dp;
        }

    }
    // Anchored adaptive banner size for the current screen width
    public  AdSize getSmartBannerSize(Activity act) {
        // Determine the screen width in dp
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Width in dp is pixels divided by density, truncated: 1080 px at density 2.625 gives
        // 411.4, so the banner is asked for at 411 dp.
        float widthPixels = outMetrics.widthPixels;
        float density = getResources().getDisplayMetrics().density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth);
    }
    /**
     * The activity layout must contain R.id.adView. When helper reports ads off, that container is
     * hidden and nothing is added.
     */
    public void _loadBanner(final Activity act, TrungstormsixHelper helper) {

        LinearLayout adView = (LinearLayout) act.findViewById(R.id.adView);
        if(!helper.isShowAd()){
            adView.setVisibility(View.GONE);
            return;
        }
        // About 30% of calls (values 0–29 out of 0–99) add an AdsBinanceView; the other 70% add an
        // AdMob banner.
        int random = new Random().nextInt(100);
        if(random <30) {
            adView.addView(new AdsBinanceView(act));
        }else {
            adView.setMinimumHeight(dpToPx(50));
            adView.setBackgroundResource(R.color.colorPrimaryDark);
            final AdView mAdView = new AdView(act);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setVisibility(View.VISIBLE);
            try {

                // Of the AdMob banners, about 70% use the adaptive size for this screen and 30%
                // use the fixed AdSize.BANNER; if computing the adaptive size throws, the fixed
                // size is used.
                if (new Random().nextInt(100) < 70) {
                    mAdView.setAdSize(getSmartBannerSize(act));
                } else {
                    mAdView.setAdSize(AdSize.BANNER);
                }
            }catch (Exception ex){
                mAdView.setAdSize(AdSize.BANNER);
            }
            mAdView.setAdUnitId(AppConfig.KEY_ADMOD_BANNER);
            adView.addView(mAdView);
            mAdView.loadAd(adRequest);
        }

    }
    private static final String adTag = "AdTag";

    InterstitialAd interstitial;
    boolean isPopupAdmobLoading = false;
    public boolean isPopupShowing = false;
    /**
     * Starts a load only when none is in flight and none is held, so repeated calls are no-ops
     * until the held ad is shown or dropped. Both callbacks clear the loading flag, so after a
     * failure the next call retries.
     */
    public void loadAdmobInterstitialAd() {
        if ((isPopupAdmobLoading || interstitial != null))
            return;
        isPopupAdmobLoading = true;
        InterstitialAd.load(this, AppConfig.KEY_ADMOD_POPUP, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isPopupAdmobLoading = false;
                        interstitial = null;
                        Log.d(adTag, "The ad failed to load. "+loadAdError.getCode()+loadAdError.getMessage());
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        isPopupAdmobLoading = false;
                        interstitial = ad;
                        Log.d(adTag, "The ad loaded!");
                        super.onAdLoaded(ad);
                    }
                });

    }
    /**
     * When no ad is ready, this only starts a load and returns, and nothing is shown this time.
     */
    public void showAdmobInterstitialAd(Activity act, TrungstormsixHelper helper) {
        if (interstitial == null || isPopupAdmobLoading ) {
            loadAdmobInterstitialAd();
        } else {
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdDismissedFullScreenContent() {
                    // The held ad was already cleared when it showed, so this load passes the
                    // guard and fetches the next one.
                    isPopupAdmobLoading = false;
                    isPopupShowing = false;
                    loadAdmobInterstitialAd();
                    super.onAdDismissedFullScreenContent();
                    Log.d(adTag, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // dropped, so the next call loads a new one
                    interstitial = null;
                    Log.d(adTag, "The ad failed to load. "+adError.getCode()+adError.getMessage());
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isPopupShowing = true;
                    // Cleared as soon as it shows, so the same ad is not shown again and the next
                    // load is allowed.
                    interstitial = null;
                    Log.d(adTag, "The ad was shown.");
                    super.onAdShowedFullScreenContent();
                }
            });
            // The preference below is written right after show is requested, whether or not the
            // show then succeeds.
            interstitial.show(act);
            // Stores a time 15 seconds ahead; isShowPopup waits for it.
            helper.setLongPref(AppConfig.PREF_SHOWAD,  System.currentTimeMillis() + 15000);

        }
    }
}
