/*
 * Robolectric tests for ArbFacebook, which loads a Facebook banner into a layout and a Facebook
 * interstitial, and falls back to AdMob callbacks when an ID is empty or a load fails. Ad loads
 * here answer by posting to the paused main looper, so tests call idle() before checking results.
 * setUp makes every AdMob callback append its name to calls, so assertions on calls show which
 * fallbacks ran and in what order.
 */
package com.dalvevex.arbfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArbFacebookTest {
    /**
     * Both IDs match digits_digits, so their loads fill. Tests use "not-a-placement" for a failed
     * load and "" to skip Facebook.
     */
    private static final String BANNER = "1234567890_111";
    private static final String INTERSTITIAL = "1234567890_222";

    /** An app's activity that also records each settingHeightBanner call. */
    public static class AppActivity extends ArbCompatActivity {
        /**
         * Lets tests check that a filled banner led ArbFacebook to call settingHeightBanner(true).
         */
        final List<Boolean> heightCalls = new ArrayList<>();

        @Override
        public void settingHeightBanner(boolean isLoad) {
            heightCalls.add(isLoad);
            super.settingHeightBanner(isLoad);
        }
    }

    /**
     * The AdMob callbacks append to this list in call order. Comparing it with List.of checks both
     * the order and that nothing else ran.
     */
    private final List<String> calls = new ArrayList<>();
    private AppActivity act;
    private LinearLayout layoutAds;
    private ImageView imageAds;
    private ArbFacebook face;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        layoutAds = new LinearLayout(act);
        // The ids let the int-id overloads of execute find these views. Later, imageAds's id is
        // passed on purpose to reach a view that is not a layout.
        layoutAds.setId(1);
        imageAds = new ImageView(act);
        imageAds.setId(2);
        layoutAds.addView(imageAds);
        act.setContentView(layoutAds);
        face = new ArbFacebook(act);
        // These are registered before any execute because some fallbacks run synchronously inside
        // execute.
        face.startAdmobBanner(() -> calls.add("startBanner"));
        face.reloadAdmobBanner(() -> calls.add("reloadBanner"));
        face.startAdmobInterstitial(() -> calls.add("startInterstitial"));
        face.showAdmobInterstitial(() -> calls.add("showInterstitial"));
        face.showRewarded(() -> calls.add("rewarded"));
    }

    private static void idle() {
        // Load answers are posted to the main looper, which Robolectric keeps paused, so nothing
        // loads until this runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dp(int dp) {
        return (int) (dp * act.getResources().getDisplayMetrics().density);
    }

    private AdView banner() {
        return (AdView) layoutAds.getChildAt(1);
    }

    @Test
    public void bannerLoadsIntoLayoutAndHidesPlaceholder() {
        face.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, false);
        // Before any answer arrives, the placeholder shows arb_ads and is already sized to the 50
        // dp banner height.
        assertEquals(R.drawable.arb_ads, shadowOf(imageAds.getDrawable()).getCreatedFromResId());
        assertEquals(dp(50), imageAds.getLayoutParams().height);
        assertEquals(View.VISIBLE, imageAds.getVisibility());
        // Once the fill runs, the flag is set, the height is reported and the placeholder is
        // hidden, with no AdMob fallback.
        idle();
        assertTrue(act.isLoadAdsFacebook);
        assertTrue(act.heightCalls.contains(true));
        assertEquals(dp(50), act.heightBanner);
        assertEquals(View.GONE, imageAds.getVisibility());
        assertTrue(calls.isEmpty());

        layoutAds.removeView(banner());
        act.isLoadAdsFacebook = false;
        // The int-id overload looks up the layout by id, and an empty interstitial ID does not
        // stop the banner from loading.
        new ArbFacebook(act).execute(BANNER, "", layoutAds.getId());
        idle();
        assertTrue(banner() != null && act.isLoadAdsFacebook);
    }

    /**
     * Under the sw600dp qualifier, both the placeholder and heightBanner are expected at 90 dp.
     */
    @Config(qualifiers = "sw600dp")
    @Test
    public void tabletGetsTheTallBanner() {
        face.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, false);
        idle();
        assertEquals(dp(90), imageAds.getLayoutParams().height);
        assertEquals(dp(90), act.heightBanner);
    }

    @Test
    public void emptyOrFailedBannerStartsAdmob() {
        // An empty banner ID calls the AdMob start at once, before any idle, and adds no AdView.
        face.execute("", INTERSTITIAL, layoutAds, imageAds, false);
        assertEquals(List.of("startBanner"), calls);
        assertEquals(1, layoutAds.getChildCount());

        calls.clear();
        // Only a start-banner callback is set here, so calls can show nothing else. After idle,
        // the error leaves the AdView hidden and the flag false.
        ArbFacebook failed = new ArbFacebook(act);
        failed.startAdmobBanner(() -> calls.add("startBanner"));
        failed.execute("not-a-placement", INTERSTITIAL, layoutAds, imageAds, false);
        failed.reloadBanner();
        idle();
        assertEquals(List.of("startBanner"), calls);
        assertEquals(View.GONE, banner().getVisibility());
        assertFalse(act.isLoadAdsFacebook);
    }

    @Test
    public void reloadBannerUsesFacebookOrAdmob() {
        // After a failed Facebook banner, reloadBanner goes to the AdMob reload callback.
        face.execute("not-a-placement", INTERSTITIAL, layoutAds, imageAds, false);
        idle();
        face.reloadBanner();
        assertEquals(List.of("startBanner", "reloadBanner"), calls);

        calls.clear();
        face.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, false);
        idle();
        // The flag is cleared by hand so the assertion below proves that reloadBanner loaded a
        // Facebook banner again, without AdMob.
        act.isLoadAdsFacebook = false;
        face.reloadBanner();
        idle();
        assertTrue(act.isLoadAdsFacebook);
        assertTrue(calls.isEmpty());

        face.execute("", INTERSTITIAL, layoutAds, imageAds, false);
        face.reloadBanner();
        assertEquals(List.of("startBanner", "reloadBanner"), calls);

        calls.clear();
        ArbFacebook noLayout = new ArbFacebook(act);
        noLayout.reloadAdmobBanner(() -> calls.add("reloadBanner"));
        // With no layout, reloadBanner is left to AdMob even when the banner ID is valid.
        noLayout.execute(BANNER, INTERSTITIAL, null, null, false);
        noLayout.reloadBanner();
        assertEquals(List.of("reloadBanner"), calls);
    }

    @Test
    public void interstitialLoadsOrStartsAdmob() {
        face.execute("", INTERSTITIAL, layoutAds, imageAds, false);
        // The interstitial reports ready only once its load answer has run.
        assertFalse(face.isLoadInterstitial());
        idle();
        assertTrue(face.isLoadInterstitial());
        assertEquals(List.of("startBanner"), calls);

        calls.clear();
        // An empty interstitial ID calls the AdMob interstitial start at once.
        face.execute(BANNER, "", layoutAds, imageAds, false);
        assertEquals(List.of("startInterstitial"), calls);

        calls.clear();
        ArbFacebook failed = new ArbFacebook(act);
        failed.startAdmobInterstitial(() -> calls.add("startInterstitial"));
        // Two failing loads still leave only one startInterstitial entry, and a valid ID on the
        // same object then loads.
        failed.execute(BANNER, "not-a-placement", layoutAds, imageAds, true);
        idle();
        failed.execute(BANNER, "not-a-placement", layoutAds, imageAds, true);
        idle();
        assertEquals(List.of("startInterstitial"), calls);
        failed.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, true);
        idle();
        assertTrue(failed.isLoadInterstitial());
    }

    @Test
    public void readinessFallsBackToCallback() {
        face.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, false);
        idle();
        // With the interstitial ID now empty, readiness comes from the callback given to
        // isLoadInterstitial, and it is false until one is set.
        face.execute(BANNER, "", layoutAds, imageAds, false);
        assertFalse(face.isLoadInterstitial());
        face.isLoadInterstitial(() -> true);
        assertTrue(face.isLoadInterstitial());
    }

    @Test
    public void showInterstitialFromFacebookOrAdmob() {
        // Nothing is loaded yet, so showing falls through to the AdMob show callback.
        face.showFaceInterstitial();
        assertEquals(List.of("showInterstitial"), calls);

        face.execute(BANNER, INTERSTITIAL, layoutAds.getId());
        ArbFacebook reloading = new ArbFacebook(act);
        // Passing true makes this instance load a fresh interstitial after dismissal, as the
        // asserts after the loop show. face, which used the three-argument overload, does not.
        reloading.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, true);
        idle();
        for (ArbFacebook shown : List.of(face, reloading)) {
            shown.showFaceInterstitial();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(shown.isLoadInterstitial());
            ShadowDialog.getLatestDialog().dismiss();
            idle();
        }
        assertFalse(face.isLoadInterstitial());
        assertTrue(reloading.isLoadInterstitial());
        assertEquals(List.of("showInterstitial"), calls);
    }

    @Test
    public void waitDialogThenInterstitial() throws Exception {
        face.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, false);
        idle();
        // A wait dialog comes first, holding one content view on the transparent background
        // colour.
        face.showFaceInterstitialThread();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(1, ((ViewGroup) wait.findViewById(android.R.id.content)).getChildCount());
        assertEquals(act.getResources().getColor(R.color.arb_ads_background_transparent),
                ((ColorDrawable) wait.getWindow().getDecorView().getBackground()).getColor());
        // The test uses real sleeps, not looper time. The wait dialog must still show at 2.4 s and
        // close within about 5 s more, handing over to the interstitial dialog.
        Thread.sleep(2400);
        idle();
        assertTrue(wait.isShowing());
        for (int i = 0; i < 50 && wait.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(wait.isShowing());
        assertNotSame(wait, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void waitDialogFromAnotherThread() throws Exception {
        // When this is called off the main thread, nothing shows until the main looper runs what
        // was posted to it.
        Thread other = new Thread(face::showFaceInterstitialThread);
        other.start();
        other.join();
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedGoesToCallback() {
        assertTrue(face.showAdsRewarded());
        assertEquals(List.of("rewarded"), calls);
    }

    @Test
    public void destroyReleasesAdsOnce() {
        face.execute(BANNER, "not-a-placement", layoutAds, imageAds, false);
        // A second destroy must not throw, and idling afterwards proves that no load answer
        // arrives after destroy.
        face.destroy();
        face.destroy();
        idle();
        assertFalse(act.isLoadAdsFacebook);
        assertFalse(face.isLoadInterstitial());
        face.reloadBanner();
        face.showFaceInterstitial();
        assertEquals(List.of("reloadBanner", "showInterstitial"), calls);
    }

    @Test
    public void messagesAndErrorsGoToTheLog() {
        // imageAds's id finds a view that is not a layout, and the ClassCastException is logged
        // under ArbFacebook instead of being thrown.
        face.execute(BANNER, INTERSTITIAL, imageAds.getId());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.ERROR
                && log.tag.equals("ArbFacebook") && log.throwable instanceof ClassCastException));
        face.execute(BANNER, INTERSTITIAL, layoutAds, imageAds, false);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("loadFacebookBanner: " + BANNER)));
    }
}
