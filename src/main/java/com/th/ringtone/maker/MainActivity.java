/*
 * Runs the app's home screen. onCreate checks the save folder, removes temp files and starts
 * background tasks. It then binds five menu rows and a feedback link to onClick. In the free
 * variant it counts launches and may offer the Pro version. A menu entry that needs a permission
 * opens its screen at once when the check passes; otherwise onRequestPermissionsResult opens it
 * once no requested permission is denied. The banner ad attaches itself when loaded, the exit ad
 * waits for showExitDialog, and onDestroy releases both.
 */
package com.th.ringtone.maker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.th.ringtone.maker.activitys.RingtonesActivity;
import com.th.ringtone.maker.audiorecorder.RecorderActivity;
import com.th.ringtone.maker.contact.ManageContactRingtoneActivity;
import com.th.ringtone.maker.permission.PermissionActivity;

import java.io.File;
import java.io.IOException;

import unnamed.AdConfig;
import unnamed.AudioManager;
import unnamed.FeedbackGate;
import unnamed.MailSender;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.ScanFinishedTask;
import unnamed.StartupTask;
import unnamed.StorageUtils;

@SuppressLint("NonConstantResourceId")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // --- UI resources / state ---
    public final String prefName = "EXIT_APP_PREF_call_recorder";
    /**
     * Together with prefName, names the private SharedPreferences boolean behind the exit dialog's
     * "never show again" box. The checkbox listener writes it on every change and onBackPressed
     * reads it. It defaults to false, so the dialog keeps appearing until the box is ticked.
     */
    public final String prefKey = "EXIT_APP_SEL_call_recorder";
    /**
     * Menu rows and texts are assigned in onCreate after setContentView, and stay null before
     * that.
     */
    public RelativeLayout selectedFilesLayout = null;
    public RelativeLayout recordAudioLayout = null;
    public RelativeLayout manageRingtonesLayout = null;
    public RelativeLayout createdRingtonesLayout = null;
    public RelativeLayout settingsLayout = null;
    public TextView feedbackText = null;
    public TextView noteText = null;
    public TextView noteEditedText = null;

    // --- Ad state ---
    public AdView bannerAd;
    /**
     * Created by loadExitAd but not placed in any layout until showExitDialog hands it to
     * addAdView. It stays null when ads are disabled, and then the dialog opens without an ad.
     */
    public AdView exitAd;
    /**
     * Kept as a field because the positive button's listener dismisses the dialog through this
     * reference. Each call to showExitDialog reassigns it.
     */
    public AlertDialog exitDialog;


    /**
     * Moves an ad view into adLayout. A view can have only one parent, so first every child is
     * removed from the ad's current parent, such as an earlier exit dialog's container. Then
     * adLayout is cleared, made visible and given the ad. Any exception is swallowed and leaves
     * the layouts as they were at that step. A null ad returns at once, so the layout keeps its
     * inflated visibility.
     */
    public final void addAdView(ViewGroup adLayout, AdView adView) {
        if (adView == null) {
            return;
        }
        try {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            adLayout.setVisibility(View.VISIBLE);
            adLayout.removeAllViews();
            adLayout.addView(adView);
        } catch (Exception e){
        }
    }

    /**
     * Stored count 0 becomes 1 and 1 becomes 2. A count of exactly 2 shows the dialog and stores
     * 3. From 3 on, neither branch matches, so the dialog appears at most once per stored counter.
     */
    public final void handleLaunchCount() {
        if (FeedbackGate.getLaunchCount(this) == 2) {
            showRemoveAdsDialog();
            FeedbackGate.setLaunchCount(this, 3);
        } else if (FeedbackGate.getLaunchCount(this) < 2) {
            FeedbackGate.setLaunchCount(this, FeedbackGate.getLaunchCount(this) + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        AudioManager.getInstance(this).preload();

        // Validate save directory
        File testFile = new File(FeedbackGate.getSavePath(this), "tmp.mp3");
        // Probes the save folder by creating tmp.mp3 in it. An IOException resets the save path to
        // the storage default. If the file already exists, createNewFile returns false without
        // throwing and the path is kept. In every case the finally block deletes the probe file.
        try {
            testFile.createNewFile();
        } catch (IOException e) {
            Log.e("Application", "Dev: Exception createNewFile");
            e.printStackTrace();
            FeedbackGate.setSavePath(this, StorageUtils.getDefaultPath());
        } finally {
            testFile.delete();
        }

        // Clean up temp files
        new File(MediaUtils.tempWavPath).delete();

        new File(MediaUtils.tempMp3Path).delete();

        MediaUtils.initExternalAppDir(this);

        new ScanFinishedTask(this).execute();


        // --- Handle intent: start editor for a specific file path ---
        Intent intent = getIntent();
        // An "open_file" extra starts the editor before any view is bound, and a present but null
        // value is passed on as an empty string. onCreate still goes on to build the whole home
        // screen afterwards.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("open_file")) {
                    String filePath = bundle.getString("open_file");
                    if (filePath == null) {
                        filePath = "";
                    }
                    startEditor(filePath);
                }
            }
        }

        // Bind UI
        selectedFilesLayout = (RelativeLayout) findViewById(R.id.selected_files);
        recordAudioLayout = (RelativeLayout) findViewById(R.id.record_audio);
        manageRingtonesLayout = (RelativeLayout) findViewById(R.id.manage_ringtones);
        createdRingtonesLayout = (RelativeLayout) findViewById(R.id.created_ringtones);
        settingsLayout = (RelativeLayout) findViewById(R.id.settings);
        feedbackText = (TextView) findViewById(R.id.feedback_main);
        // The text is wrapped in an underline tag and parsed with Html.fromHtml, so the feedback
        // link shows underlined.
        feedbackText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.feedback_suggestion) + "</u>"));
        noteText = (TextView) findViewById(R.id.txt_note);
        noteText.setText("(" + getString(R.string.note_main) + ")");
        noteEditedText = (TextView) findViewById(R.id.txt_note_edited);
        noteEditedText.setText("(" + getString(R.string.note_edited) + ")");

        // adjust the TextView height to match the icon
        LinearLayout llSelect = (LinearLayout) findViewById(R.id.ln_select);
        // Gives each menu label row the icon's intrinsic height and sets top and left margins of
        // one eighth of it. For example, a 96 px icon gives rows 96 px tall with 12 px margins.
        // The single LayoutParams object built here is applied to all five views.
        Drawable imgIcon = getResources().getDrawable(R.drawable.ic_edited_files);
        int height = imgIcon.getIntrinsicHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        int margin = height / 8;
        params.setMargins(margin, margin, 0, 0);
        llSelect.setLayoutParams(params);
        TextView recordText = (TextView) findViewById(R.id.tv_record);
        recordText.setLayoutParams(params);
        TextView contactText = (TextView) findViewById(R.id.tv_contact);
        contactText.setLayoutParams(params);
        LinearLayout createdLayout = (LinearLayout) findViewById(R.id.ln_created);
        createdLayout.setLayoutParams(params);
        TextView settingsText = (TextView) findViewById(R.id.tv_settings);
        settingsText.setLayoutParams(params);

        // Register click listeners
        feedbackText.setOnClickListener(this);
        selectedFilesLayout.setOnClickListener(this);
        recordAudioLayout.setOnClickListener(this);
        manageRingtonesLayout.setOnClickListener(this);
        createdRingtonesLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

        // Offer the pro version once the launch counter reaches 2 (free variant only)
        if (!AdConfig.isProVersion) {
            handleLaunchCount();
        }

        // Load banner ads in the app
        if (AdConfig.adsEnabled) {
            // A failure while creating ads is only logged, so the rest of onCreate still runs.
            try {
                loadAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posts the permission screen 1000 ms later. The launch is skipped if isDestroying()
        // reports true when the delay ends.
        if (FeedbackGate.needsPermissionPrompt(this)) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroying()) {
                        Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
                        startActivity(intent);
                    }
                }
            }, 1000L);
        }

        new StartupTask(this).start(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The exit ad and the banner are released here, before super.onDestroy().
        if (exitAd != null) {
            exitAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    // --- Ads bootstrap ---
    public final void loadAds(){
        // Both ads are requested here. The banner attaches itself to the bottom layout when it
        // loads. The exit ad is only stored until showExitDialog places it.
        if (AdConfig.adsEnabled) {
            loadBannerAd(getString(R.string.banner_bottom_allscreen_0));
            loadExitAd(getString(R.string.banner_med_exit_0));
        }
    }

    public final void loadExitAd(String adId) {
        if (!AdConfig.adsEnabled) {
            return;
        }
        // Visibility follows the load result: GONE on failure, VISIBLE on success. Nothing is
        // attached here, so an ad that loads late shows inside whichever exit dialog holds it at
        // that moment.
        exitAd = MediaUtils.createBannerAd(getContext(), adId, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                if (exitAd != null) {
                    exitAd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (exitAd != null) {
                    exitAd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void loadBannerAd(String adId) {
        if (!AdConfig.adsEnabled) {
            return;
        }
        // Created through createBannerAdAppContext rather than createBannerAd. On success the ad
        // is made visible and attached to ll_ads. A failure only hides it.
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

    /**
     * Runs from onAdLoaded, so it repeats on every successful banner load, each time finding
     * ll_ads in the layout set in onCreate.
     */
    public final void attachBannerToLayout() {
        LinearLayout bannerAdLayout = (LinearLayout) findViewById(R.id.ll_ads);
        MediaUtils.attachBannerAd(bannerAdLayout, bannerAd);
    }

    /**
     * Builds a no-title dialog with a transparent window, so only the layout's own background
     * shows. OK tries to open the Pro store page, logs any exception, and then dismisses. Cancel
     * only dismisses.
     */
    public final void showRemoveAdsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_remove_ads);
        TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the Play Store page for the Pro variant
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.th.ringtone.maker.pro")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Inflates a new dialog on each call and moves the exit ad into it. The checkbox saves its
     * state the moment it changes, so ticking it and then pressing No still skips this dialog on
     * later back presses. Yes dismisses and finishes after 150 ms. No only cancels.
     */
    public final void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.msg_exit_app);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_exit_app_3, null);

        LinearLayout layoutBanner = (LinearLayout) dialogLayout.findViewById(R.id.ll_ads_container_exit);
        addAdView(layoutBanner, exitAd);

        final CheckBox checkBox = (CheckBox) dialogLayout.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences(prefName, MODE_PRIVATE).edit();
                editor.putBoolean(prefKey, isChecked);
                editor.apply();
            }
        });

        alertDialogBuilder.setView(dialogLayout);
        alertDialogBuilder
                .setPositiveButton(R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitDialog.dismiss();
                                finishDelayed();
                            }
                        }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        exitDialog = alertDialogBuilder.create();

        exitDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK opens the created-ringtones list. Any other result
        // gets only the superclass handling.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, RingtonesActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Permission-gated entries open their screen only when the check passes at once; otherwise
     * onRequestPermissionsResult opens it. Settings also finishes this activity, and
     * SettingsActivity's back handling starts it again. Recording opens without a permission check
     * here.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            case R.id.created_ringtones:
                if (PermissionUtils.checkRingtonesPermission(this)) {
                    intent = new Intent(this, RingtonesActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.selected_files:
                // The same 6666 is matched in onRequestPermissionsResult, which opens
                // ControlActivity once no permission is denied.
                if (PermissionUtils.checkStoragePermission(this, 6666)) {
                    intent = new Intent(this, ControlActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.manage_ringtones:
                if (PermissionUtils.checkContactsPermission(this)) {
                    intent = new Intent(this, ManageContactRingtoneActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.record_audio:
                intent = new Intent(this, RecorderActivity.class);
                startActivity(intent);
                break;

            case R.id.feedback_main:
                // The subject is the app name followed by a fixed tag. SettingsActivity builds the
                // same subject for feedback and rating.
                MailSender.sendFeedback(this, "support@app.example", getResources().getString(R.string.app_name_ver28) + " ringtonemaker164");
                break;
        }

    }


    /**
     * Posts finish() 150 ms later on a Handler bound to the calling thread's Looper. Both ways of
     * exiting through back go through this method.
     */
    public final void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    @Override
    public void onBackPressed() {
        // The flag is read again on every back press, so a box ticked in the current dialog
        // applies the next time.
        if (getSharedPreferences(prefName, MODE_PRIVATE).getBoolean(prefKey, false)) {
            finishDelayed();
            return;
        }
        showExitDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For each handled code, any single denied entry shows the denied notice and returns
        // without opening anything. An empty result array skips the loop, so the matching screen
        // still opens. Codes not listed here are ignored.
        switch (requestCode) {
            case PermissionUtils.REQUEST_RINGTONES:

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionUtils.showPermissionDenied(this);
                        return;
                    }
                }
                Intent intent = new Intent(this, RingtonesActivity.class);
                startActivity(intent);
                break;
            case 6666:

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionUtils.showPermissionDenied(this);
                        return;
                    }
                }
                Intent pickerIntent = new Intent(this, ControlActivity.class);
                startActivity(pickerIntent);
                break;

            case PermissionUtils.REQUEST_CONTACTS:

                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        PermissionUtils.showPermissionDenied(this);
                        return;
                    }
                }
                Intent contactsIntent = new Intent(this, ManageContactRingtoneActivity.class);
                startActivity(contactsIntent);
                break;
        }
    }

}
