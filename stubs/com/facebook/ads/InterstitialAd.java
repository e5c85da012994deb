// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ads come from Facebook's
// servers, which no machine here reaches. Only the members that ArbFacebook calls are here.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean isAdLoaded = false;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdError.answerLoad(this, placementId, () -> adListener, () -> isAdLoaded = true);
    }

    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    /** Shows a plain full-screen dialog for the ad; closing it dismisses the ad. */
    public boolean show() {
        if (!isAdLoaded) {
            return false;
        }
        isAdLoaded = false;
        // Shown as a Dialog on the given context here, whereas the SDK shows its interstitial in
        // an activity of its own.
        Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setOnDismissListener(d -> {
            if (adListener != null) {
                adListener.onInterstitialDismissed(this);
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
        return true;
    }

    public void destroy() {
        adListener = null;
        isAdLoaded = false;
    }
}
