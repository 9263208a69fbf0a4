/*
 * Opens the audio file named by the launching intent and reads its duration and decoded data on
 * background threads. It then shows the audio as a scrollable waveform with a start marker and an
 * end marker that select a range, measured in waveform pixels. Marker drags, key nudges, the two
 * time fields and the hold-to-repeat arrow buttons all change startPos and endPos. updateUi then
 * redraws the waveform and places the markers from those values and scrollOffset. A
 * PlayerController shares one EditSettings with the activity: in trim mode a 100 ms tick pauses
 * playback at the end marker, and in cut mode it jumps over the marked range. Saving runs an
 * FFmpegKit task with the settings, registers the output in MediaStore and a local database, and
 * can make it the default ringtone or notification. Opus input in waveform mode is first converted
 * to a temporary mp3 and loaded again.
 */
package com.th.ringtone.maker.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.LogCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.ffmpeg.FFmpegKitUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AdConfig;
import unnamed.AudioExtensions;
import unnamed.CodecDetector;
import unnamed.DefaultRingtoneDialog;
import unnamed.EditSettings;
import unnamed.FeedbackGate;
import unnamed.FileExtUtils;
import unnamed.FileMetadata;
import unnamed.KeyboardUtils;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.PlayerCallback;
import unnamed.PlayerController;
import unnamed.ProgressDialog;
import unnamed.RingtoneEntry;
import unnamed.VoiceDatabaseHelper;
import unnamed.StorageUtils;
import unnamed.TimeUtils;
import unnamed.ViewAnimUtils;

/**
 * The activity is its own listener for marker, waveform, click, touch, player and seek-bar events,
 * so every input path writes the same fields. Positions such as startPos, endPos, scrollOffset and
 * totalFrames are waveform pixels at the current zoom, and only the WaveformView converts them to
 * seconds or milliseconds.
 */
@SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
public class RingtoneEditActivity extends BaseActivity implements
        MarkerView.MarkerListener, WaveformView.WaveformListener, View.OnClickListener, View.OnTouchListener, PlayerCallback, OnSeekChangeListener {

    public Context context;
    // filePath starts as the intent path and is switched to the temporary mp3 or wav path after an
    // opus conversion. extension is the lowercase suffix from getExtension, including its dot, or
    // ".null" when the path has no dot.
    public String filePath, title, extension;
    @BindView(R.id.tv_time_start)
    public EditText timeStart;
    @BindView(R.id.tv_time_end)
    public EditText timeEnd;
    @BindView(R.id.i_seek_bar)
    public IndicatorSeekBar iSeekBar;
    @BindView(R.id.view_bottom_edit)
    public View viewEditBottom;
    @BindView(R.id.iv_bg_bottom)
    public View bgBottom;
    @BindView(R.id.view_blur_hint)
    public View viewBlur;
    @BindView(R.id.view_time)
    public View viewTimeStart;
    @BindView(R.id.view_time_end)
    public View viewTimeEnd;
    @BindView(R.id.tv_title)
    public TextView tvTitleBottom;
    @BindView(R.id.tv_hint_type)
    public TextView tvHintType;
    @BindView(R.id.tv_volume)
    public TextView tvVolume;
    @BindView(R.id.tv_fade_in)
    public TextView tvFadeIn;
    @BindView(R.id.tv_fade_out)
    public TextView tvFadeOut;
    @BindView(R.id.tv_hint_cut)
    public TextView viewHint;
    @BindView(R.id.tv_hint_trim)
    public TextView viewHint2;
    @BindView(R.id.tv_title_start)
    public TextView titleStart;
    @BindView(R.id.tv_title_end)
    public TextView titleEnd;
    @BindView(R.id.tv_progress)
    public TextView tvProgress;
    @BindView(R.id.tv_note_volume)
    public TextView tvNoteVolume;
    @BindView(R.id.tv_time_result)
    public TextView mTimeResult;
    @BindView(R.id.btn_cut)
    public RelativeLayout btnCut;
    @BindView(R.id.btn_trim)
    public RelativeLayout btnTrim;
    @BindView(R.id.iv_switch_left)
    public ImageView btnSwitchLeft;
    @BindView(R.id.iv_switch_right)
    public ImageView btnSwitchRight;
    @BindView(R.id.btn_play)
    public ImageView mPlayButton;
    @BindView(R.id.iv_trim)
    public ImageView ivTrim;
    @BindView(R.id.iv_cut)
    public ImageView ivCut;
    @BindView(R.id.tv_trim)
    public TextView tvTrim;
    @BindView(R.id.tv_cut)
    public TextView tvCut;
    @BindView(R.id.audio_name)
    public TextView mAudioName;
    @BindView(R.id.info)
    public TextView mInfo;
    @BindView(R.id.zoom_out)
    public ImageView mZoomOutButton;
    @BindView(R.id.waveform)
    public WaveformView mWaveformView;
    @BindView(R.id.startmarker)
    public MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    public MarkerView mEndMarker;
    // Rebuilt from filePath on each load, so CheckFileThread and ReadFileThread always see the
    // current source.
    public File audioFile;
    public ProgressDialog progressDialog;
    // One instance is shared with the PlayerController and FFmpegKitUtils, so changes here reach
    // playback only after updateSettings is called with it.
    public EditSettings editSettings;
    // Stays null until ReadFileThread decodes the file; initWaveformState dereferences it, so that
    // method runs only after a successful decode.
    public AudioExtensions soundFile;
    public Handler mainHandler;
    // Codec name from CodecDetector; "opus" sends waveform-mode loading through convertOpusToMp3,
    // and it is overwritten with "mp3" or "wav" after a conversion.
    public String format = "";
    public float density;
    // Counts taps on the hint overlay: the first tap moves to the second hint and any later tap
    // hides the overlay for good.
    public int hintStep = 0;
    // Compared with the touch-up time in onWaveformTouchEnd; a touch shorter than 300 ms counts as
    // a tap that seeks playback.
    public long touchDownTime;
    // The marker margins are set in loadGui from 15 dp and 10 dp, so at density 2.0 they are 30 px
    // and 20 px.
    public int screenWidth, screenHeight, markerTopMargin, markerBottomMargin;
    // scrollOffset is the waveform pixel shown at the left edge, and targetOffset is where
    // updateUi eases it toward. flingVelocity decays in updateUi, the AtDragStart values are
    // snapshots taken at press time, and scrollStep is the pixel width of 0.1 s.
    public int waveformWidth, playbackPos, scrollOffset, targetOffset, flingVelocity, startPosAtDragStart,
            endPosAtDragStart, offsetAtDragStart, scrollStep;
    public float dragStartX;
    // totalFrames is the waveform length in pixels; startPos and endPos are kept within
    // 0..totalFrames by clampToRange and the explicit caps.
    public int totalFrames, startPos, endPos;
    // These flags mirror whether each marker is currently drawn at full alpha, so updateUi shows
    // or hides a marker only on a change.
    public boolean endMarkerVisible, startMarkerVisible;
    // Timestamp used by updateProgress to push at most one progress value per 100 ms.
    public long lastProgressTime;
    public PlayerController playerController;
    // draggingMarker is true during any marker or waveform touch and freezes scroll easing.
    // audioLoaded is cleared by BackCancelListener so loading stops and the editor closes. resumed
    // gates every dialog. resultSet decides whether onBackPressed reports RESULT_OK.
    public boolean draggingMarker, audioLoaded, layoutInitialized, userSeeking, resumed, resultSet;
    // Seconds added per repeat tick by touchRepeatRunnable: ±0.1 for the field whose arrow is
    // held, and 0 for the other.
    public double startStep = 0, endStep = 0;
    public TextWatcher timeTextWatcher;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The URI handling below leaves filePath empty when there is no usable file, and the
        // existence check after it closes the activity in that case.
        final Intent intent = getIntent();
        Uri rawUri = intent.getData();
        // File URIs become a path only when that file exists; a missing one leaves the path empty.
        // Any other URI string is used as the path as is.
        if (rawUri != null) {
            if (TimeUtils.isFileUri(rawUri)) {
                String filename = rawUri.toString();
                File file = new File(URI.create(filename).getPath());
                if (file.exists()) {
                    this.filePath = file.getPath();
                } else {
                    this.filePath = "";
                }
            } else {
                this.filePath = rawUri.toString();
                // A temporary conversion output passed in as the source triggers a read-error
                // dialog, whose OK button leaves the editor.
                if (filePath.equals(MediaUtils.tempWavPath) || filePath.equals(MediaUtils.tempMp3Path)) {
                    showErrorResource(new Exception("error"), R.string.read_error);
                }
            }
        } else {
            this.filePath = "";
        }
        // The return follows onBackPressed so nothing below runs for a missing file; no views are
        // bound at that point.
        this.audioFile = new File(filePath);
        if (!this.audioFile.exists()) {
            onBackPressed();
            return;
        }
        // Order matters here. init creates timeTextWatcher and editSettings, which loadGui
        // attaches and reads, and loadGui binds the views that loadAudioFile writes to.
        init();
        enableFfmpegLogs();
        loadGui();
        loadAudioFile();
        if (FeedbackGate.isShowHint(this)) {
            showHintOverlay();
        }

        if (AdConfig.adsEnabled) loadBannerAds();
    }

    // Resets per-screen state, creates the shared EditSettings and PlayerController, and builds
    // the watcher for the two time fields. It must run before loadGui.
    public final void init() {
        context = this;
        resultSet = false;
        layoutInitialized = false;
        this.editSettings = new EditSettings();
        this.editSettings.waveformMode = FeedbackGate.isWaveformEnabled(this);
        this.editSettings.inputPath = this.filePath;
        // Temporary files from an earlier opus conversion are removed before a new load, so a
        // conversion never picks up stale output.
        new File(MediaUtils.tempWavPath).delete();
        new File(MediaUtils.tempMp3Path).delete();

        this.playerController = new PlayerController(this, this, this.editSettings);
        this.soundFile = null;
        this.userSeeking = false;
        this.mainHandler = new Handler();

        // One watcher serves both fields, and it chooses its branch by which field has focus, not
        // by which Editable changed. Text set while neither field is focused, as updateTimeFields
        // does, moves no marker.
        timeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (timeStart.hasFocus()) {
                    try {
                        // Both fields are parsed; an empty or non-numeric field throws
                        // NumberFormatException, which is ignored, so the markers stay where they
                        // were.
                        double startTime = Double.parseDouble(timeStart.getText().toString());
                        double endTime = Double.parseDouble(timeEnd.getText().toString());
                        // The start is clamped to 0..end, so typing 12.5 while the end reads 10
                        // places the start marker at 10 s.
                        startTime = Math.max(0, Math.min(endTime, startTime));
                        startPos = mWaveformView.secondsToPixels(startTime);
                        syncTimeInputs();
                        updateSaveTimeLabel();
                        updateUi();
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (timeEnd.hasFocus()) {
                    try {
                        double endTime = Double.parseDouble(timeEnd.getText().toString());
                        double startTime = Double.parseDouble(timeStart.getText().toString());
                        // The end is raised to at least the start and then capped at totalFrames
                        // pixels, so typing past the file length puts the end marker at the
                        // waveform end.
                        endTime = Math.max(endTime, startTime);
                        int newEnd = mWaveformView.secondsToPixels(endTime);
                        endPos = Math.min(newEnd, totalFrames);
                        syncTimeInputs();
                        updateSaveTimeLabel();
                        updateUi();
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        };
    }

    // Registers global FFmpegKit callbacks: every log line is turned into a progress fraction for
    // the open dialog, and statistics are only logged.
    public final void enableFfmpegLogs() {
        FFmpegKitConfig.enableLogCallback(new LogCallback() {
            @Override
            public void apply(com.arthenica.ffmpegkit.Log log) {
                Log.d("Edit", "Dev: enableLogCallback " + log.getMessage());
                // Lines without a time stamp parse to 0, so the dialog briefly shows 0 until the
                // next timed line.
                updateProgress(parseFfmpegProgress(log.getMessage()));
            }
        });
        FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                Log.d("Edit", "Dev: enableStatisticsCallback " + String.format(
                        "frame: %d, time: %d", newStatistics.getVideoFrameNumber(), newStatistics.getTime()));
            }
        });
    }

    // Binds the views, reads the screen size and density, and wires every click, touch and text
    // listener to this activity before any audio is loaded.
    public final void loadGui() {
        setContentView(R.layout.activity_editor);
        ButterKnife.bind(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        // Marker offsets from the top and bottom of the waveform area, scaled by density so they
        // keep the same physical size.
        this.markerTopMargin = (int) (15 * density);
        this.markerBottomMargin = (int) (10 * density);
        this.btnSwitchLeft.setOnClickListener(this);
        this.btnSwitchRight.setOnClickListener(this);
        this.mPlayButton.setOnClickListener(this);
        this.btnCut.setOnClickListener(this);
        this.btnTrim.setOnClickListener(this);
        this.timeStart.addTextChangedListener(this.timeTextWatcher);
        this.timeEnd.addTextChangedListener(this.timeTextWatcher);
        findViewById(R.id.btn_replay).setOnClickListener(this);
        findViewById(R.id.btn_seek_2).setOnClickListener(this);
        findViewById(R.id.zoom_in).setOnClickListener(this);
        this.mZoomOutButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_time_result).setOnClickListener(this);
        updatePlayButtonIcon();
        this.mWaveformView.setListener(this);
        // totalFrames is zeroed so updateUi works on an empty waveform until initWaveformState
        // sets the real length.
        this.totalFrames = 0;
        if (mWaveformView != null) {
            this.mWaveformView.reset();
        }

        if (this.soundFile != null && this.editSettings != null) {
            this.soundFile.release();
            this.mWaveformView.setSoundFile(this.soundFile, this.editSettings);
            this.mWaveformView.setDensity(this.density);
            totalFrames = this.mWaveformView.maxPos();
        }

        this.mStartMarker.setListener(this);
        setMarkerAlpha(this.mStartMarker, 255.0f);
        this.mStartMarker.setFocusable(true);
        this.mStartMarker.setFocusableInTouchMode(true);
        this.startMarkerVisible = true;
        this.mEndMarker.setListener(this);
        setMarkerAlpha(this.mEndMarker, 255.0f);
        this.mEndMarker.setFocusable(true);
        this.mEndMarker.setFocusableInTouchMode(true);
        this.endMarkerVisible = true;
        mAudioName.setText(getDisplayFileName());
        findViewById(R.id.iv_up_time).setOnTouchListener(this);
        findViewById(R.id.iv_down_time).setOnTouchListener(this);
        findViewById(R.id.iv_up_time_end).setOnTouchListener(this);
        findViewById(R.id.iv_down_time_end).setOnTouchListener(this);
        viewBlur.setOnClickListener(this);
        iSeekBar.setOnSeekChangeListener(this);
        updateModeButtons();
        // The value 2 matches neither marker, so both time editors get the normal background and
        // neither title is shown.
        highlightTimeEditor(2);
        updateUi();
    }


    // Reads the title and artist, detects the codec, shows a cancelable progress dialog, and
    // starts the file check and the decode threads, which run with no ordering between them.
    public final void loadAudioFile() {
        mAudioName.setText(getDisplayFileName());
        this.audioFile = new File(this.filePath);
        this.extension = getExtension(this.filePath);
        FileMetadata metadata = new FileMetadata(this, this.filePath);
        this.title = metadata.title;
        String artist = metadata.artist;
        // The window title is "title - artist" only when the artist is non-empty, otherwise just
        // the title.
        setTitle(artist != null && artist.length() > 0 ? this.title + " - " + artist : this.title);
        this.lastProgressTime = System.currentTimeMillis();
        this.audioLoaded = true;
        String fileType = FileExtUtils.getFileType(this.filePath);
        this.format = CodecDetector.detect(fileType, this.filePath);
        // Opus input gets a dialog carrying the conversion message, m4a passes 0 as the last
        // argument, and every other format passes 1.
        if (this.format.equalsIgnoreCase("opus")) {
            this.progressDialog = new ProgressDialog(this, getString(R.string.loading), getString(R.string.convert_opus), 1);
        } else {
            if (this.extension.equalsIgnoreCase(".m4a")) {
                this.progressDialog = new ProgressDialog(this, getString(R.string.loading), "", 0);
            } else {
                this.progressDialog = new ProgressDialog(this, getString(R.string.loading), "", 1);
            }
        }
        this.progressDialog.setCancelable(true);
        // Cancelling the loading dialog clears audioLoaded and leaves the editor through
        // BackCancelListener.
        this.progressDialog.setOnCancelListener(new BackCancelListener());
        this.progressDialog.show();
        ProgressListener listener = new ProgressListener();
        new CheckFileThread().start();
        new ReadFileThread(listener).start();
    }

    // Loads the converted temporary file set by ConvertDoneTask or ConvertedFileApplier. Unlike
    // loadAudioFile it keeps the title and the format chosen by the caller, and it shows the
    // dialog only while the activity is in the foreground.
    public final void reloadEditedFile() {
        // inputPath must follow the new filePath, because saving reads the source from
        // editSettings.
        this.editSettings.inputPath = this.filePath;
        this.audioFile = new File(this.filePath);
        this.extension = getExtension(this.filePath);
        this.lastProgressTime = System.currentTimeMillis();
        this.audioLoaded = true;
        this.progressDialog = new ProgressDialog(this, getString(R.string.loading), "", 1);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new BackCancelListener());
        if (resumed) this.progressDialog.show();
        ProgressListener listener = new ProgressListener();
        new CheckFileThread().start();
        new ReadFileThread(listener).start();
    }

    // Clearing userSeeking lets onWaveformDraw resume easing toward targetOffset after a key
    // nudge.
    @Override
    public void onKeyReleased() {
        this.userSeeking = false;
        updateUi();
    }

    // Moving the start marker right carries the whole selection, and the end moves by the start's
    // actual shift. With totalFrames 1000, start 995, end 998 and step 10, the start stops at
    // 1000, shifts by 5, and the end goes to 1003, which is capped to 1000.
    @Override
    public void onRightKey(MarkerView marker, int step) {
        this.userSeeking = true;
        if (marker == this.mStartMarker) {
            int saved = this.startPos;
            this.startPos = this.startPos + step;
            if (this.startPos > this.totalFrames) {
                this.startPos = this.totalFrames;
            }
            this.endPos += this.startPos - saved;
            if (this.endPos > this.totalFrames) {
                this.endPos = this.totalFrames;
            }
            scrollToStartMarker();
        }
        // The end marker moves alone and is capped at the waveform end.
        if (marker == this.mEndMarker) {
            this.endPos += step;
            if (this.endPos > this.totalFrames) {
                this.endPos = this.totalFrames;
            }
            scrollToEndMarker();
        }
        updateUi();
    }

    @Override
    public void onClick(View v) {
        // Any click first hides the soft keyboard so typed time edits are not left half-entered.
        if (getCurrentFocus() != null) KeyboardUtils.hideKeyboard(this, getCurrentFocus().getWindowToken());
        switch (v.getId()) {
            case R.id.tv_time_result:
                this.playerController.pause();
                showSaveDialog();
                break;
            case R.id.btn_cut:
                switchMode(false);
                break;
            case R.id.btn_trim:
                switchMode(true);
                break;
            case R.id.zoom_in:
                zoom(true);
                break;
            case R.id.zoom_out:
                zoom(false);
                break;
            case R.id.iv_switch_left:
                scrollTo(this.startPos);
                break;
            case R.id.iv_switch_right:
                // Scrolls so the end marker lands at the right edge: offset = endPos -
                // waveformWidth + marker width.
                scrollTo(this.endPos - this.waveformWidth + this.mEndMarker.getMeasuredWidth());
                break;
            case R.id.btn_seek_2:
                playFrom(this.endPos);
                break;
            case R.id.btn_replay:
                // Seeks to the start marker in trim mode or to 0 in cut mode, then restarts
                // playback from the same point 200 ms later on the main handler.
                updatePosPlayback(this.editSettings.isTrim() ? this.startPos : 0);
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFromCursor();
                    }
                }, 200);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_play:
                // When isPlaybackInAudibleRange() holds, this toggles pause/resume. Otherwise
                // playback restarts from the start marker in trim mode or from 0 in cut mode.
                if (isPlaybackInAudibleRange()) {
                    if (isPlaying()) {
                        this.playerController.pause();
                    } else {
                        this.playerController.resume();
                    }
                } else {
                    playFromCursor();
                }
                break;
            // The first tap on the overlay swaps to the second hint. Any later tap hides the
            // overlay and stores that the hint was seen, so onCreate skips it next time.
            case R.id.view_blur_hint:
                if (hintStep == 0) {
                    hintStep++;
                    findViewById(R.id.tv_hint_drag).setVisibility(View.GONE);
                    ViewAnimUtils.showSecondHint(this, this.mZoomOutButton, this.mTimeResult, this.viewHint, this.viewHint2);
                } else {
                    this.viewHint.setVisibility(View.GONE);
                    this.viewHint2.setVisibility(View.GONE);
                    this.viewBlur.setVisibility(View.GONE);
                    FeedbackGate.setShowHint(this, false);
                }

                break;
        }
    }

    // Stops the progress tick, closes the dialog, releases the ad and the player, and cancels
    // running FFmpeg sessions so their callbacks do not touch a dead activity.
    @Override
    public void onDestroy() {
        cancelProgressUpdate();
        if (this.progressDialog != null) this.progressDialog.dismiss();
        if (this.adView != null) this.adView.destroy();
        if (this.playerController != null) this.playerController.release();
        FFmpegKitUtils.cancel();
        super.onDestroy();
    }

    @Override
    public void onMarkerDraw() {
    }

    public final void setMarkerAlpha(MarkerView marker, final float alpha) {
        marker.setAlpha(alpha);
    }

    // Snapshots the scroll offset for the drag and stops any fling. Setting draggingMarker also
    // freezes the easing in updateUi while the finger is down.
    @Override
    public void onWaveformTouchStart(float x) {
        this.draggingMarker = true;
        this.dragStartX = x;
        this.offsetAtDragStart = this.scrollOffset;
        this.flingVelocity = 0;
        this.touchDownTime = System.currentTimeMillis();
        if (getCurrentFocus() != null) KeyboardUtils.hideKeyboard(this, getCurrentFocus().getWindowToken());
    }

    @Override
    public void onWaveformTouchMove(float x) {
        // Dragging left scrolls right: offset = start offset + (press x - current x), clamped to
        // 0..totalFrames.
        int newOffset = clampToRange((int) (this.offsetAtDragStart + (this.dragStartX - x)));
        // The new offset is taken only while more than one view width of waveform remains to its
        // right. With totalFrames 2000 and a width of 800, offsets of 1200 or more are rejected.
        if (this.totalFrames - newOffset > this.mWaveformView.getWidthSize()) {
            this.scrollOffset = newOffset;
            updateUi();
        }
    }

    @Override
    public void onWaveformFling(float vx) {
        this.draggingMarker = false;
        this.targetOffset = this.scrollOffset;
        // The gesture velocity is negated so a leftward fling scrolls right; updateUi consumes it
        // a little on each frame.
        this.flingVelocity = (int) -vx;
        updateUi();
    }

    @Override
    public void onWaveformTouchEnd() {
        this.draggingMarker = false;
        this.targetOffset = this.scrollOffset;
        // Only a short touch counts as a tap, and the tapped pixel is dragStartX + scrollOffset.
        // Taps past the waveform end are ignored.
        if (System.currentTimeMillis() - this.touchDownTime < 300) {
            if (this.scrollOffset + this.dragStartX >= this.totalFrames) {
                return;
            }
            int pos = (int) (this.dragStartX + this.scrollOffset);
            // A tap seeks only inside the audible part: inside start..end in trim mode, outside it
            // in cut mode. For example, trim with start 100, end 400 and offset 50: a tap at x 200
            // gives pos 250 and plays.
            if (this.editSettings.isTrim()) {
                if (pos < this.startPos || pos >= this.endPos) {
                    return;
                }
            } else {
                if (pos >= this.startPos && pos < this.endPos) return;
            }
            // While playing, the player restarts at the tapped time in milliseconds; otherwise
            // playFrom converts the pixel and starts.
            if (isPlaying()) {
                this.playerController.startAt(this.mWaveformView.pixelsToMillisecs(pos));
            } else {
                playFrom(pos);
            }
        }
    }


    @Override
    public void onWaveformDraw() {
        // Called on every waveform draw. Each updateUi call invalidates the view again, so this
        // forms an animation loop that runs while easing, playing or flinging and stops once all
        // three settle.
        this.waveformWidth = this.mWaveformView.getMeasuredWidth();
        if (this.targetOffset != this.scrollOffset && !this.userSeeking) {
            updateUi();
        } else if (isPlaying()) {
            updateUi();
        } else if (this.flingVelocity != 0) {
            updateUi();
        }
    }

    @Override
    public void onLeftKey(MarkerView marker, int step) {
        // Moving the start marker left carries the end by the start's actual shift. With start 3,
        // end 50 and step 10, the start clamps to 0, shifts by 3, and the end becomes 47.
        this.userSeeking = true;
        if (marker == this.mStartMarker) {
            int saved = this.startPos;
            this.startPos -= step;
            this.startPos = clampToRange(this.startPos);
            this.endPos = clampToRange(this.endPos - (saved - this.startPos));
            scrollToStartMarker();
        }
        if (marker == this.mEndMarker) {
            // When both markers coincide, the end pushes the start left with it, so the end does
            // not pass the start in this case.
            if (this.endPos == this.startPos) {
                this.endPos -= step;
                this.startPos = clampToRange(endPos);
                this.endPos = this.startPos;
            } else {
                this.endPos -= step;
                this.endPos = clampToRange(endPos);
            }
            scrollToEndMarker();
        }
        updateUi();
    }

    @Override
    public void onCenterKey(MarkerView marker) {
    }

    // Ends a marker drag: scrolls to the released marker, resets the editor highlight, and moves
    // the playback cursor out of any part the new range excludes.
    @Override
    public void onRelease(MarkerView marker) {
        this.draggingMarker = false;
        if (marker == this.mStartMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
        highlightTimeEditor(2);
        updatePlaybackAfterDrag(marker);
    }

    @Override
    public void onMove(MarkerView marker, float dx) {
        // The listener passes the current x; subtracting the press x gives the drag distance,
        // which is added to the position snapshot from onPress.
        dx = dx - this.dragStartX;
        if (marker == this.mStartMarker) {
            // The start is clamped to 0..totalFrames and then to at most endPos, so it cannot
            // cross the end marker.
            this.startPos = (int) (this.startPosAtDragStart + dx);
            this.startPos = clampToRange(this.startPos);
            this.startPos = Math.min(this.endPos, this.startPos);
        } else {
            // The end is clamped to totalFrames and then to at least startPos.
            this.endPos = (int) (this.endPosAtDragStart + dx);
            this.endPos = clampToRange(this.endPos);
            this.endPos = Math.max(this.endPos, this.startPos);
            // When the end is dragged past the right edge of the view, the view scrolls by
            // scrollStep (0.1 s of pixels) for each move event, and the method returns before the
            // time fields update.
            if (this.endPos - this.scrollOffset > this.mWaveformView.getWidthSize()) {
                this.targetOffset = this.scrollOffset += this.scrollStep;
                return;
            }
        }
        updateTimeFields();
        updateUi();
    }

    // Takes the drag snapshots, highlights the matching time editor (0 for start, 1 for end), and
    // pauses playback for the duration of the drag.
    @Override
    public void onPress(MarkerView marker, float x) {
        this.draggingMarker = true;
        this.dragStartX = x;
        this.startPosAtDragStart = this.startPos;
        this.endPosAtDragStart = this.endPos;
        KeyboardUtils.hideKeyboard(this, marker.getWindowToken());
        highlightTimeEditor(marker == this.mStartMarker ? 0 : 1);
        this.playerController.pause();
    }

    // Sets a clamped target and redraws at once; updateUi then eases scrollOffset toward it over
    // the next frames.
    public final void scrollTo(int newOffset) {
        clampScrollOffset(newOffset);
        updateUi();
    }

    // Does nothing while a drag is active. Otherwise it limits the target to 0..totalFrames -
    // width/2, so the waveform end can reach the view center. With totalFrames 1000 and width 800,
    // the maximum is 600. The zero check runs last, so a waveform shorter than half the view pins
    // the target at 0.
    public final void clampScrollOffset(int newOffset) {
        if (!this.draggingMarker) {
            this.targetOffset = newOffset;
            if (this.targetOffset + (this.waveformWidth / 2) > this.totalFrames) {
                this.targetOffset = this.totalFrames - (this.waveformWidth / 2);
            }
            if (this.targetOffset < 0) {
                this.targetOffset = 0;
            }
        }
    }

    // Unlike scrollToStartMarker, this only sets the target without redrawing; onFocused posts the
    // redraw.
    public final void centerOnStartMarker() {
        clampScrollOffset(this.startPos - (this.waveformWidth / 2));
    }

    public final void scrollToStartMarker() {
        scrollTo(this.startPos - (this.waveformWidth / 2));
    }

    public final void centerOnEndMarker() {
        clampScrollOffset(this.endPos - (this.waveformWidth / 2));
    }

    // Normally centers the end marker. When less than a view width remains after it, the offset
    // aligns the waveform end with the right edge instead: totalFrames 3000 and width 800 give
    // 2200.
    public final void scrollToEndMarker() {
        int newOffset = this.endPos - (this.waveformWidth / 2);
        if (this.endPos + this.mWaveformView.getWidthSize() > this.totalFrames) {
            newOffset = this.totalFrames - this.mWaveformView.getWidthSize();
        }
        scrollTo(newOffset);
    }

    // Keeps a pixel position within 0..totalFrames; when totalFrames is still 0 before loading,
    // every value becomes 0.
    public final int clampToRange(int value) {
        return Math.max(0, Math.min(value, this.totalFrames));
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed gates the error and save dialogs, so messages that arrive in the background are
        // dropped.
        this.resumed = false;
        if (adView != null) adView.pause();
        if (this.playerController != null) this.playerController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
        this.resumed = true;
    }

    // A pause from the player stops the 100 ms tick that enforces the range.
    @Override
    public void onPlayerPause() {
        Log.i("Edit", "Dev: pause");
        refreshPlaybackState();
        cancelProgressUpdate();
    }

    // A start from the player begins the tick chain that updatePlaybackPosition keeps alive.
    @Override
    public void onPlayerStart() {
        refreshPlaybackState();
        scheduleProgressUpdate();
    }

    @Override
    public void onStatusChanged() {
        refreshPlaybackState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the contact chooser started by openContactEditor; returning from it
        // closes the editor.
        if (requestCode == 2) {
            onBackPressed();
        }
    }

    // Every exit goes through here: temporary conversion files are deleted, the player and decoded
    // audio released, and the waveform cleared. RESULT_OK is reported only after a save set
    // resultSet.
    @Override
    public void onBackPressed() {
        new File(MediaUtils.tempWavPath).delete();
        new File(MediaUtils.tempMp3Path).delete();
        if (this.playerController != null) this.playerController.release();
        if (this.soundFile != null) this.soundFile.release();
        if (this.mWaveformView != null) this.mWaveformView.reset();
        if (resultSet) setResult(RESULT_OK, new Intent());
        finish();
    }

    // Runs PlayerController.checkFile on the current audioFile off the main thread, in parallel
    // with ReadFileThread.
    public class CheckFileThread extends Thread {
        CheckFileThread() {
        }

        @Override
        public void run() {
            if (RingtoneEditActivity.this.playerController != null) {
                RingtoneEditActivity.this.playerController.checkFile(RingtoneEditActivity.this.audioFile);
            } else {
                Log.e("Edit", "Dev: ThreadCheckFile playerManager = null");
            }

        }
    }

    // Forwards decode progress to the dialog and returns audioLoaded, which BackCancelListener
    // clears when the user cancels loading.
    public class ProgressListener implements AudioExtensions.ProgressCallback {
        ProgressListener() {
        }

        @Override
        public boolean onProgress(double fractionComplete) {
            RingtoneEditActivity.this.updateProgress(fractionComplete);
            return RingtoneEditActivity.this.audioLoaded;
        }
    }

    @Override
    public void onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("Edit", "Dev: onError what = " + what + " extra = " + extra);
        // The error dialog is posted to the main thread, and its OK button leaves the editor.
        this.mainHandler.post(new ShowMessageTask(getResources().getText(R.string.play_error)));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        refreshPlaybackState();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // When the waveform is turned off, a type hint is shown for 3 s; the delayed check avoids
        // hiding it if the user already closed it.
        if (!this.editSettings.waveformMode) {
            this.tvHintType.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tvHintType != null && tvHintType.isShown()) {
                        tvHintType.setVisibility(View.GONE);
                    }
                }
            }, 3000);
        }
    }

    public final boolean isPlaying() {
        return this.playerController != null && playerController.isPlaying();
    }

    public final void refreshPlaybackState() {
        Log.i("Edit", "Dev: updateUIChangeStatus");
        updateUi();
        updatePlayButtonIcon();
    }

    // Removing before posting keeps only one tick pending, so repeated starts do not build
    // parallel chains.
    public final void scheduleProgressUpdate() {
        progressHandler.removeCallbacks(tickRunnable);
        progressHandler.postDelayed(tickRunnable, 100);
    }

    public final void cancelProgressUpdate() {
        progressHandler.removeCallbacks(tickRunnable);
    }

    // Both are created with the activity instance, so they exist before onCreate runs.
    public final Handler progressHandler = new Handler();
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The tick does not repost itself; updatePlaybackPosition decides whether to schedule
            // the next one.
            progressHandler.removeCallbacks(this);
            updatePlaybackPosition();
        }
    };

    // Enforces the range during playback. In trim mode playback pauses once it reaches the end
    // marker, and this returns without rescheduling. In cut mode a position inside the marked
    // range jumps to the end marker: with start 2000 ms and end 5000 ms, 2100 seeks to 5000.
    public final void updatePlaybackPosition() {
        if (isPlaying()) {
            int current = playerController.getCurrentPosition();
            if (this.editSettings.isTrim()) {
                int boundary = this.mWaveformView.pixelsToMillisecs(this.endPos);
                if (current >= boundary) {
                    this.playerController.pause();
                    return;
                }
            } else {
                int start = this.mWaveformView.pixelsToMillisecs(this.startPos);
                int end = this.mWaveformView.pixelsToMillisecs(this.endPos);
                if (current >= start && current < end) {
                    updatePosPlayback(this.endPos);
                }
            }
        }
        // The tick keeps running while not playing, so it costs a post every 100 ms until a pause
        // cancels it.
        scheduleProgressUpdate();
    }

    // Converts a pixel position to milliseconds and seeks; failures are logged so a bad seek
    // cannot break the caller.
    public final void updatePosPlayback(int pos) {
        try {
            pos = this.mWaveformView.pixelsToMillisecs(pos);
            this.playerController.seekTo(pos);
        } catch (Exception e) {
            Log.e("Edit", "Dev: updatePosPlayback " + pos, e);
        }
    }

    // After a drag, trim mode pulls the cursor into start..end. In cut mode a cursor left inside
    // the removed range moves to the marker that was just released.
    public final void updatePlaybackAfterDrag(MarkerView marker) {
        int current = this.playerController.getCurrentPosition();
        int start = this.mWaveformView.pixelsToMillisecs(this.startPos);
        int end = this.mWaveformView.pixelsToMillisecs(this.endPos);
        if (this.editSettings.isTrim()) {
            if (current < start) {
                updatePosPlayback(this.startPos);
            } else if (current > end) {
                updatePosPlayback(this.endPos);
            }
            return;
        }
        if (current > start && current < end) {
            updatePosPlayback(marker == this.mStartMarker ? this.startPos : this.endPos);
        }
    }

    // Starts at the start marker in trim mode or at 0 in cut mode. A failure sets the error flag
    // and shows a toast, which is specific to m4a input.
    public final void playFromCursor() {
        synchronized (this) {
            try {
                int pos = 0;
                if (this.editSettings.isTrim()) {
                    pos = this.mWaveformView.pixelsToMillisecs(this.startPos);
                }
                this.playbackPos = pos;
                this.playerController.startAt(pos);
            } catch (Exception e) {
                FeedbackGate.setErrorFlag(this, true);
                if (extension != null && extension.equalsIgnoreCase(".m4a")) {
                    Toast.makeText(this, getString(R.string.play_error_m4a), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Negative pixels are treated as 0; the millisecond position is stored in playbackPos before
    // starting.
    public final synchronized void playFrom(int pos) {
        try {
            if (pos < 0) pos = 0;
            this.playbackPos = this.mWaveformView.pixelsToMillisecs(pos);
            this.playerController.startAt(playbackPos);
        } catch (Exception e) {
            FeedbackGate.setErrorFlag(this, true);
            if (extension != null && extension.equalsIgnoreCase(".m4a")) {
                Toast.makeText(this, getString(R.string.play_error_m4a), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Redraws the editor: it places the playback cursor, advances the fling or easing scroll,
    // pushes the range and offset to the waveform, and shows, hides and places both markers.
    // onWaveformDraw calls it repeatedly while anything is moving.
    public final void updateUi() {
        synchronized (this) {
            // The player time in milliseconds is clamped against editSettings startMs and endMs,
            // which syncTimeInputs sets, not the marker pixels. A negative position skips the
            // cursor update.
            int pos = this.playerController.getCurrentPosition();
            if (pos >= 0) {
                if (this.editSettings.isTrim()) {
                    pos = Math.max(this.editSettings.startMs, Math.min(pos, this.editSettings.endMs));
                } else if (pos > this.editSettings.startMs && pos < this.editSettings.endMs) {
                    pos = this.editSettings.endMs;
                }
                int frame = this.mWaveformView.millisecsToPixels(pos);
                this.mWaveformView.setPlayback(frame);
                // For example, 65432 ms becomes 65.432 s and is shown as "65.4".
                double seconds = pos / 1000d;
                this.mWaveformView.setCurrentPosition(formatTime(seconds));
            }

            if (!this.draggingMarker) {
                if (this.flingVelocity != 0) {
                    // Each frame moves by velocity/30 pixels and the velocity shrinks by 80 toward
                    // 0. Starting at 500, the steps are 16, 14, 11, 8, 6, 3, then 0, for 58 px in
                    // total.
                    int offset = this.flingVelocity / 30;
                    if (this.flingVelocity > 80) {
                        this.flingVelocity -= 80;
                    } else if (this.flingVelocity < -80) {
                        this.flingVelocity += 80;
                    } else {
                        this.flingVelocity = 0;
                    }
                    this.scrollOffset += offset;
                    // Hitting either end of the scroll range stops the fling at once.
                    if (this.scrollOffset + this.mWaveformView.getWidthSize() > this.totalFrames) {
                        this.scrollOffset = this.totalFrames - this.mWaveformView.getWidthSize();
                        this.flingVelocity = 0;
                    }
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                        this.flingVelocity = 0;
                    }
                    this.targetOffset = this.scrollOffset;
                } else {
                    // Easing moves a tenth of the remaining distance while it exceeds 10 px, then
                    // 1 px per frame. A gap of 100 gives 10, then 9 on the next frame, and so on.
                    // Integer division truncates toward zero, so -35 steps by -3.
                    int offset = this.targetOffset - this.scrollOffset;
                    if (offset > 10) {
                        offset /= 10;
                    } else if (offset > 0) {
                        offset = 1;
                    } else if (offset < -10) {
                        offset /= 10;
                    } else {
                        if (offset < 0) offset = -1;
                    }
                    this.scrollOffset += offset;
                }
            }

            // The waveform area is a fixed fraction of the screen height: 1920 px gives 548 px.
            int height = (int) (this.screenHeight / 3.5f);
            this.mWaveformView.setParameters(this.startPos, this.endPos, this.scrollOffset, this.screenWidth, height);
            this.mWaveformView.invalidate();

            // A marker whose x falls outside the screen is hidden by alpha and its jump button
            // appears. Coming back on screen posts a task that restores it and hides the button.
            int startX = this.startPos - this.scrollOffset;
            if (startX + this.mStartMarker.getWidth() >= 0 && startX <= screenWidth) {
                if (!this.startMarkerVisible) {
                    this.mainHandler.postDelayed(new ShowStartMarkerTask(), 0);
                    this.btnSwitchLeft.setVisibility(View.GONE);
                }
            } else {
                if (this.startMarkerVisible) {
                    setMarkerAlpha(this.mStartMarker, 0.0f);
                    this.startMarkerVisible = false;
                    this.btnSwitchLeft.setVisibility(View.VISIBLE);
                }
                // An off-screen marker is parked at x 0 while invisible.
                startX = 0;
            }

            int endX = this.endPos - this.scrollOffset;
            if (endX + this.mStartMarker.getWidth() >= 0 && endX < screenWidth) {
                if (!this.endMarkerVisible) {
                    this.mainHandler.postDelayed(new ShowEndMarkerTask(), 0);
                    this.btnSwitchRight.setVisibility(View.GONE);
                }
            } else {
                if (this.endMarkerVisible) {
                    setMarkerAlpha(this.mEndMarker, 0.0f);
                    this.endMarkerVisible = false;
                    this.btnSwitchRight.setVisibility(View.VISIBLE);
                }
                endX = 0;
            }

            //re calculate width and height
            if (!this.layoutInitialized) {
                // Runs once, after the first redraw, to size the waveform and its container to the
                // computed height.
                this.mWaveformView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, height, 0, 0));
                View view = findViewById(R.id.view_editor_main);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = height;
                this.layoutInitialized = true;
            }

            this.mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, startX, this.markerTopMargin));
            // The end marker sits at the bottom of the waveform: y = height - marker height -
            // bottom margin.
            this.mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, endX, (height - this.mEndMarker.getHeight()) - this.markerBottomMargin));
        }
    }

    // Writes both marker positions as seconds into the fields and syncs them to editSettings. If a
    // field has focus, the watcher also fires on these setText calls.
    public final void updateTimeFields() {
        this.timeStart.setText(formatDuration(this.startPos));
        this.timeEnd.setText(formatDuration(this.endPos));
        syncTimeInputs();
        updateSaveTimeLabel();
    }

    // Shows the selected duration to one decimal, such as 12.3s; any failure falls back to 0.0.
    public final void updateSaveTimeLabel() {
        try {
            int durationMs = 0;
            try {
                durationMs = this.editSettings.getSelectedDuration();
            } catch (Exception e) {
            }

            double seconds = durationMs / 1000d;

            String text = getString(R.string.title_save) + ": " + formatTime(seconds) + "s";
            this.mTimeResult.setText(text);
        } catch (Exception e2) {
            String text = getString(R.string.title_save) + ": " + formatTime(0) + "s";
            this.mTimeResult.setText(text);
        }
    }

    public final void switchMode(boolean trim) {
        // Mask 0 marks trim and 1 marks cut, and the same value goes to the waveform colors and
        // editSettings.mode.
        int mask = trim ? 0 : 1;
        this.mWaveformView.setColorMask(mask);
        this.editSettings.mode = mask;
        // The seek is repeated 200 ms later on the main handler, after the pause and the settings
        // change have run.
        updatePosPlayback(trim ? this.startPos : 0);
        this.playerController.pause();
        updateTimeFields();
        updateModeButtons();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePosPlayback(trim ? startPos : 0);
            }
        }, 200);

    }

    // Highlights the active mode button with the themed background and grays the other.
    public final void updateModeButtons() {
        boolean trim = true;
        if (!this.editSettings.isTrim()) trim = false;
        int bg = MediaUtils.resolveThemeAttribute(context, R.attr.bg_type_edit_sel);
        this.btnTrim.setBackgroundResource(trim ? bg : 0);
        this.btnCut.setBackgroundResource(trim ? 0 : bg);

        this.ivCut.setColorFilter(trim ? Color.GRAY : Color.BLACK);
        this.tvCut.setTextColor(trim ? Color.GRAY : Color.BLACK);
        this.ivTrim.setColorFilter(trim ? Color.BLACK : Color.GRAY);
        this.tvTrim.setTextColor(trim ? Color.BLACK : Color.GRAY);
    }

    // Rounds to one decimal by adding 0.5 to the tenths. For 12.34 the tenths are 3.9, truncated
    // to 3, giving "12.3". For 12.96 the tenths are 10.1, so the carry gives "13.0".
    public final String formatTime(double seconds) {
        int tenths = (int) (((seconds - ((int) seconds)) * 10) + 0.5d);
        int wholeSeconds = (int) seconds;
        if (tenths >= 10) {
            wholeSeconds++;
            tenths -= 10;
            if (tenths < 1) {
                tenths *= 10;
            }
        }
        if (tenths < 1) {
            return wholeSeconds + ".0";
        }
        return wholeSeconds + "." + tenths;
    }

    // Converts a pixel position to seconds text, returning "0.0" until the waveform is initialized
    // or if conversion fails.
    public final String formatDuration(int frame) {
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            try {
                return formatTime(this.mWaveformView.pixelsToSeconds(frame));
            } catch (Exception e) {
                e.printStackTrace();
                return "0.0";
            }
        }
        return "0.0";
    }

    // The waveform rescales its own positions. Start, end, length and offset are then read back so
    // every pixel field in the activity uses the new scale before the redraw.
    public final void zoom(boolean isZoom) {
        if (isZoom) {
            this.mWaveformView.zoomIn();
        } else {
            this.mWaveformView.zoomOut();
        }
        this.startPos = this.mWaveformView.getStart();
        this.endPos = this.mWaveformView.getEnd();
        totalFrames = mWaveformView.maxPos();
        this.scrollOffset = mWaveformView.getOffset();
        this.targetOffset = scrollOffset;
        updateTimeFields();
        updateUi();
    }

    // Copies the field values into editSettings in milliseconds, truncating: 1.2505 s becomes
    // 1250. If either field fails to parse, the marker pixels are converted instead. The result is
    // then pushed to the player.
    public final void syncTimeInputs() {
        try {
            double startTime = Double.parseDouble(this.timeStart.getText().toString());
            double endTime = Double.parseDouble(this.timeEnd.getText().toString());
            this.editSettings.startMs = (int) (startTime * 1000);
            this.editSettings.endMs = (int) (endTime * 1000);
        } catch (NumberFormatException ignored) {
            this.editSettings.startMs = this.mWaveformView.pixelsToMillisecs(this.startPos);
            this.editSettings.endMs = this.mWaveformView.pixelsToMillisecs(this.endPos);
        }
        this.playerController.updateSettings(this.editSettings);
    }

    // 0 highlights the start editor, 1 the end editor, and any other value neither.
    public final void highlightTimeEditor(int marker) {
        this.viewTimeStart.setBackgroundResource(marker == 0 ? R.drawable.bg_time_editor_start : R.drawable.bg_time_editor_normal);
        this.viewTimeEnd.setBackgroundResource(marker == 1 ? R.drawable.bg_time_editor_end : R.drawable.bg_time_editor_normal);
        this.titleStart.setVisibility(marker == 0 ? View.VISIBLE : View.INVISIBLE);
        this.titleEnd.setVisibility(marker == 1 ? View.VISIBLE : View.INVISIBLE);
        this.timeStart.setTextColor(marker == 0 ? Color.WHITE : getResources().getColor(R.color.hint_start));
        this.timeEnd.setTextColor(marker == 1 ? Color.WHITE : getResources().getColor(R.color.hint_end));
    }

    public final void updatePlayButtonIcon() {
        if (isPlaying()) {
            this.mPlayButton.setImageResource(R.drawable.ic_pause_24);
        } else {
            this.mPlayButton.setImageResource(R.drawable.ic_play_24);
        }
    }

    // Shows the first step of the hint overlay; taps on viewBlur advance it in onClick.
    public final void showHintOverlay() {
        this.viewBlur.setBackgroundColor(Color.TRANSPARENT);
        this.viewBlur.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_hint_drag).setVisibility(View.VISIBLE);
        ViewAnimUtils.showFirstHint(this, this.btnCut, this.viewHint, this.viewHint2);
    }

    // Returns true at once when the waveform holds a playback position other than -1. Otherwise
    // the player time is checked: audible means inside start..end in trim mode and outside it in
    // cut mode. A negative time counts as not audible.
    public final boolean isPlaybackInAudibleRange() {
        if (this.mWaveformView.getPlaybackPos() != -1) return true;
        int current = this.playerController.getCurrentPosition();
        if (current < 0) return false;
        if (this.editSettings.isTrim()) {
            if (current >= this.mWaveformView.pixelsToMillisecs(this.startPos) && current < this.mWaveformView.pixelsToMillisecs(this.endPos)) return true;
        } else {
            if (current < this.mWaveformView.pixelsToMillisecs(this.startPos) || current >= this.mWaveformView.pixelsToMillisecs(this.endPos)) return true;
        }
        return false;
    }

    // Takes everything from the last dot and lowercases it, so "Song.MP3" gives ".mp3"; a path
    // with no dot gives ".null".
    public final String getExtension(String file) {
        if (file.contains(".")) {
            return file.substring(file.lastIndexOf('.')).toLowerCase();
        }
        return ".null";
    }

    public final double parseFfmpegProgress(String ffmpegLog) {
        // Takes the last "time=HH:MM:SS.xx" in the log line as elapsed output seconds and divides
        // it by the target length in whole seconds. While MediaUtils.convertingOpus is set, the target
        // is the full file duration; otherwise it is the selected duration. For example,
        // time=00:01:05.50 against 130 s gives 0.5038.
        Matcher matcher = Pattern.compile("\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d").matcher(ffmpegLog);
        double progress = 0;
        if (!TextUtils.isEmpty(ffmpegLog) && ffmpegLog.contains("time=")) {
            while (matcher.find()) {
                String match = matcher.group();
                String timestamp = match.substring(match.lastIndexOf('=') + 1);
                String[] parts = timestamp.split(":");
                float h = Float.parseFloat(parts[0]);
                float m = Float.parseFloat(parts[1]);
                float sec = Float.parseFloat(parts[2]);
                // durationMs and getSelectedDuration() are in milliseconds, so 130900 ms counts as
                // 130.9 s.
                double time = (MediaUtils.convertingOpus ? editSettings.durationMs : editSettings.getSelectedDuration()) / 1000d;
                progress = (h * 3600 + m * 60 + sec) / time;
            }
        }
        return progress;
    }

    // Throttled to one dialog update per 100 ms; it is called from both the FFmpeg log callback
    // and the decode thread. A fraction of 0.5038 shows 50.
    public final void updateProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        if (now - this.lastProgressTime > 100) {
            this.progressDialog.setProgress((int) (100 * fractionComplete));
            this.lastProgressTime = now;
        }
    }

    // Posted from updateUi so the end marker reappears after the current layout pass.
    public class ShowEndMarkerTask implements Runnable {
        ShowEndMarkerTask() {
        }

        @Override
        public void run() {
            RingtoneEditActivity.this.endMarkerVisible = true;
            RingtoneEditActivity.this.setMarkerAlpha(RingtoneEditActivity.this.mEndMarker, 255.0f);
        }
    }

    public class ShowStartMarkerTask implements Runnable {
        ShowStartMarkerTask() {
        }

        @Override
        public void run() {
            RingtoneEditActivity.this.startMarkerVisible = true;
            RingtoneEditActivity.this.setMarkerAlpha(RingtoneEditActivity.this.mStartMarker, 255.0f);
        }
    }

    // Runs on the main thread after a successful save. It names the entry after the output file
    // without its last extension, so "My tone.mp3" becomes "My tone". It leaves the editor instead
    // when the activity is being destroyed.
    public class SaveDoneTask implements Runnable {
        public final EditSettings settings;

        SaveDoneTask(EditSettings settings) {
            this.settings = settings;
        }

        @Override
        public void run() {
            if (settings != null && !isDestroying()) {
                if (progressDialog != null) progressDialog.dismiss();
                saveRingtoneFile(new File(settings.outputPath).getName().replaceFirst("\\.[^.]*$", ""), settings.outputPath, new File(settings.outputPath), settings.getSelectedDuration());

            } else {
                onBackPressed();
            }
        }
    }

    // Reads the duration first, then decodes on this thread. Only opus input in waveform mode
    // takes the conversion path instead.
    public class ReadFileThread extends Thread {
        public final AudioExtensions.ProgressCallback listener;

        ReadFileThread(AudioExtensions.ProgressCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // MediaUtils.convertingOpus is cleared before reading. convertOpusToMp3 sets it, and
                // ConvertedFileApplier and parseFfmpegProgress both branch on it.
                MediaUtils.convertingOpus = false;
                editSettings.durationMs = MediaUtils.readFileDurationMs(audioFile); //lay thoi gian file khi (chua decode)
                // A missing or zero duration ends loading with a read-error dialog.
                if (editSettings.durationMs <= 0) {
                    mainHandler.post(new ShowMessageTask(getResources().getString(R.string.read_error)));
                    return;
                }
                if (!editSettings.waveformMode || !format.equalsIgnoreCase("opus")) {
                    // A null result means the file could not be decoded, which ends in the same
                    // read-error dialog.
                    soundFile = AudioExtensions.create(editSettings.waveformMode, audioFile.getAbsolutePath(), listener, format);
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        mainHandler.post(new ShowMessageTask(getResources().getString(R.string.read_error)));
                        return;
                    }
                    progressDialog.dismiss();
                    // If the user cancelled while decoding, audioLoaded is false and the editor
                    // closes instead of showing the waveform.
                    if (audioLoaded) mainHandler.post(new ConvertedFileApplier());
                    else onBackPressed();
                } else {
                    convertOpusToMp3();
                }
            } catch (Exception e) {
                Log.e("Edit", "Dev: ThreadReadFile ", e);
                FeedbackGate.setErrorFlag(RingtoneEditActivity.this, true);
                progressDialog.dismiss();
                mainHandler.post(new ShowMessageTask(getResources().getString(R.string.read_error)));
            }
        }

        public class ConvertedFileApplier implements Runnable {
            ConvertedFileApplier() {
            }

            @Override
            public void run() {
                // While MediaUtils.convertingOpus is set, editing continues from the temporary wav
                // path. reloadEditedFile then starts both threads again on it.
                if (MediaUtils.convertingOpus) {
                    filePath = MediaUtils.tempWavPath;
                    MediaUtils.externalDirsScanned = false;
                    format = "wav";
                    reloadEditedFile();
                } else {
                    // A normal load sets up the waveform and markers from the decoded audio.
                    initWaveformState();
                }
            }
        }
    }

    // Converts the opus source to the temporary mp3 with libmp3lame. convertingOpus makes progress
    // use the full file duration. Success posts ConvertDoneTask, and cancel or failure deletes the
    // partial output.
    public void convertOpusToMp3() {
        new File(StorageUtils.getAppFolder()).mkdirs();
        new File(MediaUtils.tempMp3Path).delete();
        MediaUtils.convertingOpus = true;
        String[] cmd = new String[]{"-i", filePath, "-acodec", "libmp3lame", MediaUtils.tempMp3Path};
        long startTime = System.currentTimeMillis();
        FFmpegKitUtils.runCommand(cmd, new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                ReturnCode returnCode = session.getReturnCode();
                if (ReturnCode.isSuccess(returnCode)) {
                    Log.i("Edit", "Dev: executeAsync Async command execution completed successfully. " + session.getSessionId() + " time = " + (System.currentTimeMillis() - startTime));
                    mainHandler.post(new ConvertDoneTask());
                } else if (ReturnCode.isCancel(returnCode)) {
                    Log.i("Edit", "Dev: executeAsync Async command execution cancelled by user." + session.getSessionId());
                    new File(MediaUtils.tempMp3Path).delete();
                } else {
                    Log.i("Edit", "Dev: executeAsync " + String.format("Async command execution failed with returnCode=%d.", returnCode.getValue()) + " executionId = " + session.getSessionId());
                    new File(MediaUtils.tempMp3Path).delete();
                    // A failed conversion clears resultSet and closes the dialog before the error
                    // message.
                    resultSet = false;
                    if (progressDialog != null) progressDialog.dismiss();
                    mainHandler.post(new ShowMessageTask(getResources().getText(R.string.write_error)));
                }
            }
        });
    }

    // Switches the editor to the converted mp3 and loads it again, setting format to "mp3"
    // directly, since reloadEditedFile does not detect the codec.
    public class ConvertDoneTask implements Runnable {
        ConvertDoneTask() {
        }

        @Override
        public void run() {
            if (progressDialog != null) progressDialog.dismiss();
            filePath = MediaUtils.tempMp3Path;
            MediaUtils.externalDirsScanned = false;
            format = "mp3";
            reloadEditedFile();
        }
    }

    public class ShowMessageTask implements Runnable {
        public final CharSequence message;

        ShowMessageTask(CharSequence message) {
            this.message = message;
        }

        @Override
        public void run() {
            showErrorDialog(this.message);
        }
    }

    // Shows only while the activity is in the foreground; otherwise the message is dropped. The
    // dialog cannot be dismissed except by OK, which leaves the editor.
    public final void showErrorDialog(CharSequence message) {
        if (this.context != null && this.resumed) {
            new AlertDialog.Builder(this.context)
                    .setTitle(R.string.error).setMessage(message).setPositiveButton(
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    // Attached to the saving dialog: cancelling stops FFmpeg, and the save callback then takes its
    // cancel branch and deletes the output.
    public class ProgressCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i("Edit", "Dev: mProgressDialog onCancel");
            FFmpegKitUtils.cancel();
        }
    }

    // Attached to the loading dialog: cancelling clears audioLoaded, which stops the decode
    // through ProgressListener, and leaves the editor.
    public class BackCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            MediaUtils.externalDirsScanned = false;
            audioLoaded = false;
            onBackPressed();
        }
    }

    // Sets up the waveform after decoding, from the decoded samples in waveform mode or from the
    // settings alone otherwise. It resets scrolling and places the markers at 10% and 90% of the
    // view width, capped at the waveform length: a width of 1000 gives 100 and 900, and a 600 px
    // waveform caps the end at 600.
    public final void initWaveformState() {
        if (this.editSettings.waveformMode) {
            this.mWaveformView.setSoundFile(this.soundFile, this.editSettings);
        } else {
            this.mWaveformView.setAudioCut(this.editSettings);
        }

        this.mWaveformView.setDensity(this.density);
        this.totalFrames = this.mWaveformView.maxPos();
        this.draggingMarker = false;
        this.scrollOffset = 0;
        this.targetOffset = 0;
        this.flingVelocity = 0;
        // scrollStep is how far onMove auto-scrolls for each move event while the end marker is
        // dragged past the edge.
        this.scrollStep = this.mWaveformView.secondsToFrames(0.1);
        this.startPos = (int) (this.mWaveformView.getWidthSize() * 0.1d);
        this.endPos = (int) (this.mWaveformView.getWidthSize() * 0.9d);
        if (this.endPos > this.totalFrames) {
            this.endPos = this.totalFrames;
        }
        updatePosPlayback(this.startPos);

        // An empty file type falls back to the extension in capitals without its dot, so ".m4a"
        // shows "M4A". Sample rate and bitrate are listed only in waveform mode.
        String name = TextUtils.isEmpty(this.soundFile.getFiletype()) ? this.extension.replace(".", "").toUpperCase() : this.soundFile.getFiletype();
        StringBuilder info = new StringBuilder(name + ", ");
        if (this.editSettings.waveformMode) {
            info.append(this.soundFile.getSampleRate() + " Hz, ").append(this.soundFile.getBitrate() + " kbps, ");
        }
        info.append(formatDuration(this.totalFrames) + " " + getResources().getString(R.string.seconds));
        this.mInfo.setText(info.toString());
        updateTimeFields();
        updateUi();
    }

    public class RedrawTask implements Runnable {
        RedrawTask() {
        }

        @Override
        public void run() {
            updateUi();
        }
    }

    // Focusing a marker centers on it without a drag and redraws 100 ms later through RedrawTask.
    @Override
    public void onFocused(MarkerView marker) {
        this.userSeeking = false;
        if (marker == this.mStartMarker) {
            centerOnStartMarker();
        } else {
            centerOnEndMarker();
        }
        this.mainHandler.postDelayed(new RedrawTask(), 100);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each arrow picks which field changes and in which direction by 0.1 s, and zeroes the
        // other step so only one field moves.
        switch (v.getId()) {
            case R.id.iv_up_time:
                startStep = 0.1;
                endStep = 0;
                break;
            case R.id.iv_up_time_end:
                endStep = 0.1;
                startStep = 0;
                break;
            case R.id.iv_down_time:
                startStep = -0.1;
                endStep = 0;
                break;
            case R.id.iv_down_time_end:
                endStep = -0.1;
                startStep = 0;
                break;
        }
        if (getCurrentFocus() != null) KeyboardUtils.hideKeyboard(this, getCurrentFocus().getWindowToken());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN starts the repeat at once and ACTION_UP or ACTION_CANCEL stops it.
                // Returning true consumes the event, so these buttons get no click.
                this.mainHandler.postDelayed(this.touchRepeatRunnable, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mainHandler.removeCallbacks(this.touchRepeatRunnable);
                break;
        }
        return true;
    }

    // Repeats every 100 ms while an up/down time button is held
    public final Runnable touchRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Both fields are parsed and the step added, then rounded with TimeUtils.round to
                // avoid drift from repeated 0.1 additions.
                double startTimeD = Double.parseDouble(timeStart.getText().toString()) + startStep;
                double endTimeD = Double.parseDouble(timeEnd.getText().toString()) + endStep;
                startTimeD = TimeUtils.round(startTimeD);
                endTimeD = TimeUtils.round(endTimeD);
                // A start that would pass the end returns before the repost below, so the repeat
                // stops until the next press.
                if (startTimeD > endTimeD) return;
                double time = Math.max(0, Math.min(endTimeD, startTimeD));
                if (startStep != 0) {
                    startPos = mWaveformView.secondsToPixels(time);
                    timeStart.setText(formatTime(time));
                }
                if (endStep != 0) {
                    // The end is capped at the file duration: with 30000 ms, 30.1 becomes 30.0.
                    // The start was clamped at 0 above.
                    time = Math.max(0, Math.min(endTimeD, editSettings.durationMs / 1000d));
                    endPos = mWaveformView.secondsToPixels(time);
                    timeEnd.setText(formatTime(time));
                }
                syncTimeInputs();
                updateSaveTimeLabel();
                updateUi();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mainHandler.postDelayed(this, 100);
        }
    };

    // Commits the slider value to the setting named by the panel title. Volume is a percentage
    // whose label hides at exactly 100; fade values are tenths of a second, so 25 gives 2.5 s.
    @OnClick
    public void OnClickApply() {
        hideEditBottom();
        int progress = iSeekBar.getProgress();
        String title = tvTitleBottom.getText().toString();
        if (title.contains(getResources().getString(R.string.str_volume))) {
            this.editSettings.volume = progress;
            tvVolume.setText(progress + "%");
            tvVolume.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
        } else if (title.contains(getResources().getString(R.string.fade_in))) {
            float seconds = progress / 10f;
            this.editSettings.fadeIn = seconds;
            tvFadeIn.setText(seconds + "s");
            tvFadeIn.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
        } else if (title.contains(getResources().getString(R.string.fade_out))) {
            float seconds = progress / 10f;
            this.editSettings.fadeOut = seconds;
            tvFadeOut.setText(seconds + "s");
            tvFadeOut.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        this.playerController.updateSettings(this.editSettings);
    }

    // Slides the panel down by its own height, then hides it. The listener is removed afterwards
    // so the opening translationY(0) animation does not also hide the panel.
    public final void hideEditBottom() {
        this.bgBottom.animate().translationY(this.bgBottom.getMeasuredHeight()).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        viewEditBottom.setVisibility(View.GONE);
                        bgBottom.animate().setListener(null);
                    }
                });
    }

    // Restores the value saved when the panel opened, since onSeeking applied changes live. A
    // savedValue of -1 means nothing to restore, and it is reset to -1 afterwards.
    @OnClick
    public void OnClickClose() {
        hideEditBottom();
        String title = tvTitleBottom.getText().toString();
        if (this.editSettings.savedValue != -1) {
            if (title.contains(getResources().getString(R.string.str_volume))) {
                this.editSettings.volume = this.editSettings.savedValue;
            } else if (title.contains(getResources().getString(R.string.fade_in))) {
                this.editSettings.fadeIn = this.editSettings.savedValue;
            } else if (title.contains(getResources().getString(R.string.fade_out))) {
                this.editSettings.fadeOut = this.editSettings.savedValue;
            }
            this.editSettings.savedValue = -1;
            this.playerController.updateSettings(this.editSettings);
        }
    }


    // Applies the slider value to the settings and the player while dragging, so changes are heard
    // before Apply. Volume above 200% shows the warning note.
    @Override
    public void onSeeking(SeekParams seekParams) {
        float value;
        String text = "";
        String title = tvTitleBottom.getText().toString();
        if (title.contains(getResources().getString(R.string.str_volume))) {
            text = seekParams.progress + "%";
            value = this.editSettings.volume = seekParams.progress;
            this.tvNoteVolume.setVisibility(value > 200 ? View.VISIBLE : View.INVISIBLE);
        } else if (title.contains(getResources().getString(R.string.fade_in))) {
            text = TimeUtils.formatSeconds(seekParams.progress / 10f) + "s";
            this.editSettings.fadeIn = seekParams.progress / 10f;
        } else if (title.contains(getResources().getString(R.string.fade_out))) {
            text = TimeUtils.formatSeconds(seekParams.progress / 10f) + "s";
            this.editSettings.fadeOut = seekParams.progress / 10f;
        }
        this.playerController.updateSettings(this.editSettings);
        this.tvProgress.setText(text);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }

    // Saves the current volume for Close, then opens the panel with a 0..500 slider.
    @OnClick
    public void OnClickVolume() {
        this.editSettings.savedValue = this.editSettings.volume;
        this.tvTitleBottom.setText(getResources().getString(R.string.str_volume) + ":");
        this.tvProgress.setText((int) this.editSettings.volume + "%");
        this.iSeekBar.setMax(500);
        this.iSeekBar.setProgress(this.editSettings.volume);
        this.bgBottom.animate().translationY(0);
        this.viewEditBottom.setVisibility(View.VISIBLE);

        this.tvNoteVolume.setVisibility(this.editSettings.volume > 200 ? View.VISIBLE : View.INVISIBLE);
    }

    // Saves the current fade-in and opens a 0..100 slider, which covers 0 to 10 s in tenths.
    @OnClick
    public void OnClickFadeIn() {
        this.editSettings.savedValue = this.editSettings.fadeIn;
        this.tvTitleBottom.setText(getResources().getString(R.string.fade_in) + ":");
        this.tvProgress.setText(this.editSettings.fadeIn + "s");
        this.iSeekBar.setMax(100);
        this.iSeekBar.setProgress(this.editSettings.fadeIn * 10f);
        this.bgBottom.animate().translationY(0);
        this.viewEditBottom.setVisibility(View.VISIBLE);
        this.tvNoteVolume.setVisibility(View.INVISIBLE);
    }

    // Same as fade-in, for the fade at the end of the selection.
    @OnClick
    public void OnClickFadeOut() {
        this.editSettings.savedValue = this.editSettings.fadeOut;
        this.tvTitleBottom.setText(getResources().getString(R.string.fade_out) + ":");
        this.tvProgress.setText(this.editSettings.fadeOut + "s");
        this.iSeekBar.setMax(100);
        this.iSeekBar.setProgress(this.editSettings.fadeOut * 10f);
        this.bgBottom.animate().translationY(0);
        this.viewEditBottom.setVisibility(View.VISIBLE);
        this.tvNoteVolume.setVisibility(View.INVISIBLE);
    }

    @OnClick
    public void OnClickHintType() {
        tvHintType.setVisibility(View.GONE);
    }

    // An exception selects the error title and reports RESULT_CANCELED. Either way OK leaves the
    // editor.
    public final void showResultDialog(Exception exception, CharSequence message) {
        CharSequence title;
        if (exception != null) {
            title = getResources().getText(R.string.error);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.success);
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @SuppressLint("HandlerLeak")
    public final void showSaveDialog() {
        if (!this.resumed) return;
        new SaveEditDialog(RingtoneEditActivity.this, getResources(), this.title, new SaveEditDialog.SaveListener() {
            @Override
            public void onSave(String newFileName, int type, int quality) {
                saveEditedAudio(newFileName, type, quality);
            }
        }).show();
    }

    // Chooses the output extension: 3gp and 3gpp inputs are written as mp3, flac as wav, and
    // others keep their extension. It then runs the FFmpeg trim with the updated settings.
    public final void saveEditedAudio(CharSequence newFileName, int type, int quality) {
        String mimeExt = extension;
        if (TextUtils.equals(extension, ".3gpp") || TextUtils.equals(extension, ".3gp")) {
            mimeExt = ".mp3";
        } else if (TextUtils.equals(extension, ".flac")) {
            mimeExt = ".wav";
        }
        String outPath = TimeUtils.makeOutputPath(this, type, newFileName, mimeExt);
        if (outPath == null) {
            showErrorResource(new Exception(), R.string.write_error);
            return;
        }
        // Creating the file is a probe for names the file system rejects as too long; the user
        // gets a toast and the dialog again. Other IO errors fall through.
        try {
            new File(outPath).createNewFile();
        } catch (IOException e) {
            if (e.getMessage() != null && e.getMessage().contains("File name too long")) {
                Toast.makeText(this.context, getResources().getText(R.string.write_error_long_name), Toast.LENGTH_LONG).show();
                showSaveDialog();
                return;
            }
        }
        // The probe file is removed so FFmpeg writes a fresh output.
        new File(outPath).delete();
        this.editSettings.outputPath = outPath;
        this.editSettings.saveType = type;
        this.editSettings.saveQuality = quality;
        this.progressDialog = new ProgressDialog(this, getString(R.string.saving), "", 1);

        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new ProgressCancelListener());
        this.progressDialog.show();
        final long startTime = System.currentTimeMillis();
        FFmpegKitUtils.runTrimTask(this.editSettings, new FFmpegSessionCompleteCallback() {
            @Override
            public void apply(FFmpegSession session) {
                ReturnCode returnCode = session.getReturnCode();
                if (ReturnCode.isSuccess(returnCode)) {
                    Log.i("Edit", "Dev: executeAsync Async command execution completed successfully. " + session.getSessionId() + " time = " + (System.currentTimeMillis() - startTime));
                    // Success is handed to the main thread, where SaveDoneTask registers the file.
                    mainHandler.post(new SaveDoneTask(editSettings));
                } else if (ReturnCode.isCancel(returnCode)) {
                    Log.i("Edit", "Dev: executeAsync Async command execution cancelled by user." + session.getSessionId());
                    // A cancelled save deletes the partial output; the dialog was already closed
                    // by the cancel.
                    new File(editSettings.outputPath).delete();
                } else {
                    Log.i("Edit", "Dev: executeAsync " + String.format("Async command execution failed with returnCode=%d.", returnCode.getValue()) + " executionId = " + session.getSessionId());
                    new File(editSettings.outputPath).delete();
                    resultSet = false;
                    if (progressDialog != null) progressDialog.dismiss();
                    mainHandler.post(new ShowMessageTask(getResources().getText(R.string.write_error)));
                }
            }
        });

    }

    public final void showErrorResource(Exception exception, int resourceId) {
        showResultDialog(exception, getResources().getText(resourceId));
    }

    // Shows the file name when the path is a real file, otherwise the raw string as given.
    public final String getDisplayFileName() {
        if (this.filePath == null || this.filePath.isEmpty()) return "";
        String source = this.filePath;
        File f = new File(source);
        return f.exists() ? f.getName() : source;
    }

    // Files of 512 bytes or less are deleted and reported as too small. Otherwise the file is
    // inserted into MediaStore with flags from saveType: 0 music, 1 alarm, 2 notification, 3
    // ringtone. The file is broadcast for scanning and recorded in the local database.
    public final void saveRingtoneFile(CharSequence title, String outPath, File file, int duration) {
        if (file.length() <= 512) {
            file.delete();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        long fileSize = file.length();
        Resources res = getResources();
        String artist = res.getString(R.string.app_name_ver28);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        // The MIME type comes from the output extension without its dot, such as "mp3".
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(outPath).substring(1)));
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, this.editSettings.saveType == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, this.editSettings.saveType == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, this.editSettings.saveType == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, this.editSettings.saveType == 0);

        String album = this.editSettings.getAlbum();
        values.put(MediaStore.Audio.Media.ALBUM, album);
        Uri uri = getContentResolver().insert(MediaUtils.getAudioContentUri(), values);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outPath))));
        // The new content URI is returned to the caller, and resultSet makes onBackPressed keep
        // RESULT_OK.
        setResult(RESULT_OK, new Intent().setData(uri));
        // The flag arguments follow the order ringtone, alarm, notification, music, matching the
        // MediaStore flags above.
        RingtoneEntry record = new RingtoneEntry((int) ContentUris.parseId(uri), outPath, title.toString(), artist, album, this.editSettings.saveType == 3 ? 1 : 0,
                this.editSettings.saveType == 1 ? 1 : 0, this.editSettings.saveType == 2 ? 1 : 0, this.editSettings.saveType == 0 ? 1 : 0, 1);
        VoiceDatabaseHelper.getInstance(this).insertVoice(record);

        resultSet = true;
        // Music and alarm saves just confirm and leave; notification asks about making it the
        // default, and ringtone opens the default-ringtone dialog.
        if (this.editSettings.saveType == 0 || this.editSettings.saveType == 1) {
            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else if (this.editSettings.saveType == 2) {
            new AlertDialog.Builder(this).setTitle(R.string.success).setMessage(R.string.default_noti_toast)
                    .setPositiveButton(android.R.string.ok, new NotificationRingtoneListener(uri))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            new DefaultRingtoneDialog(this, Message.obtain(new ResultHandler(uri))).show();
        }
    }

    // Sets the saved file as the default notification sound; failure shows a toast, and the editor
    // closes either way.
    public class NotificationRingtoneListener implements DialogInterface.OnClickListener {
        public final Uri uri;

        NotificationRingtoneListener(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_NOTIFICATION, this.uri);
            } catch (Exception e) {
                Toast.makeText(RingtoneEditActivity.this, R.string.un_success, Toast.LENGTH_SHORT).show();
            }
            onBackPressed();
        }
    }

    // Receives the button chosen in DefaultRingtoneDialog through arg1. Choosing a contact opens
    // the contact chooser and keeps the editor until it returns. Make-default sets the ringtone.
    // Any other button leaves.
    public class ResultHandler extends Handler {
        public final Uri uri;

        ResultHandler(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void handleMessage(Message response) {
            switch (response.arg1) {
                case R.id.button_choose_contact:
                    openContactEditor(this.uri);
                    return;
                case R.id.button_make_default:
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_RINGTONE, this.uri);
                        Toast.makeText(RingtoneEditActivity.this, R.string.changed_ringtone_msg, Toast.LENGTH_SHORT).show();
                    } catch (SecurityException e) {
                        Toast.makeText(context, getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                        PermissionUtils.requestWriteSettings(RingtoneEditActivity.this);
                    } catch (Exception e) {
                        Toast.makeText(RingtoneEditActivity.this, R.string.un_success, Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                    return;
                default:
                    onBackPressed();
                    return;
            }
        }
    }

    // Opens the in-app contact chooser for the new ringtone URI with request code 2, which
    // onActivityResult uses to close the editor.
    public final void openContactEditor(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClassName(getPackageName(), ChooseContactActivity.class.getName());
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadBannerAds() {
        if (AdConfig.adsEnabled) {
            String id = getString(R.string.banner_bottom_allscreen_0);
            loadAd(id);
        }
    }

    // Creates the banner; it is hidden on a load failure and attached to the bottom container once
    // loaded.
    public final void loadAd(String adUnitID) {
        if (!AdConfig.adsEnabled) return;
        this.adView = MediaUtils.createBannerAdAppContext(this, adUnitID, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                if (adView != null)
                    adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adView != null) adView.setVisibility(View.VISIBLE);
                showAdInContainer();
            }
        });
    }

    public final void showAdInContainer() {
        LinearLayout container = findViewById(R.id.ll_ads_container_common);
        MediaUtils.attachBannerAd(container, adView);
    }

}
