// Stand-in for the Google Mobile Ads service in this project: no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    /**
     * Empty here. The SDK initializes itself here.
     */
    public static void initialize(Context context) {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
