/*
 * Test doubles for ads: a subclass of the SDK's interstitial whose show only counts calls and
 * posts the matching callbacks, and a Robolectric shadow of InterstitialAd.load that parks the
 * load callback in a static field so the test decides when and how to answer it.
 */
package com.th.ringtone.maker.testutil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A loaded interstitial for tests, as the ads SDK hands one over: its first show shows it and the
 * user closes it; a show after that, or any show when it is made with failsToShow, fails. The
 * callbacks come later on the main looper. Run the test with
 * {@code @Config(shadows = FakeInterstitialAd.Loader.class, instrumentedPackages = "com.google.android.gms.ads")}
 * and answer {@link Loader#pending} with {@code onAdLoaded(new FakeInterstitialAd(..))}.
 */
public class FakeInterstitialAd extends InterstitialAd {
    public final boolean failsToShow;
    public int shows;
    public FullScreenContentCallback callback;

    public FakeInterstitialAd(boolean failsToShow) {
        this.failsToShow = failsToShow;
    }

    @Override
    public String getAdUnitId() {
        return "test";
    }

    @Override
    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show(Activity activity) {
        // Computed before the counter goes up, so an ad made with failsToShow false succeeds on
        // its first show only. It is captured now so the posted code uses the value from this
        // call.
        final boolean fails = failsToShow || shows > 0;
        shows++;
        // The callbacks run only when the test idles the main looper. setFullScreenContentCallback
        // must be called before that, because the posted code calls callback directly.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fails) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "Not shown.", AdError.UNDEFINED_DOMAIN));
            } else {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    /** Keeps the load's callback instead of answering "no fill". */
    @Implements(InterstitialAd.class)
    public static class Loader {
        /**
         * Holds the callback of the latest load. A later load replaces it, and nothing clears it
         * between tests.
         */
        public static InterstitialAdLoadCallback pending;

        @Implementation
        public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            pending = callback;
        }
    }
}
