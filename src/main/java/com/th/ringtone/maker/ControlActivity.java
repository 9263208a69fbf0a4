/*
 * Hosts five audio-source tabs in a ViewPager and drives the shared preview player, the banner ad
 * and the ad shown before the editor. Most calls reach the current tab by casting the adapter's
 * fragment at pager.getCurrentItem() to AudioItemFragment: page changes and playback completion
 * refresh it, back is swallowed while it is in selection mode, and showAdOrEdit resumes its
 * editRingtone. Playback goes through one lazily created MediaPlayer, with a static playbackState
 * that playFile, releasePlayer and onCompletion keep up to date. Editor results with code 1 open
 * RingtonesActivity, and results with code 1000 post a RefreshEvent.
 */
package com.th.ringtone.maker;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.th.ringtone.maker.activitys.RingtonesActivity;
import com.th.ringtone.maker.main.ViewPagerMain;
import com.th.ringtone.maker.main.album.ListAlbumFragment;
import com.th.ringtone.maker.main.artist.ListArtistFragment;
import com.th.ringtone.maker.main.list.ListFileFragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdConfig;
import unnamed.AudioItemFragment;
import unnamed.AudioManager;
import unnamed.FileBrowserFragment;
import unnamed.KeyboardUtils;
import unnamed.MediaUtils;
import unnamed.PlayerResetEvent;
import unnamed.RefreshEvent;
import unnamed.SdCardAudioFragment;

