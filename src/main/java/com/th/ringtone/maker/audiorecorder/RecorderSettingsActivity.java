/*
 * Screen where the user changes recorder settings. A dialog of seven radio buttons picks the
 * quality level and a seek bar picks the volume; each change is passed straight to FileUtils and
 * shown in a label. onCreate builds the views from the stored values. When AdConfig.adsEnabled is
 * set, it then adds a banner that stays hidden until an ad loads. The lifecycle methods pause,
 * resume and destroy that banner and drop the view references.
 */
package com.th.ringtone.maker.audiorecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;
import com.warkiz.widget.IndicatorSeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import unnamed.AdConfig;
import unnamed.FileUtils;
import unnamed.MediaUtils;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class RecorderSettingsActivity extends BaseActivity {
    public ImageView backButton = null;
    public View qualityLevelView = null;
    public IndicatorSeekBar volumeSeekBar = null;
    public TextView volumeText = null;
    public TextView qualityText = null;

    public AdView mBannerAdView;
    public Context mContext;

    /**
     * Opens the dialog with the radio for qualityLevel checked; a level outside 0 to 6 leaves none
     * checked. The listener is attached after the initial check, so pre-selecting neither stores a
     * value nor dismisses the dialog. Returns the dialog already shown.
     */
    public final Dialog showQualityDialog(int qualityLevel) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quality_recorder);

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rad_group_set_quality);
        if (qualityLevel == 0) {
            radioGroup.check(R.id.rad_button_highest);
        } else if (qualityLevel == 1) {
            radioGroup.check(R.id.rad_button_higher);
        } else if (qualityLevel == 2) {
            radioGroup.check(R.id.rad_button_high);
        } else if (qualityLevel == 3) {
            radioGroup.check(R.id.rad_button_medium);
        } else if (qualityLevel == 4) {
            radioGroup.check(R.id.rad_button_low);
        } else if (qualityLevel == 5) {
            radioGroup.check(R.id.rad_button_lower);
        } else if (qualityLevel == 6) {
            radioGroup.check(R.id.rad_button_lowest);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches none of the seven buttons keeps level 0.
                int qualityLevel = 0;
                if (checkedId == R.id.rad_button_highest) {
                    qualityLevel = 0;
                } else if (checkedId == R.id.rad_button_higher) {
                    qualityLevel = 1;
                } else if (checkedId == R.id.rad_button_high) {
                    qualityLevel = 2;
                } else if (checkedId == R.id.rad_button_medium) {
                    qualityLevel = 3;
                } else if (checkedId == R.id.rad_button_low) {
                    qualityLevel = 4;
                } else if (checkedId == R.id.rad_button_lower) {
                    qualityLevel = 5;
                } else if (checkedId == R.id.rad_button_lowest) {
                    qualityLevel = 6;
                }

                // Stores the choice before updating the label, so the next QualityClickListener
                // reads the new level when it opens the dialog.
                FileUtils.setQuality(RecorderSettingsActivity.this, qualityLevel);

                qualityText.setText(RecorderQuality.getQualityName(RecorderSettingsActivity.this, qualityLevel));

                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout.
     */
    public final void initViews() {
        backButton = findViewById(R.id.btn_settings_record_back);
        backButton.setOnClickListener(new BackClickListener());

        qualityLevelView = findViewById(R.id.settings_quality_level);
        qualityLevelView.setOnClickListener(new QualityClickListener());

        qualityText = (TextView) findViewById(R.id.text_quality_selected);
        qualityText.setText(RecorderQuality.getQualityName(this, FileUtils.getQuality(this)));

        int vol = FileUtils.getVolume(this);
        volumeText = findViewById(R.id.record_volume_text);
        // The stored volume is zero-based while the label is one-based: a stored 4 puts the bar at
        // 4 and shows the label text followed by 5.
        volumeText.setText(String.format(getString(R.string.st_tv_volume) + " %d", vol + 1));
        volumeSeekBar = findViewById(R.id.seekbar_record_volume);
        volumeSeekBar.setProgress(vol);
        volumeSeekBar.setOnSeekChangeListener(new VolumeSeekListener());

    }

    /**
     * The AdView is created hidden and is added to ll_ads only when MediaUtils.configureBannerAd
     * returns true. The listener makes it visible once an ad has loaded, so an empty slot never
     * shows.
     */
    public final void callAds() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_ads);
        mBannerAdView = new AdView(this);

        mBannerAdView.setVisibility(View.GONE);

        if (!MediaUtils.configureBannerAd(this, mBannerAdView))
            return;

        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mBannerAdView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }
        });

        mainLayout.addView(mBannerAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_record);

        mContext = this;
        initViews();

        // Any exception while setting up the banner is swallowed, so the settings screen still
        // opens.
        if (AdConfig.adsEnabled) {
            try {
                callAds();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // mBannerAdView is null when ads are disabled, so this check and those in onPause and
        // onResume skip it.
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }

        volumeSeekBar = null;
        volumeText = null;
        qualityLevelView = null;
        backButton = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
    }

    /**
     * Writes the volume on every seeking event, not only when the touch ends, so the stored value
     * follows the thumb. Progress 0 is labelled 1.
     */
    public class VolumeSeekListener implements OnSeekChangeListener {
        @Override
        public void onSeeking(SeekParams seekParams) {
            FileUtils.setVolume(RecorderSettingsActivity.this, seekParams.progress);
            volumeText.setText(String.format(getString(R.string.st_tv_volume) + "  %d", seekParams.progress + 1));
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    public class QualityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the stored level at click time, so the dialog preselects the latest saved
            // choice.
            showQualityDialog(FileUtils.getQuality(RecorderSettingsActivity.this));

        }
    }
}
