// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ads come from Facebook's
// servers, which no machine here reaches. Only the members that ArbFacebook calls are here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