public class ControlActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    /**
     * Static, so every instance shares it; playFile sets it to statePlaying once start succeeds,
     * and release or completion set it back to stateIdle.
     */
    public static int playbackState;
    public static int statePlaying = 1;
    public static int statePaused = 2;
    public static int stateIdle = 0;
    /**
     * Null until initPlayer runs and again after releasePlayer; playFile recreates it on demand.
     */
    public MediaPlayer mediaPlayer;
    public ViewPagerMain pager;
    /**
     * Assigned in onCreate before setupViews, because the fragments built in setupPager and the ad
     * helpers receive this reference.
     */
    public ControlActivity hostActivity;

    public AdView bannerAd;
    public InterstitialAd interstitialAd;

    /**
     * The tab order here must match the icon array in setupViews. With five pages and a limit of
     * five, no page is ever more than four away from the current one, so every page's view stays
     * loaded while switching tabs.
     */
    public final void setupPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ListFileFragment(hostActivity), getResources().getString(R.string.sl_phone_memory));
        adapter.addFragment(new ListAlbumFragment(hostActivity), getResources().getString(R.string.album));
        adapter.addFragment(new ListArtistFragment(hostActivity), getResources().getString(R.string.artist));
        adapter.addFragment(new SdCardAudioFragment(hostActivity), getResources().getString(R.string.sl_sd_card));
        adapter.addFragment(new FileBrowserFragment(hostActivity), getResources().getString(R.string.sl_browse));
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(5);
    }

    public final void loadAds() {
        if (AdConfig.adsEnabled) {
            loadBannerAd(getString(R.string.banner_bottom_allscreen_0));
            loadInterstitialAd(getString(R.string.inter_open_editor_0));
        }
    }

    /**
     * The null checks are needed because the field is set only once createBannerAdAppContext
     * returns. A failed load hides the banner, and a successful one shows it and attaches it to
     * the bottom container.
     */
    public final void loadBannerAd(String adUnitId) {
        if (AdConfig.adsEnabled) {
            bannerAd = MediaUtils.createBannerAdAppContext(hostActivity, adUnitId, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (bannerAd != null)
                        bannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (bannerAd != null)
                        bannerAd.setVisibility(View.VISIBLE);
                    showAdContainer();
                }
            });
        }
    }

    /**
     * Loads only when the editor ad is due. Closing the ad, or its failing to show, resumes the
     * same edit that showAdOrEdit starts when no ad is loaded.
     */
    public final void loadInterstitialAd(String adUnitId) {
        if (!AdConfig.adsEnabled) {
            return;
        }
        // When the ad is not due, nothing is requested and interstitialAd stays null, so
        // showAdOrEdit starts the edit at once.
        if (!MediaUtils.isFullOpenEditorAdDue(this)) return;
        MediaUtils.loadInterstitialAd(this, adUnitId,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clearing the field here makes showAdOrEdit take its direct-edit branch.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                    }
                }, new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // An interstitial shows once; later edits start at once.
                        interstitialAd = null;
                        // Resumes the edit on whichever tab is current. Any failure, such as a
                        // fragment that is not an AudioItemFragment, is printed and the edit is
                        // skipped.
                        TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
                        try {
                            ((AudioItemFragment) adapter.getItem(pager.getCurrentItem()))
                                    .editRingtone();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Cleared before showAdOrEdit runs, so it takes the direct-edit branch
                        // instead of trying the same ad again.
                        interstitialAd = null;
                        showAdOrEdit();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // The saved time feeds isFullOpenEditorAdDue, which the next
                        // loadInterstitialAd call checks.
                        MediaUtils.saveFullOpenEditorShowTime(hostActivity,
                                System.currentTimeMillis());
                    }
                });
    }

    /**
     * Repeated calls keep the existing player; only a newly built one gets this activity as its
     * completion listener.
     */
    public void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    public final void setupViews() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager = findViewById(R.id.pager_main);
        setupPager(pager);
        pager.addOnPageChangeListener(pageChangeListener);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);

        // One icon per tab, in the order setupPager adds the fragments; the loop stops at the tab
        // count, five here, so the index stays in range.
        int[] tabIcons = new int[]{
                R.drawable.ic_phone_24,
                R.drawable.ic_album_24,
                R.drawable.ic_artist_24,
                R.drawable.ic_sd_card_24,
                R.drawable.ic_folder_24};

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setIcon(tabIcons[i]);
        }
    }

    public final void showAdContainer() {
        LinearLayout container = findViewById(R.id.ll_adsc);
        MediaUtils.attachBannerAd(container, bannerAd);
    }

    /**
     * Stops the player only if it is playing, releases it and drops the reference, so the next
     * initPlayer builds a new one. The finally block resets playbackState to stateIdle even when
     * the player throws IllegalStateException.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            playbackState = stateIdle;
        }
    }

    public void seekPlayer(int position) {
        // Does nothing when there is no player; an IllegalStateException from a player that cannot
        // seek in its current state is printed and ignored.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(position);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a loaded ad, editing resumes from onAdDismissedFullScreenContent. Without one, editing
     * starts here at once.
     */
    public void showAdOrEdit() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
            try {
                ((AudioItemFragment) adapter.getItem(pager.getCurrentItem()))
                        .editRingtone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IOExceptions from opening the file, setDataSource or prepare reach the caller; playbackState
     * changes only after start succeeds, so a file that fails leaves it as it was.
     */
    public void playFile(String path) throws IOException {
        initPlayer();
        if (mediaPlayer == null) {
            return;
        }
        // reset returns a player used for an earlier file to the idle state, which setDataSource
        // requires.
        mediaPlayer.reset();
        FileInputStream fis = new FileInputStream(path);
        try {
            mediaPlayer.setDataSource(fis.getFD());
        } finally {
            // The player keeps its own copy of the descriptor.
            fis.close();
        }
        mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        mediaPlayer.prepare();
        mediaPlayer.start();
        playbackState = statePlaying;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the one startEditor uses, and RESULT_OK from the editor opens the ringtones
        // list. Code 1000 is not started in this class; its RESULT_OK posts a RefreshEvent. Any
        // other result, including a cancelled edit, goes to super.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, RingtonesActivity.class));
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new RefreshEvent());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the current tab is in selection mode, back is consumed here and the activity stays
        // open; if the lookup or cast throws, back falls through to finish.
        try {
            boolean selectMode = ((AudioItemFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).isSelectionMode();
            if (selectMode) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept rather than released, so the next playFile reuses it through reset.
        playbackState = stateIdle;
        try {
            ((AudioItemFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).onDataRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new PlayerResetEvent());
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // requestWindowFeature must run before setContentView, because the platform throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_control);
        hostActivity = this;
        initPlayer();

        setupViews();

        // Any exception from ad setup is swallowed, so the screen still opens without ads.
        if (AdConfig.adsEnabled) {
            try {
                loadAds();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shared AudioManager each time the screen returns to the foreground, for
        // example after the editor closes.
        AudioManager.getInstance(this).refresh();
    }

    /**
     * Keeps fragments and titles in two parallel lists, and addFragment appends to both, so index
     * i of each describes the same tab. getItem hands back the stored instances, which is how the
     * activity reaches the current tab's fragment.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // position none: pages are rebuilt whenever the data set changes
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Each tab change hides the keyboard, refreshes the newly current fragment, posts
     * PlayerResetEvent and releases the player, so a preview stops when the tab changes.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (getCurrentFocus() != null) {
                KeyboardUtils.hideKeyboard(hostActivity, getCurrentFocus().getWindowToken());
            }
            try {
                ((AudioItemFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()))
                        .onDataRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new PlayerResetEvent());
            releasePlayer();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }
}
