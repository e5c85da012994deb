// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ads come from Facebook's
// servers, which no machine here reaches. Only the members that ArbFacebook calls are here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, whereas the SDK's AdView extends RelativeLayout.
 */
public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdError.answerLoad(this, placementId, () -> adListener, () -> { });
    }

    public void destroy() {
        adListener = null;
    }
}
