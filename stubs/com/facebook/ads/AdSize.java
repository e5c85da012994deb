// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ads come from Facebook's
// servers, which no machine here reaches. Only the members that ArbFacebook calls are here.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    /**
     * Holds a height only, whereas the SDK's AdSize also holds a width.
     */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
