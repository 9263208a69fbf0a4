/*
 * Runs the settings menu. initViews binds each row either to another screen or to a share, mail or
 * store intent. onResume refreshes the save-path text and its note every time the screen comes
 * back to the front. The theme screen is started for a result. A bottom banner, loaded only when
 * ads are enabled, attaches when it loads and is paused, resumed and destroyed along with the
 * activity. Back always starts a new MainActivity and finishes this one.
 */
package com.th.ringtone.maker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.th.ringtone.maker.edit.EditSettingsActivity;
import com.th.ringtone.maker.folder.FolderActivity;
import com.th.ringtone.maker.permission.PermissionActivity;
import com.th.ringtone.maker.theme.ThemeActivity;

import unnamed.AdConfig;
import unnamed.FeedbackGate;
import unnamed.MailSender;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.ThemeUtils;

/**
 * Settings screen.
 */

public class SettingsActivity extends BaseActivity {

    // Bottom banner ad
    public AdView bannerAd;
    /**
     * Set to this in onCreate. ReportClickListener reads resources through it.
     */
    public Context context;
    // Button for back to go to main screen
    public ImageView btnBack = null;

    // Section for user interactions like share app
    public View shareApp = null;

    // Section for user interactions like rate app
    public View rateApp = null;

    // Section for user interactions like feedback
    public View feedback = null;

    // Section For user interaction like policy
    public View policy = null;

    /**
     * Filled in onResume rather than initViews, so a save folder changed on another screen shows
     * when the user returns.
     */
    public TextView txtSavePath = null;

    public TextView txtVersion = null;

    /**
     * Holds the location note chosen in onResume by comparing the save path with the app's
     * external directory.
     */
    public TextView txtNoteSave = null;

    public View settingTheme = null;

    // Section for user interactions like report
    public View report = null;

