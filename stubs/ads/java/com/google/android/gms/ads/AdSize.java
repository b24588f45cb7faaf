// Stand-in for the Google Mobile Ads service in this project: no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Banner size in dp.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The height is always 50 dp here and the context is ignored; the library works out an
     * adaptive height for the device.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
