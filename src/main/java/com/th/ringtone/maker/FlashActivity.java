/*
 * Splash screen that preloads audio data, optionally loads an opening interstitial, and then opens
 * MainActivity once. The timer thread and the ad load callbacks share the isWaiting and adReady
 * flags, and either side can end the wait by cancelling the NavigationTimer, whose cancel posts
 * navigateTask to the UI thread. navigateTask shows the ad if one has loaded, and the ad's
 * dismissal or failure to show then opens MainActivity.
 */
package com.th.ringtone.maker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdConfig;
import unnamed.AudioManager;
import unnamed.MediaUtils;

public class FlashActivity extends BaseActivity {
    public NavigationTimer timer;
    public boolean isWaiting;
    /**
     * Every tick sets this, and ad load callbacks end the wait only while it is true. With ticks
     * at 0 ms and 2000 ms, an ad that loads at 1200 ms cancels at once, while with no ad callback
     * the second tick navigates after about two seconds.
     */
    public boolean adReady;
    public InterstitialAd interstitialAd;
    /**
     * With an ad loaded, MainActivity is started when the ad closes or fails to show; otherwise
     * it starts here directly.
     */
    public Runnable navigateTask = new Runnable() {

        @Override
        public void run() {
            if (interstitialAd != null) {
                interstitialAd.show(FlashActivity.this);
            } else {
                startActivity(new Intent(FlashActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    /**
     * Back is ignored, so the splash cannot be left before navigation starts.
     */
    @Override
    public void onBackPressed() {
    }

    public final void loadInterstitialAd(String adUnitId) {
        if (!AdConfig.adsEnabled) {
            return;
        }
        // When the ad is not due, no load callback fires and interstitialAd stays null, so the
        // second tick opens MainActivity directly.
        if (!MediaUtils.isOpaAdDue(this)) return;
        MediaUtils.loadInterstitialAd(this, adUnitId,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Null sends navigateTask straight to MainActivity; the cancel ends the
                        // wait now instead of at the second tick.
                        interstitialAd = null;
                        if (adReady) {
                            timer.cancel();
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        // Set before the cancel, whose navigation shows it at once on the UI
                        // thread.
                        interstitialAd = ad;
                        if (adReady) {
                            timer.cancel();
                        }
                    }
                }, new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        startActivity(new Intent(FlashActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        startActivity(new Intent(FlashActivity.this, MainActivity.class));
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // The saved time is what isOpaAdDue checks on a later launch.
                        MediaUtils.saveOpaShowTime(FlashActivity.this.getContext(),
                                System.currentTimeMillis());
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        AudioManager.getInstance(this).preload();
        // Both flags are set before the timer is scheduled, because its first tick has no delay.
        isWaiting = true;
        adReady = false;

        if (AdConfig.adsEnabled) {
            loadInterstitialAd(getString(R.string.inter_opa_0));
        }

        // first tick opens the wait for the ad, the next one stops waiting and moves on
        timer = new NavigationTimer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                adReady = true;
                if (!isWaiting) {
                    timer.cancel();
                }
                isWaiting = false;
            }
        }, 0, 2000);
    }

    public final void navigateToMain() {
        // Posted to the UI thread because cancel can be called from the timer thread, and showing
        // the ad or starting an activity belongs on the UI thread.
        runOnUiThread(navigateTask);
    }

    public Context getContext() {
        return this;
    }

    /**
     * The first cancel also navigates. Clearing adReady first stops late ad callbacks from
     * cancelling; the flag, under the lock, keeps a tick and an ad callback that cancel at once
     * from both navigating.
     */
    public class NavigationTimer extends Timer {
        private boolean cancelled;

        @Override
        public synchronized void cancel() {
            if (cancelled) return;
            cancelled = true;
            adReady = false;
            navigateToMain();
            // Timer.cancel may be called from inside a running task; it stops further ticks after
            // the current one.
            super.cancel();
        }
    }
}
