// Stand-in for Google Mobile Ads: no ads, no network. Only the size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** As wide as the screen, as high as the ad needs. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
