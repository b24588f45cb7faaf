package com.welvotor.english.pronunciation;

public class AppConfig {
    /**
     * Mutable at runtime; LessonDetailActivity checks it before loading the banner.
     */
    public static boolean isShowAd = true;
    public static final Boolean isPro = false;
    /**
     * Key of the time before which no interstitial is shown again.
     */
    public static final String PREF_SHOWAD = "lastclickad";
    public static final String SERVER_LINK = "http://api.example/api/pronu";
    public static final String KEY_ADMOB_APP = "YOUR_ADMOB_APP_ID";
    public static final String KEY_ADMOD_BANNER = "YOUR_ADMOB_BANNER_ID";
    public static final String KEY_ADMOD_POPUP = "YOUR_ADMOB_INTERSTITIAL_ID";
}