    /**
     * Hidden in the Pro variant. Its click listener is attached whether or not it is visible.
     */
    public View settingAds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings_main);
        context = this;

        initViews();
        // Ad setup errors are dropped without logging. The screen stays usable with no banner.
        if (AdConfig.adsEnabled) {
            try {
                callAds();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner resumes here and is paused in onPause before super.onPause.
        if (bannerAd != null) {
            bannerAd.resume();
        }

        // A slash is appended so the path reads as a folder. For example, a path ending in
        // Ringtones shows as Ringtones/.
        if (txtSavePath != null) {
            String path = FeedbackGate.getSavePath(this);
            txtSavePath.setText(path + "/");
        }

        if (txtNoteSave != null) {
            // An empty externalAppDirPath always selects the false note. This means an empty save
            // path can never count as the app's external directory.
            if (!MediaUtils.externalAppDirPath.isEmpty()
                    && FeedbackGate.getSavePath(this).equals(MediaUtils.externalAppDirPath)) {
                txtNoteSave.setText(MediaUtils.buildLocationNote(this, true));
            } else {
                txtNoteSave.setText(MediaUtils.buildLocationNote(this, false));
            }
        }
    }

    /**
     * This function is use for init view in SettingActivity
     */
    public final void initViews() {
        // Needs setContentView to have run first, since every lookup assumes the views exist. It
        // hides the choose-save row and wires each menu row to its listener.
        findViewById(R.id.view_choose_save).setVisibility(View.GONE);

        btnBack = (ImageView) findViewById(R.id.btn_settings_back);
        btnBack.setOnClickListener(new BackClickListener());

        shareApp = findViewById(R.id.settings_item_share);
        shareApp.setOnClickListener(new ShareClickListener());

        rateApp = findViewById(R.id.settings_item_rate);
        rateApp.setOnClickListener(new RateClickListener());

        feedback = findViewById(R.id.settings_item_feedback);
        feedback.setOnClickListener(new FeedbackClickListener());

        policy = findViewById(R.id.settings_item_privacy);
        policy.setOnClickListener(new PrivacyClickListener());

        txtVersion = findViewById(R.id.tv_version);

        // The label is the localized version word, a space, and the fixed number written here.
        txtVersion.setText(getResources().getString(R.string.version) + " " + 64);

        txtSavePath = findViewById(R.id.save_path);

        txtNoteSave = findViewById(R.id.note_save);

        report = findViewById(R.id.settings_item_report);
        report.setOnClickListener(new ReportClickListener());

        settingAds = findViewById(R.id.settings_item_ads);

        findViewById(R.id.settings_item_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, PermissionActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_item_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, ThemeActivity.class);
                // Request code 2131 is matched in onActivityResult, where a RESULT_OK triggers
                // recreate().
                startActivityForResult(intent, 2131);
            }
        });

        // Visibility is set once, when the views are created.
        settingAds.setVisibility(AdConfig.isProVersion ? View.GONE : View.VISIBLE);
        settingAds.setOnClickListener(new ProClickListener());

        findViewById(R.id.settings_item_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, EditSettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    //Interaction when click to PRO
    public class ProClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            launchProPage(SettingsActivity.this);
        }
    }

    /**
     * Only forwards to openProPage on the given activity.
     */
    public static void launchProPage(SettingsActivity activity) {
        activity.openProPage();
    }

    // Opens the Pro store listing directly from Settings.
    public final void openProPage() {
        // Opens the Pro listing with ACTION_VIEW. Any exception, such as having no app to handle
        // it, is logged instead of crashing the screen.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.th.ringtone.maker.pro")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle interaction when the user click to back item
     */
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    }


    /**
     * Handle interaction when the user click to share item
     */
    public class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shares plain text holding a store link built from getPackageName(), so the link
            // always matches the installed package. Sharing goes through a chooser titled with the
            // share string.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }

    /**
     * Handle interaction when the user click to rate item
     */
    public class RateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Uses the same subject as feedback but calls MailSender.openRateDialog instead of
            // sendFeedback.
            String appName = getResources().getString(R.string.app_name_ver28);
            String subject = appName + " " + "ringtonemaker164";
            MailSender.openRateDialog(SettingsActivity.this, "support@app.example", subject);
        }
    }

    /**
     * Handle interaction when the user click to feedback item
     */
    public class FeedbackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String appName = getResources().getString(R.string.app_name_ver28);
            String subject = appName + " " + "ringtonemaker164";
            MailSender.sendFeedback(SettingsActivity.this, "support@app.example", subject);
        }
    }

    /**
     * Handle interaction when the user clicks to the privacy item
     */
    public class PrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Any exception while opening the policy page, including a missing browser, is
                // only logged.
                Uri policyUri = Uri.parse("https://privacy.example/policy");
                Intent policyIntent = new Intent(Intent.ACTION_VIEW, policyUri);
                startActivity(policyIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ReportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The subject is the report label, a colon, the app name and the fixed tag.
            String subject = getResources().getString(R.string.st_report)
                    + ": " + getResources().getString(R.string.app_name_ver28) + " ringtonemaker164";
            // SENDTO with mailto data limits the choice to apps that handle mail addresses. The
            // body is empty, and an ActivityNotFoundException is ignored.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + "support@app.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.title_report)));
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroys the banner, then drops the view references before super.onDestroy.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        policy = null;
        feedback = null;
        rateApp = null;
        shareApp = null;
        btnBack = null;
        settingTheme = null;
        report = null;
        settingAds = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Always starts a new MainActivity and finishes, because MainActivity finishes itself when
        // it opens settings. The back arrow also comes through here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a theme change, ThemeUtils.changedTheme is set to -1 before recreate(), so the rebuilt
        // activity starts after the reset.
        if (requestCode == 2131 && resultCode == Activity.RESULT_OK) {
            Log.d("Settings", "Dev: onActivityResult recreate");
            ThemeUtils.changedTheme = -1;
            recreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Any denied entry shows the notice and returns. Otherwise FolderActivity opens, which
            // includes the case of an empty result array.
            case 6666:
                for (int length = permissions.length, i = 0; i < length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionUtils.showPermissionDenied(this);
                        return;
                    }
                }
                Intent intent = new Intent(this, FolderActivity.class);
                startActivity(intent);
                break;
        }

    }

    public final void attachBannerToLayout() {
        LinearLayout layoutBanner = (LinearLayout) findViewById(R.id.ll_ads);
        MediaUtils.attachBannerAd(layoutBanner, bannerAd);
    }

    public final void callAds() {
        loadBannerAd(getString(R.string.banner_bottom_allscreen_0));
    }

    public final void loadBannerAd(String adId) {
        if (!AdConfig.adsEnabled) {
            return;
        }
        // Same pattern as the home screen's banner. Failure hides the ad, and success shows it and
        // attaches it to ll_ads.
        bannerAd = MediaUtils.createBannerAdAppContext(getContext(), adId, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                if (bannerAd != null) {
                    bannerAd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (bannerAd != null) {
                    bannerAd.setVisibility(View.VISIBLE);
                }
                attachBannerToLayout();
            }
        });
    }

    public Context getContext() {
        return this;
    }

}
