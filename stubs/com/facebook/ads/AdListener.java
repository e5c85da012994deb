// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ads come from Facebook's
// servers, which no machine here reaches. Only the members that ArbFacebook calls are here.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
