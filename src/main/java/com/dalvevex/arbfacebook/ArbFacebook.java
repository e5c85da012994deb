/*
 * Loads Facebook Audience Network banner and interstitial ads into an activity, and hands each ad
 * kind over to caller-registered listeners when its ID is empty or the Facebook ad reports an
 * error. execute stores both IDs and then loads the banner and the interstitial, in that order.
 * The flags isErrorBanner and isErrorInterstitial are shared between the SDK listeners and the
 * public reload, check and show methods, and they decide whether a request goes to Facebook or to
 * a listener. An empty ID fires its listener during execute, so listeners must be registered
 * before execute is called. destroy releases both ads, after which the public methods route to the
 * listeners.
 */
package com.dalvevex.arbfacebook;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbFacebook {

    /**
     * An empty string means no Facebook banner, and the banner listener is used instead. The ""
     * default lets reloadBanner call equals before execute has run.
     */
    public String facebookAdsID = "";
    public String facebookInterstitialID = "";
    /**
     * Used for resources, view lookup, runOnUiThread and the
     * setLoadAdsFacebook/settingHeightBanner notifications, so it must be non-null before any
     * load.
     */
    public ArbCompatActivity act = null;

    private AdView adViewBanner;

    private InterstitialAd interstitialAd;
    /**
     * When true, each dismissal starts a fresh load so the next show has an ad ready. The
     * int-layout overload of execute passes false.
     */
    private boolean isReloadInterstitial = false;
    /**
     * Set on an empty ID or on the first banner error, and cleared by onAdLoaded. While it is
     * true, reloadBanner goes to the fallback listener instead of the Facebook view.
     */
    private boolean isErrorBanner = false;
    /**
     * Set on an empty ID or on the first interstitial error, and cleared on load. While it is
     * true, isLoadInterstitial and showFaceInterstitial use the fallback listeners.
     */
    private boolean isErrorInterstitial = false;

    public ArbFacebook(ArbCompatActivity act) {
        this.act = act;
    }

    /**
     * Convenience overload with no placeholder image and no reload after dismissal. Any failure
     * while finding the container is logged and nothing is loaded.
     */
    public void execute(String facebookAdsID, String facebookInterstitialID, int idLayout) {
        try {
            execute(facebookAdsID, facebookInterstitialID, act.findViewById(idLayout), null, false);
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * The fields are stored before loading because the listeners and later reload or show calls
     * read them. Each load method catches its own failures, so a banner problem does not stop the
     * interstitial load.
     */
    public void execute(String facebookAdsID, String facebookInterstitialID, LinearLayout layoutAds, ImageView imageAds, boolean isReloadInterstitial) {
        try {
            this.facebookAdsID = facebookAdsID;
            this.facebookInterstitialID = facebookInterstitialID;
            this.isReloadInterstitial = isReloadInterstitial;

            loadFacebookBanner(layoutAds, imageAds);
            loadFacebookInterstitial();
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    private void loadFacebookBanner(LinearLayout layoutAds, ImageView imageAds) {
        try {
            // The fallback fires before the null-layout check, so it runs even when no container
            // is given. Because adViewBanner stays null, later reloadBanner calls also go to the
            // fallback.
            if (facebookAdsID.equals("")) {
                isErrorBanner = true;
                setStartAdmobBanner();
                return;
            }

            // With a real ID but no container, no view is built and adViewBanner stays null.
            // reloadBanner then routes to the fallback listener.
            if (layoutAds == null) {
                return;
            }

            ArbGlobal.addMes("loadFacebookBanner: " + facebookAdsID);

            // The is_tablet resource picks a 90 or 50 height, and loadFacebookBannerHide reuses
            // the same choice to size the placeholder.
            boolean isTablet = act.getResources().getBoolean(R.bool.is_tablet);

            adViewBanner = new AdView(act, facebookAdsID, isTablet ?
                    AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
            adViewBanner.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        ArbGlobal.addMes("Ad failed to Face load: " + adError.getErrorMessage());
                        // The guard makes repeated errors invoke the fallback only once while the
                        // flag is set. Hiding the view frees the space it reserved.
                        if (!isErrorBanner) {
                            isErrorBanner = true;
                            if (adViewBanner != null)
                                adViewBanner.setVisibility(View.GONE);
                            setStartAdmobBanner();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        // Clearing the flag lets reloadBanner reload this view directly again. The
                        // activity is then told that a Facebook banner is showing, and the
                        // placeholder is hidden.
                        isErrorBanner = false;
                        ArbGlobal.addMes("Ad loaded. Face Banner!");
                        act.setLoadAdsFacebook(true);
                        act.settingHeightBanner(true);
                        if (imageAds != null)
                            imageAds.setVisibility(View.GONE);
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        ArbGlobal.addMes("onAdClicked");
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            layoutAds.addView(adViewBanner);
            // The listener is never removed, so settingHeightBanner(false) runs on every layout
            // pass of the banner for as long as the view lives.
            adViewBanner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        act.settingHeightBanner(false);
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }
            });
            // The load starts only after the view is attached and its listener is set, so its
            // callbacks reach this instance.
            adViewBanner.loadAd();

            // The placeholder is sized right away and stays visible until onAdLoaded hides it.
            loadFacebookBannerHide(isTablet, imageAds);
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * Gives the placeholder image the same height as the chosen AdSize, 90 on tablets and 50
     * otherwise, so the layout does not shift when the ad replaces it.
     */
    private void loadFacebookBannerHide(boolean isTablet, ImageView imageAds) {
        if (imageAds == null) {
            return;
        }

        try {
            imageAds.setImageResource(R.drawable.arb_ads);
            ViewGroup.LayoutParams layoutParams = imageAds.getLayoutParams();
            if (isTablet)
                layoutParams.height = (int) act.getResources().getDimension(R.dimen.arb_banner_height_90);
            else
                layoutParams.height = (int) act.getResources().getDimension(R.dimen.arb_banner_height_50);
            imageAds.setLayoutParams(layoutParams);
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * Routes to the reload listener when there is no ID, no view was built, or the banner is in
     * error. Otherwise it reloads the same AdView.
     */
    public void reloadBanner() {
        try {
            ArbGlobal.addMes("reloadBanner");
            if (facebookAdsID.equals("") || adViewBanner == null || isErrorBanner) {
                setReloadAdmobBanner();
            } else {
                adViewBanner.loadAd();
                ArbGlobal.addMes("reloadBannerAds. Facebook Banner!");
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    private void loadFacebookInterstitial() {
        // This check runs outside the try. Setting the flag makes isLoadInterstitial and
        // showFaceInterstitial use the fallback listeners from then on.
        if (facebookInterstitialID.equals("")) {
            isErrorInterstitial = true;
            setStartAdmobInterstitial();
            return;
        }

        try {
            ArbGlobal.addMes("loadFacebookInterstitial: " + facebookInterstitialID);

            // Destroys any earlier ad before replacing it, so calling execute a second time does
            // not leave the old ad alive.
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
            interstitialAd = new InterstitialAd(act, facebookInterstitialID);
            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        // The flag limits fallback start-up to one call until onAdLoaded clears
                        // it.
                        if (!isErrorInterstitial) {
                            ArbGlobal.addMes("Interstitial ad failed to Face load: " + adError.getErrorMessage());
                            isErrorInterstitial = true;
                            setStartAdmobInterstitial();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        ArbGlobal.addMes("Ad loaded. Face Interstitial!");
                        // Once the flag is cleared, isLoadInterstitial asks the Facebook ad again
                        // instead of the listener.
                        isErrorInterstitial = false;
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    try {
                        // Starts the next load right after a dismissal when reloading was
                        // requested in execute.
                        if (isReloadInterstitial) {
                            loadInterstitial();
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }
            });
            // The first load starts only after the listener is attached.
            loadInterstitial();
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * Assumes interstitialAd is non-null. It is called right after the ad is created and from that
     * ad's own dismissal callback.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd();
    }

    /**
     * Posts the show to the UI thread. The field is read when the runnable runs, not when it is
     * posted.
     */
    private void showFacebookInterstitialIn() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArbGlobal.addMes("showFacebook Interstitial!");
                    interstitialAd.show();
                } catch (Exception e) {
                    ArbGlobal.addError("ArbFacebook", e);
                }
            }
        });
    }

    /**
     * When there is no Facebook ad or it is in error, the answer comes from the
     * OnIsLoadInterstitial listener, and is false if none is registered. Otherwise it is the ad's
     * isAdLoaded value. A caught exception also gives false.
     */
    public boolean isLoadInterstitial() {
        try {
            if (interstitialAd == null || isErrorInterstitial) {
                return setIsLoadInterstitial();
            } else {
                return interstitialAd.isAdLoaded();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
        return false;
    }

    public void showFaceInterstitial() {
        try {
            // The checks run in this order. For example, if the ad was created but has not
            // finished loading, isAdLoaded is false and the fallback show listener is called
            // instead.
            if (interstitialAd == null || isErrorInterstitial || !isLoadInterstitial()) {
                setShowAdmobInterstitial();
            } else {
                showFacebookInterstitialIn();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * Dialogs must be built on the main thread, so calls from other threads are posted there.
     */
    public void showFaceInterstitialThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        showFaceInterstitialThreadIn();
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }
            });
        } else {
            showFaceInterstitialThreadIn();
        }
    }

    /**
     * Shows a fullscreen, transparent-background dialog and then waits 2500 ms on a background
     * thread. After that it dismisses the dialog and calls showFaceInterstitial on the UI thread,
     * so a call at time t shows an ad, or the fallback, at about t+2.5 s.
     */
    private void showFaceInterstitialThreadIn() {
        try {
            final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_ads_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(act.getResources().getColor(R.color.arb_ads_background_transparent)));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            new Thread() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on its own thread, so the UI stays responsive while the
                        // dialog is up.
                        sleep(2500);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The separate try blocks mean a failed dismiss still lets the
                                // interstitial be shown.
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    ArbGlobal.addError("ArbFacebook", e);
                                }
                                try {
                                    showFaceInterstitial();
                                } catch (Exception e) {
                                    ArbGlobal.addError("ArbFacebook", e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbFacebook", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * Returns true whenever setShowRewarded returns, whether or not a listener is registered,
     * because that method catches its own exceptions.
     */
    public boolean showAdsRewarded() {
        try {
            setShowRewarded();
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
        return false;
    }

    /// ================================ Interface  OnShowAdmobInterstitial ========================
    public OnShowAdmobInterstitial mOnShowAdmobInterstitial;
    /**
     * Each register method in these blocks stores one listener and replaces any earlier one. Its
     * matching set method invokes the listener only when it is non-null, so an unregistered
     * fallback does nothing.
     */
    public void showAdmobInterstitial(OnShowAdmobInterstitial mOnShowAdmobInterstitial) {
        this.mOnShowAdmobInterstitial = mOnShowAdmobInterstitial;
    }
    public interface OnShowAdmobInterstitial {
        void onShowAdmobInterstitial();
    }
    /**
     * Called by showFaceInterstitial when Facebook cannot show an ad.
     */
    public void setShowAdmobInterstitial() {
        try {
            if (mOnShowAdmobInterstitial != null) {
                mOnShowAdmobInterstitial.onShowAdmobInterstitial();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }
    /// ================================ Interface  OnIsLoadInterstitial ===========================
    public OnIsLoadInterstitial mOnIsLoadInterstitial;
    /**
     * Overload of the no-argument isLoadInterstitial; this one only registers the listener.
     */
    public void isLoadInterstitial(OnIsLoadInterstitial mOnIsLoadInterstitial) {
        this.mOnIsLoadInterstitial = mOnIsLoadInterstitial;
    }
    public interface OnIsLoadInterstitial {
        boolean OnIsLoadInterstitial();
    }
    /**
     * Returns false when no listener is registered or the listener throws.
     */
    public boolean setIsLoadInterstitial() {
        try {
            if (mOnIsLoadInterstitial != null) {
                return mOnIsLoadInterstitial.OnIsLoadInterstitial();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
        return false;
    }
    /// ================================ Interface  Rewarded =======================================
    public OnShowRewarded mOnShowRewarded;
    public void showRewarded(OnShowRewarded mOnShowRewarded) {
        this.mOnShowRewarded = mOnShowRewarded;
    }
    public interface OnShowRewarded {
        void onShowRewarded();
    }
    public void setShowRewarded() {
        try {
            if (mOnShowRewarded != null) {
                mOnShowRewarded.onShowRewarded();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }
    /// ================================ Interface  Banner =========================================
    public OnStartAdmobBanner mOnStartAdmobBanner;
    public void startAdmobBanner(OnStartAdmobBanner mOnStartAdmobBanner) {
        this.mOnStartAdmobBanner = mOnStartAdmobBanner;
    }
    public interface OnStartAdmobBanner {
        void onStartAdmobBanner();
    }
    /**
     * Invoked for an empty banner ID, or once on the first banner error.
     */
    public void setStartAdmobBanner() {
        try {
            if (mOnStartAdmobBanner != null) {
                mOnStartAdmobBanner.onStartAdmobBanner();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }
    /// ================================ Interface  Interstitial ===================================
    public OnStartAdmobInterstitial mOnStartAdmobInterstitial;
    public void startAdmobInterstitial(OnStartAdmobInterstitial mOnStartAdmobInterstitial) {
        this.mOnStartAdmobInterstitial = mOnStartAdmobInterstitial;
    }
    public interface OnStartAdmobInterstitial {
        void onStartAdmobInterstitial();
    }
    /**
     * Invoked for an empty interstitial ID, or once on the first interstitial error.
     */
    public void setStartAdmobInterstitial() {
        try {
            if (mOnStartAdmobInterstitial != null) {
                mOnStartAdmobInterstitial.onStartAdmobInterstitial();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }
    /// ================================ Interface  Reload Banner ==================================
    public OnReloadAdmobBanner mOnReloadAdmobBanner;
    public void reloadAdmobBanner(OnReloadAdmobBanner mOnReloadAdmobBanner) {
        this.mOnReloadAdmobBanner = mOnReloadAdmobBanner;
    }
    public interface OnReloadAdmobBanner {
        void onReloadAdmobBanner();
    }
    /**
     * Reached from reloadBanner whenever the Facebook banner cannot be reloaded.
     */
    public void setReloadAdmobBanner() {
        try {
            if (mOnReloadAdmobBanner != null) {
                mOnReloadAdmobBanner.onReloadAdmobBanner();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbFacebook", e);
        }
    }

    /**
     * Nulls both ads so later reload and show calls route to the listeners, while the error flags
     * keep their values. Exceptions are swallowed without logging. A later execute builds both ads
     * again.
     */
    public void destroy() {
        try {
            if (adViewBanner != null) {
                adViewBanner.destroy();
                adViewBanner = null;
            }

            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception e) {

        }
    }
}
