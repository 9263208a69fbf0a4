/*
 * Drives the recording screen. Button clicks send numbered commands to MainService, and start,
 * pause and resume also post a matching message to the screen's own handler so the UI changes at
 * once. RecordHandler is where recordState and the visible controls change with incoming messages,
 * including those arriving through the Messenger handed to the service with command 6. The views
 * are looked up only when message 5 arrives, so the view fields stay null until then. After a
 * stop, the screen dims and offers discard, which deletes the last recorded file, or done, which
 * scans the file and opens the editor; both close the screen.
 */
package com.th.ringtone.maker.audiorecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;

import java.io.File;

import unnamed.AdConfig;
import unnamed.AnimationHelper;
import unnamed.FileUtils;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.StorageChecker;
import unnamed.StorageUtils;

public class RecorderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onDestroy; once it is true RecordHandler ignores every message, because the view
     * fields have been cleared.
     */
    private boolean finished;
    /**
     * Wraps the shared handler and is sent to the service, so messages from the recorder land in
     * RecordHandler.
     */
    private Messenger messenger;
    // 0 idle, 1 recording, 2 paused
    private int recordState;

    /**
     * All of these stay null until initViews runs for message 5 and are nulled again in onDestroy.
     */
    private ImageView pauseButton = null;
    private ImageView stopButton  = null;
    private TextView discardButton = null;
    private TextView doneButton = null;
    private ImageView settingsButton = null;
    private TextView durationText = null;
    private ImageView recordingIcon = null;
    private RelativeLayout recordInfoLayout = null;

    /**
     * The banner is created by loadAds and is paused, resumed and destroyed along with the
     * activity.
     */
    private AdView adView;

    private AnimationHelper animator;

    private RelativeLayout headerLayout = null;
    private RelativeLayout controlLayout = null;
    private ImageView bottomView = null;

    private boolean saveOnExit;
    private Context context;
    private ImageView iconAnimation;
    private ImageView backButton;
    private RelativeLayout pauseLayout;

    /**
     * Blink period of the pause button in milliseconds.
     */
    private int delay = 300;
    private Handler timerHandler = new Handler();
    /**
     * Toggles the pause button's visibility and reposts itself after delay, so it blinks until
     * updateTimer(1) removes it, or stops once onDestroy has nulled the button.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (pauseButton == null) {
                return;
            }

            if (pauseButton.isShown()) {
                pauseButton.setVisibility(View.GONE);
                timerHandler.postDelayed(blinkRunnable, delay);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
                timerHandler.postDelayed(blinkRunnable, delay);
            }
        }
    };

    /**
     * The handler that sendRecordMessage posts to; null means there is no live screen to receive
     * messages.
     */
    public static Handler recordHandler;
    /**
     * This screen's own handler, which onDestroy compares so that only its owner clears the shared
     * field.
     */
    private final Handler ownHandler = new RecordHandler();

    public RecorderActivity() {
        // Each new instance replaces the shared handler. Its onDestroy sets it back to null while
        // it is still its own, after which sendRecordMessage drops messages.
        recordHandler = ownHandler;
    }

    /**
     * Posts code what with arg1 set to arg to the current screen; with no live screen the message
     * is dropped.
     */
    public static void sendRecordMessage(int what, int arg) {
        if (recordHandler != null) {
            Message message = Message.obtain(null, what);
            message.arg1 = arg;
            recordHandler.sendMessage(message);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record);
        context = this;
        saveOnExit = false;

        // start the service only when the storage is usable
        int error = StorageChecker.checkStorage();
        // Error 1 shows the missing-storage dialog, and any other nonzero value shows the
        // storage-full dialog; both finish the screen on OK, and in that case the service is never
        // started.
        if (error != 0) {
            showDialog((error == 1) ? 4 : 3);
        } else {
            startRecordService();
        }
        if (AdConfig.adsEnabled) {
            // Any exception while setting up ads is swallowed, and the screen carries on without a
            // banner.
            try {
                callAds();
            } catch (Exception e) {
            }
        }
    }

    /* ============================================================
     * UI
     * ============================================================*/

    private void initViews() {

        // Called only for handler message 5; it binds every control, wires the listeners and sets
        // recordState to idle.
        controlLayout = (RelativeLayout) findViewById(R.id.layout_control);
         
        recordInfoLayout = (RelativeLayout) findViewById(R.id.layout_record_info);

        bottomView = (ImageView) findViewById(R.id.view_bottom);

        headerLayout = (RelativeLayout) findViewById(R.id.layout_main_header);

        pauseButton = (ImageView) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(new PauseClickListener());

        stopButton = (ImageView) findViewById(R.id.btn_record_stop);
        stopButton.setOnClickListener(new StopClickListener());

        iconAnimation = (ImageView) findViewById(R.id.icon_animation);

        discardButton = (TextView) findViewById(R.id.btn_discard);
        discardButton.setOnClickListener(this);
        
        doneButton = (TextView) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        
        settingsButton = (ImageView) findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new SettingsClickListener());
        
        durationText = (TextView) findViewById(R.id.text_duration);
        durationText.setText("00:00");
        
        recordingIcon = (ImageView) findViewById(R.id.recording_icon);
        
        // The helper is built around the pause button.
        animator = new AnimationHelper(this, pauseButton);

        // The pause button and its surrounding layout both get a PauseClickListener, so a click on
        // either pauses or resumes.
        pauseLayout = (RelativeLayout) findViewById(R.id.layout_pause);
        pauseLayout.setOnClickListener(new PauseClickListener());

        // Starting in the idle state means the first click on the stop button starts a recording.
        recordState = 0;

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new BackClickListener());
    }

  private void showAds() {
    // Puts the loaded banner into the ads container; it runs from onAdLoaded.
    LinearLayout adLayout = findViewById(R.id.ll_ads);
    MediaUtils.attachBannerAd(adLayout, adView);
  }

  private void loadAds(String adUnitID) {
      if (AdConfig.adsEnabled) {
          // The listener hides the banner when loading fails, and shows and attaches it once it
          // loads.
          adView = MediaUtils.createBannerAd(getAdContext(), adUnitID, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              super.onAdFailedToLoad(loadAdError);
              if (adView != null) adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
              super.onAdLoaded();
              if (adView != null) adView.setVisibility(View.VISIBLE);
              showAds();
            }
          });
      }
  }

    /* ============================================================
     * Click on back in Activity
     * ============================================================*/

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // While recording or paused, back stops the recording and keeps the screen open for
            // discard or done; when idle, it closes the screen.
            if (recordState == 1 || recordState == 2) {
                stopRecordingUi();
            } else {
                finish();
            }
        }
    }

    /* ============================================================
     * Click on pause buton
     * ============================================================*/

    private class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Pause sends command 4 and resume sends command 5, while local messages 3 and 4
            // switch the UI right away. In the idle state a click does nothing.
            if (recordState == 1) {
                MediaUtils.startServiceSafely(RecorderActivity.this, MainService.commandIntent(RecorderActivity.this, 4));
                RecorderActivity.sendRecordMessage(3, 0);
            } else if (recordState == 2) {
                MediaUtils.startServiceSafely(RecorderActivity.this, MainService.commandIntent(RecorderActivity.this, 5));
                RecorderActivity.sendRecordMessage(4, 0);
            }
        }
    }

    /* ============================================================
     * Click on stop button
     * ============================================================*/
    private void stopRecordingUi() {
        // Only a running or paused recording sends stop; the pause button is left visible but
        // disabled, and the other areas are dimmed to 10% opacity.
        if (recordState == 1 || recordState == 2) {
            MediaUtils.startServiceSafely(this, MainService.commandIntent(this, 3));
            discardButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            onRecordingStopped();
            pauseButton.setEnabled(false);
            stopButton.setEnabled(false);
            
            disableControls();
        }
        // Runs in every state: it removes any pending blink and leaves the pause button visible.
        updateTimer(1);
    }
    
    /**
     * Make screen darken
     */
    private void disableControls() {       
        recordInfoLayout.setAlpha(0.1f);
        recordInfoLayout.setEnabled(false);
        
        headerLayout.setAlpha(0.1f);
        headerLayout.setEnabled(false);
        
        controlLayout.setAlpha(0.1f);
        controlLayout.setEnabled(false);
        
        bottomView.setAlpha(0.1f);
        bottomView.setEnabled(false);
    }

    private class StopClickListener implements View.OnClickListener {

        public StopClickListener() {
        }

        @Override
        public void onClick(View v) {
            if(recordState == 0) {
                // When the check fails, no start is sent here; a later grant delivered to
                // onRequestPermissionsResult with the record request code starts the recording the
                // same way.
                if(!PermissionUtils.checkRecordPermission(RecorderActivity.this)) {
                    return;
                }
                MediaUtils.startServiceSafely(RecorderActivity.this, MainService.commandIntent(RecorderActivity.this, 2));
                // Message 0 switches the screen to the recording state without waiting for the
                // service.
                RecorderActivity.sendRecordMessage(0, 0);
            } else {
                stopRecordingUi();
            }
        }
    }

    /* ============================================================
     * Click on settings button
     * ============================================================*/
    private class SettingsClickListener implements View.OnClickListener {

        public SettingsClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Opens the settings screen; the volume and quality stored there are read by the
            // service on the next start.
            startActivity(new Intent(RecorderActivity.this, RecorderSettingsActivity.class));
        }
    }

    /* ============================================================
     * SERVICE
     * ============================================================*/

    private void startRecordService() {
        // recordHandler holds the handler set by the most recent constructor, so the Messenger
        // delivers into that screen's RecordHandler.
        messenger = new Messenger(recordHandler);
        Intent intent = MainService.commandIntent(this, 6);
        intent.putExtra(MainService.messengerKey, messenger);
        MediaUtils.startServiceSafely(this, intent);
    }

    /* ============================================================
     * HANDLERS
     * ============================================================*/

    public class RecordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A destroyed screen ignores all messages, since its views are null.
            if (!isFinished(RecorderActivity.this)) {
                int what = msg.what;
                // Codes 34, 35, 39 and 40 take the reset branch below; all other codes go through
                // the switch.
                if (what != 34 && what != 35 && what != 39 && what != 40) {
                    switch (what) {

                        case 0: // recording started
                            setRecordState(RecorderActivity.this, 1);
                            // Before message 5 has bound the views, the settings button is null;
                            // the state still becomes recording, but no view is touched.
                            if (getSettingsButton(RecorderActivity.this) == null) {
                                break;
                            }
                            getSettingsButton(RecorderActivity.this).setVisibility(View.INVISIBLE);

                            getRecordInfoLayout(RecorderActivity.this).setVisibility(View.VISIBLE);
                            getPauseButton(RecorderActivity.this).setVisibility(View.VISIBLE);

                            getDurationText(RecorderActivity.this).setText(StorageUtils.formatDuration(0));
                            getRecordingIcon(RecorderActivity.this).setVisibility(View.VISIBLE);
                            onRecordingStartedStatic(RecorderActivity.this);
                            // updateTimer(1) removes any blink and leaves the pause button steady
                            // while recording.
                            updateTimerStatic(RecorderActivity.this, 1);
                            break;

                        case 1: // recording stopped
                            getSettingsButton(RecorderActivity.this).setVisibility(View.VISIBLE);
                            getRecordInfoLayout(RecorderActivity.this).setVisibility(View.VISIBLE);
                            // Once stopped, the stop button no longer accepts clicks; the pause
                            // button is hidden, and updateTimer(0) then starts the blink runnable.
                            getStopButton(RecorderActivity.this).setClickable(false);
                            getRecordingIcon(RecorderActivity.this).setVisibility(View.GONE);
                            getPauseButton(RecorderActivity.this).setVisibility(View.GONE);
                            onRecordingStoppedStatic(RecorderActivity.this);
                            updateTimerStatic(RecorderActivity.this, 0);
                            setRecordState(RecorderActivity.this, 0);
                            break;

                        case 2: // elapsed time in arg1
                            // Negative values and unbound views are skipped; a value such as 65 is
                            // formatted by StorageUtils.formatDuration.
                            if (msg.arg1 >= 0 && getDurationText(RecorderActivity.this) != null) {
                                getDurationText(RecorderActivity.this).setText(StorageUtils.formatDuration(msg.arg1));
                            }
                            break;

                        case 3: // recording paused
                            // On pause, the recording icon hides and updateTimer(0) starts the
                            // pause button blinking.
                            setRecordState(RecorderActivity.this, 2);
                            getSettingsButton(RecorderActivity.this).setVisibility(View.INVISIBLE);
                            getRecordInfoLayout(RecorderActivity.this).setVisibility(View.VISIBLE);
                            getRecordingIcon(RecorderActivity.this).setVisibility(View.GONE);
                            onRecordingStoppedStatic(RecorderActivity.this);
                            updateTimerStatic(RecorderActivity.this, 0);
                            break;

                        case 4: // recording resumed
                            // On resume, the blink stops and the recording icon returns.
                            setRecordState(RecorderActivity.this, 1);
                            getRecordingIcon(RecorderActivity.this).setVisibility(View.VISIBLE);
                            onRecordingStartedStatic(RecorderActivity.this);
                            updateTimerStatic(RecorderActivity.this, 1);
                            break;

                        case 5:
                            initViewsStatic(RecorderActivity.this);
                            break;

                        case 6: // stop the recording or leave, like the back button
                            // When neither recording nor paused, the screen just closes; otherwise
                            // it stops as the back button does.
                            if (getRecordState(RecorderActivity.this) != 1
                                    && getRecordState(RecorderActivity.this) != 2) {
                                RecorderActivity.this.finish();
                                break;
                            }
                            stopRecordingUiStatic(RecorderActivity.this);
                            break;

                        default:
                            break;
                    }
                } else {
                    // reset the screen and show dialog 2
                    getSettingsButton(RecorderActivity.this).setVisibility(View.VISIBLE);
                    getRecordInfoLayout(RecorderActivity.this).setVisibility(View.GONE);
                    // The pause button is made visible and updateTimer(1) keeps it steady.
                    getPauseButton(RecorderActivity.this).setVisibility(View.VISIBLE);
                    onRecordingStoppedStatic(RecorderActivity.this);
                    updateTimerStatic(RecorderActivity.this, 1);
                    getDurationText(RecorderActivity.this).setText(StorageUtils.formatDuration(0));
                    // recordState returns to idle before dialog 2 opens; its OK button only
                    // dismisses it, so the stop button can start a new recording.
                    setRecordState(RecorderActivity.this, 0);
                    RecorderActivity.this.showDialog(2);
                }
            }
        }
    }

    /**
     * These static accessors let the inner handler read and write the screen's private fields and
     * call its private methods; each one only forwards to the instance.
     */
    private static boolean isFinished(RecorderActivity activity) {
        return activity.finished;
    }

    private static int getRecordState(RecorderActivity activity) {
        return activity.recordState;
    }

    private static int setRecordState(RecorderActivity activity, int state) {
        activity.recordState = state;
        return state;
    }

    private static void initViewsStatic(RecorderActivity activity) {
        activity.initViews();
    }

    private static void stopRecordingUiStatic(RecorderActivity activity) {
        activity.stopRecordingUi();
    }

    private static ImageView getSettingsButton(RecorderActivity activity) {
        return activity.settingsButton;
    }

    private static RelativeLayout getRecordInfoLayout(RecorderActivity activity) {
        return activity.recordInfoLayout;
    }

    private static ImageView getPauseButton(RecorderActivity activity) {
        return activity.pauseButton;
    }

    private static TextView getDurationText(RecorderActivity activity) {
        return activity.durationText;
    }

    private static ImageView getRecordingIcon(RecorderActivity activity) {
        return activity.recordingIcon;
    }

    private static void onRecordingStartedStatic(RecorderActivity activity) {
        activity.onRecordingStarted();
    }

    private static void updateTimerStatic(RecorderActivity activity, int mode) {
        activity.updateTimer(mode);
    }

    private static ImageView getStopButton(RecorderActivity activity) {
        return activity.stopButton;
    }



    /* ============================================================
     * SUPPORT FUNCTIONS
     * ============================================================*/

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed: it only sends command 7, which detaches the recorder's
                // client, and it neither closes the screen nor stops the recording.
                MediaUtils.startServiceSafely(this, MainService.commandIntent(this, 7));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Releases the banner, marks the screen finished and then drops the view references that
        // later messages would otherwise use.
        if (adView != null) adView.destroy();
        finished = true;
        messenger = null;
        // Clearing the shared handler keeps sendRecordMessage from reaching this destroyed screen;
        // a newer screen's handler stays.
        if (recordHandler == ownHandler) {
            // Clearing the field makes sendRecordMessage drop any later message.
            recordHandler = null;
        }
        settingsButton = null;
        pauseButton = null;
        stopButton = null;
        durationText = null;
        animator = null;
        recordInfoLayout = null;
        headerLayout = null;
        controlLayout = null;
        bottomView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    // 1 stops the pause button blinking, anything else starts it
    private void updateTimer(int mode) {
        // Removing the callbacks before showing the button ensures that a pending toggle cannot
        // hide it again.
        if (mode == 1) {
            timerHandler.removeCallbacks(blinkRunnable);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            // Posts the first toggle after delay, and the runnable keeps itself going from there.
            timerHandler.postDelayed(blinkRunnable, delay);
        }
    }

    private static void onRecordingStoppedStatic(RecorderActivity activity) {
        activity.onRecordingStopped();
    }

    private void onRecordingStopped() {
    }

    private void onRecordingStarted() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 6668 is handled here, and a single denied entry stops the start. An
        // empty result is a dismissed request and starts nothing.
        if (requestCode == PermissionUtils.REQUEST_RECORD && grantResults.length > 0) {
            // For example, results [GRANTED, DENIED] reach the denied entry and call
            // onPermissionDenied, while [GRANTED] starts recording as the stop button would.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    PermissionUtils.onPermissionDenied(this);
                    return;
                }
            }
            MediaUtils.startServiceSafely(context, MainService.commandIntent(context, 2));
            // Message 0 updates the UI to recording, just as a click on the stop button does.
            RecorderActivity.sendRecordMessage(0, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // 2 microphone busy; 4 no storage and 3 storage full, after which the screen cannot record
        int message = (id == 2) ? R.string.rec_mic_busy : (id == 4) ? R.string.rec_storage_missing : R.string.rec_storage_full;
        // Dialog 2 gets no listener on OK, which only dismisses it; dialogs 3 and 4 finish the
        // screen.
        return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, (id == 2) ? null : (dialog, which) -> finish()).create();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_discard:
                // The path is the one the service saved for the latest recording; discard deletes
                // that file if it exists and then closes the screen.
                saveOnExit = false;
                File file = new File(FileUtils.getLastRecordPath(this));
                if (file.exists()) {
                    file.delete();
                }
                finish();
                break;
            case R.id.btn_done:
                saveOnExit = true;
                String filePath = FileUtils.getLastRecordPath(this);
                // The media scan broadcast adds the finished file to the media index before the
                // editor is opened with the same path.
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath)));
                sendBroadcast(intent);
                startEditor(filePath);
                finish();
                break;
        }
    }

    public void callAds() {
        // Reads the banner unit id from resources and passes it on; loadAds does nothing when ads
        // are disabled.
        String adUnitID = getString(R.string.banner_bottom_allscreen_0);
        loadAds(adUnitID);
    }

    public Context getAdContext() {
        return this;
    }

}
