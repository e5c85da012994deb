// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): its ads come from Facebook's
// servers, which no machine here reaches. Only the members that ArbFacebook calls are here.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdError {
    private final String errorMessage;

    /**
     * Carries a message only, whereas the SDK's AdError also has an error code, read with
     * getErrorCode.
     */
    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Answers a load later on the main looper, as the network would: a placement ID in Facebook's
     * form (digits, an underscore, digits) is filled, any other gets an error. No answer reaches a
     * destroyed ad, whose listener is gone.
     */
    static void answerLoad(Ad ad, String placementId, Supplier<? extends AdListener> listener, Runnable onFill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener adListener = listener.get();
            if (adListener == null) {
                return;
            }
            if (placementId.matches("\\d+_\\d+")) {
                onFill.run();
                adListener.onAdLoaded(ad);
            } else {
                adListener.onError(ad, new AdError("Invalid placement ID: " + placementId));
            }
        });
    }
}
