package com.th.ringtone.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.edit.MarkerView;
import com.th.ringtone.maker.edit.SaveEditDialog;
import com.th.ringtone.maker.edit.WaveformView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.DecimalFormat;

import unnamed.AdConfig;
import unnamed.AppPreferences;
import unnamed.AudioExtensions;
import unnamed.DefaultRingtoneDialog;
import unnamed.FeedbackGate;
import unnamed.FileMetadata;
import unnamed.GuideDialog;
import unnamed.MediaUtils;
import unnamed.RingtoneEntry;
import unnamed.Utils;
import unnamed.VoiceDatabaseHelper;

/**
 * The activity for the Ringtone editor.
 */
public class RingtoneEditActivity extends Activity
    implements
        MarkerView.MarkerListener,
        WaveformView.WaveformListener, OnClickListener{
	
	/**
	 * Set to this activity in onCreate; showErrorDialog builds its dialogs with it and the
	 * settings-permission checks pass it on.
	 */
	Context context;
	
	/**
	 * Measured width of the waveform view in pixels, refreshed on each waveform draw; half of it
	 * is the offset that centers a marker or the playhead on screen.
	 */
	private int viewWidth;
	
	private int extraDisplayHeight;
	
	/**
	 * True while the marker is shown; updateDisplay hides a marker that has scrolled wholly off
	 * the left edge and uses these flags so the alpha changes only when that state flips.
	 */
	private boolean startMarkerVisible;
	private boolean endMarkerVisible;
	
	/**
	 * Set once a saved file has been added to the MediaStore; onBackPressed then finishes with
	 * RESULT_OK.
	 */
	private boolean hasSaved;
	
	private ImageView backButton;
	private ImageView playButton;
	private ImageView guideButton;
	private RelativeLayout playLayout;
	private ImageView stopButton;
	private TextView audioNameText;
	private TextView startTimeText;
	private TextView endTimeText;
	private LinearLayout trimTab;
	private LinearLayout middleTab;
	private ImageView zoomOutButton;
	private ImageView zoomInButton;
	private ImageView rewindButton;
	private ImageView fastForwardButton;
	private ImageView waveBackground;
	private TextView infoText;
	private TextView savePreviewButton;
	private TextView checkPlaySelected;
	private ImageView startTimeBack;
	private ImageView startTimeAhead;
	private ImageView endTimeBack;
	private ImageView endTimeAhead;

	/**
	 * Path of the audio being edited, or the intent's URI string when it is not a file URI; empty
	 * when no usable data came in, and replaced by the converted temp WAV path or by a picked
	 * item's path when the file is loaded again.
	 */
	private String sourcePath;
	private String outputPath;
	/**
	 * Rebuilt from sourcePath at each load; both loader threads and togglePlayback open the audio
	 * through its absolute path.
	 */
	private File sourceFile;
	private String extension;
	private String title;
	private String album;
	private String artist;
	private int fileKind;
	private String fileType;
	/**
	 * Decoded audio, written by LoadSoundFileThread; the main thread uses it after
	 * LoadCompleteTask has run, and SaveRingtoneThread writes the output from it.
	 */
	private AudioExtensions soundFile;
	private WaveformView waveform;
	private MarkerView startMarker;
	private MarkerView endMarker;
	/**
	 * True from a successful start until pausePlayback or stopPlayback; while it holds,
	 * updateDisplay follows the playhead.
	 */
	private boolean isPlaying;
	private MediaPlayer mediaPlayer;
	/**
	 * Kind chosen in the save dialog: 1 alarm, 2 notification, 3 ringtone, anything else music; it
	 * picks the output folder, the MediaStore flags and the dialog shown after saving.
	 */
	private int ringtoneType;
	/**
	 * Tells a pause apart from a stop: when set, togglePlayback resumes the prepared player where
	 * it halted instead of resetting it and starting the range again.
	 */
	private boolean isPaused = false;
	/**
	 * Set while a marker is stepped by key presses and cleared on key release or focus, so
	 * onWaveformDraw does not keep easing the view toward its target during the steps.
	 */
	private boolean isMarkerDragging;
	private boolean isLoaded;
	/**
	 * Playback range in milliseconds of the file; a tap on the waveform outside it stops playback,
	 * and rewind and fast forward stay inside it.
	 */
	private int playStart;
	private int playEnd;
	/**
	 * Added to the MediaPlayer position to get file time; togglePlayback sets it to 0 on every
	 * fresh start.
	 */
	private int playOffset;
	
	// selection bounds used while playing only the selection
	private int rangeStart = 0;
	/**
	 * In milliseconds. In trim mode they equal playStart and playEnd and polling stops at
	 * rangeEnd; in middle mode they bound the cut part that polling jumps over.
	 */
	private int rangeEnd = 0;
	/**
	 * Milliseconds between play-button blink toggles.
	 */
	private int blinkDelay = 300;
	/**
	 * Screen size in pixels from the display metrics read in initViews; the width sizes the
	 * waveform background.
	 */
	private int screenWidthPx;
	private int screenHeightPx;
	
	// 0: trim, 1: middle
	private int editMode;
	
	/**
	 * Created with the activity on the main thread, so the blink runnable touches views on that
	 * thread.
	 */
	private Handler blinkHandler = new Handler();
	/**
	 * Toggles the play button every blinkDelay ms (300) and reposts itself. Only removeCallbacks
	 * in updateBlinkState or onDestroy stops it.
	 */
	private Runnable blinkRunnable = new Runnable() {
		// While the button is hidden its enclosing layout is enabled, so a tap on the empty spot
		// still reaches playClickListener; while the button is shown it takes the tap itself.
		public void run() {
			if(playButton.isShown()){
				playButton.setVisibility(View.GONE);
				playLayout.setEnabled(true);
				blinkHandler.postDelayed(blinkRunnable, blinkDelay);
			}
			else{
				playButton.setVisibility(View.VISIBLE);
				playLayout.setEnabled(false);
				blinkHandler.postDelayed(blinkRunnable, blinkDelay);
			}
		}
	};
	
	/**
	 * Drives pollPlaybackPosition at 100 ms intervals.
	 */
	private Handler seekHandler = new Handler();
	
	private Runnable seekRunnable = new Runnable() {
		public void run() {
			pollPlaybackPosition();
		}
	};
	
	/**
	 * Cleared in onPause and set in onResume; showErrorDialog does nothing while it is false, so
	 * no dialog is opened for a screen in the background.
	 */
	private boolean isResumed = false;
	/**
	 * Set only from a picked item in onActivityResult; onDestroy then deletes this file and the
	 * tempUri row.
	 */
	private String tempFilePath = null;
	private AdView adView = null;
	
	/**
	 * Cleared in onCreate and on each configuration change so the next updateDisplay gives the new
	 * waveform and its background their absolute layout parameters once.
	 */
	private boolean layoutApplied = false;
	private Uri tempUri = null;
	private int smallTouchSize;
	private int largeTouchSize;
	/**
	 * Pixel margins of 10 dp: the start marker sits this far below the waveform's top and the end
	 * marker this far above its bottom.
	 */
	private int startMarkerTopMargin;
	private int endMarkerBottomMargin;
	
	/**
	 * Kept so the format line can be put back after initViews recreates the views on rotation.
	 */
	private String infoMessage = "";
	private PopupMenu popupMenu = null; 

	/**
	 * Created on the main thread in onCreate; the worker threads post their result and error tasks
	 * to it so view and dialog work runs on the main thread.
	 */
	private Handler mainHandler;
	/**
	 * Pixel of the waveform shown at the left edge of the view; targetOffset is where
	 * updateDisplay is easing it to, and flingVelocity is the fling speed that each updateDisplay
	 * call spends.
	 */
	private int scrollOffset;
	private int targetOffset;
	private int flingVelocity;
	private boolean isDragging;
	/**
	 * Captured on touch down: the finger x, the offset or marker positions at that moment, and the
	 * time that later tells a tap from a drag.
	 */
	private float dragStartX;
	private int scrollDragOrigin;
	private long dragDownTime;
	
	/**
	 * This Activity accepts either a view intent to start up and display
	 * a particular local audio file, or a record intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews calls setContentView, since a window feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		context = this;
		hasSaved = false;
		tempFilePath = null;
		tempUri = null;
		mediaPlayer = null;
		isPlaying = false;
		layoutApplied = false;
        
		Uri data = getIntent().getData();
		if(data != null){
			// A file URI is turned into a path only if the file exists; a missing file leaves the
			// path empty, as no data does. Any other URI is kept as its string.
			if(isFileUri(data)){
				// Going through java.net.URI decodes percent escapes, so a file URI whose path
				// holds %20 yields a path with a space there.
				File tempFile = new File(URI.create(data.toString()).getPath());
				if(tempFile.exists())
					sourcePath = tempFile.getPath();
				else
					sourcePath = "";
			}
			else{
				// Other schemes, such as content, are kept as the URI string.
				sourcePath = getIntent().getData().toString();
			}
		}
		else{
			sourcePath = "";
		}
		
		soundFile = null;
		isMarkerDragging = false;
		
		editMode = 0;
        	     
		// get handler
		mainHandler = new Handler();
		
		initViews();
		
		// Starts the time-field refresh loop, which reposts itself every 200 ms until onDestroy.
		mainHandler.postDelayed(updateFieldsTask, 200);
		

        // The value "record" skips loading, so no decoder or player is started and play requests
        // do nothing.
        if (!sourcePath.equals("record")) {
            loadSoundFile();
        }

		updateDurationLabel();
		
		// The guide opens on its own only while it is not disabled and its shown count is below 3.
		if(!AppPreferences.isGuideDisabled(this)){
			if(AppPreferences.getGuideShownCount(this) < 3){
				new GuideDialog(this, false).show();
			}
		}
		
		// Ads are set up only when AdConfig enables them.
		if(AdConfig.adsEnabled){
			setupAds();
		}
    }
	
	/**
	 * Builds a banner that stays hidden until an ad has loaded; if configureBannerAd reports
	 * failure, the view is neither added to the layout nor asked to load.
	 */
	private void setupAds(){
		LinearLayout adsLayout = findViewById(R.id.ll_ads);
		adView = new AdView(this);
		adView.setVisibility(View.GONE);
		if(!MediaUtils.configureBannerAd(this, adView)){
			return;
		}
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		adsLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	/**
	 * Playback is stopped on pause so audio does not keep running behind another screen; the ad
	 * view is paused with it.
	 */
	@Override
	public void onPause() {
		isResumed = false;
		if (adView != null)
			adView.pause(); 
		
		if(isPlaying){
			stopPlayback();
		}
		
		super.onPause();
	}
	
    /**
     * Marks the screen as resumed so error dialogs may be shown again.
     */
    @Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		if(adView != null)
		adView.resume();
	}
    
	/**
	 * Releases the ad view and any open progress dialog, and removes the temp file left by a
	 * picked item both on disk and in the MediaStore; a failed delete opens an error dialog.
	 */
	@Override
    protected void onDestroy() {
    	if (adView != null)
    		adView.destroy();
    	
    	if(progressDialog != null){
    		progressDialog.dismiss();
    	}
    	
    	// The field, polling and blink tasks repost themselves; they end with the screen.
    	mainHandler.removeCallbacks(updateFieldsTask);
    	seekHandler.removeCallbacks(seekRunnable);
    	blinkHandler.removeCallbacks(blinkRunnable);
    	
    	if(tempFilePath != null){
	    	try{
	        	File tempFile = new File(tempFilePath);
	        	if(!tempFile.delete()){
	        		showResultDialogForRes(new Exception(), R.string.del_tmp_error);
	        	}
	    		getContentResolver().delete(tempUri, null, null);
	    	}
	    	catch(Exception e){
	    		showResultDialogForRes(e, R.string.del_tmp_error);
	    	}
    	}
    	
		super.onDestroy();
    }
    
	/**
	 * Request code 2 returns from the contact chooser opened after saving, and any result ends the
	 * editor. Request code 1 returns a chosen audio item: anything but RESULT_OK with data closes
	 * the editor; otherwise the item is resolved to a file path that becomes both the source and
	 * the temp file deleted on destroy, and loading starts again.
	 */
	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent dataIntent)
	{
		if(requestCode == 2){
			exitEditor();
		}
		else if(requestCode == 1){
			if (resultCode != RESULT_OK) {
	        	exitEditor();
	            return;
	        }
			
			if (dataIntent == null){
				exitEditor();
				return;
			}
			
			tempUri = dataIntent.getData();
			tempFilePath = getPathFromUri(tempUri);
			sourcePath = tempFilePath;
			
			// uri changed
			loadSoundFile();
		}
	}
	
	/**
	 * The zoom level is read before initViews replaces the views; ZoomRestoreTask applies it to
	 * the new waveform 500 ms later, once the new layout has been measured.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int zoomLevel = waveform.getZoomLevel();
		super.onConfigurationChanged(newConfig);
		layoutApplied = false;
		initViews();
		updateZoomButtons();
		
		mainHandler.postDelayed(new ZoomRestoreTask(zoomLevel), 500);
	}
	
	/**
	 * Space behaves like tapping play: it stops the blinking and toggles playback.
	 */
	@Override
	public boolean onKeyDown(
			int keyCode,
			KeyEvent msg)
	{
		if(keyCode == KeyEvent.KEYCODE_SPACE){
			updateBlinkState(1);
			togglePlayback();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Returns the size of the display strip taken by system decoration: when the real width
	 * exceeds the usable width the result is (difference, usable height), when the real height
	 * exceeds it (usable width, difference), otherwise (0, 0). A usable 1080x1794 on a real
	 * 1080x1920 screen gives (1080, 126). Before API 13 it returns (0, 0).
	 */
	public static Point getExtraDisplaySize(Context context){
		if(Build.VERSION.SDK_INT < 13){
			return new Point();
		}
		
		Point displayXY = getDisplaySize(context);
		Point realXY = getRealDisplaySize(context);
		if(displayXY.x < realXY.x){
			return new Point(realXY.x - displayXY.x, displayXY.y);
		}
		else if(displayXY.y < realXY.y){
			return new Point(displayXY.x, realXY.y - displayXY.y);
		}
		else{
			return new Point();
		}
	}
	
	/**
	 * Usable display size, which leaves out system decoration such as the navigation bar.
	 */
	@SuppressLint("NewApi")
	public static Point getDisplaySize(Context context){
		Display display = ((WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point outSize = new Point();
		
		display.getSize(outSize);
		
		return outSize;
	}
	
	/**
	 * Full physical display size: getRealSize from API 17, the getRawWidth and getRawHeight
	 * methods through reflection on API 14 to 16, and (0, 0) when those fail or on older versions,
	 * which makes getExtraDisplaySize return (0, 0).
	 */
	@SuppressLint("NewApi")
	public static Point getRealDisplaySize(Context context){
		Display display = ((WindowManager)context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		Point outSize = new Point();
		
		if(Build.VERSION.SDK_INT >= 17){
			display.getRealSize(outSize);
		}
        else if (Build.VERSION.SDK_INT >= 14) {
            try {
                outSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                outSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            } catch (NoSuchMethodException ignored) {
            }
        }
		
		return outSize;
	}

	/**
	 * Called on each waveform draw. Because updateDisplay invalidates the waveform again, this
	 * forms a redraw loop that runs while the view still eases toward targetOffset, while audio
	 * plays or while a fling lasts, and stops once none of these holds.
	 */
	@Override
	public void onWaveformDraw() {
        viewWidth = waveform.getMeasuredWidth();
        if(targetOffset != scrollOffset && !isMarkerDragging){
        	updateDisplay();
        }
        else if(isPlaying){
        	updateDisplay();
        }
        else if(flingVelocity != 0){
        	updateDisplay();
        }
    }

	/**
	 * Starts a scroll drag: records the finger, the current offset and the time, and cancels any
	 * running fling.
	 */
	@Override
	public void onWaveformTouchStart(float x){
        isDragging = true;
        dragStartX = x;
        scrollDragOrigin = scrollOffset;
        flingVelocity = 0;
        dragDownTime = System.currentTimeMillis();
    }

	/** 
     *  Center(middle) part of waveform is dragging
     */
	@Override
	public void onWaveformTouchMove(float x){
        // Dragging left scrolls forward: with scrollDragOrigin 200, a finger pressed at x 300 and
        // moved to 250 gives offset 250. clampPosition keeps it within 0 to maxPosition.
        scrollOffset = clampPosition((int) (scrollDragOrigin + (dragStartX - x)));
        updateDisplay();
    }

	/**
     *  Click event of waveform : Play / Stop
     */
	@Override
	public void onWaveformTouchEnd(){
        // targetOffset is set to the current offset so the easing in updateDisplay does not pull
        // the view back after the drag.
        isDragging = false;
        targetOffset = scrollOffset;

        // A release within 300 ms of touch down counts as a tap.
        if (System.currentTimeMillis() - dragDownTime < 300) {
            if (isPlaying) {
                // dragStartX plus the offset is the tapped pixel of the whole waveform; a tap
                // inside the playing range seeks there, and a tap outside it stops playback.
                int seekMsec = waveform.pixelsToMillisecs((int)(dragStartX + scrollOffset));
                if (seekMsec >= playStart &&
                    seekMsec < playEnd) {
                    mediaPlayer.seekTo(seekMsec - playOffset);
                } else {
                    stopPlayback();
                }
            } else {
            	// When nothing plays, a tap stops the blinking and starts or resumes playback.
            	updateBlinkState(1);
                togglePlayback();
            }
        }
    }

	@Override
	public void onWaveformFling(float velocity){
        isDragging = false;
        targetOffset = scrollOffset;
        // The velocity is negated because swiping left, a negative velocity, must move the view
        // forward; updateDisplay then spends it step by step.
        flingVelocity = (int) (-velocity);
        updateDisplay();
    }
	
	/**
     *  Click event of Start/ End marker
     */
	@Override
	public void onPress(
			MarkerView marker,
			float x)
	{
        // Both marker positions are saved whichever marker is pressed, since dragging the start
        // marker moves both.
        isDragging = true;
        dragStartX = x;
        startDragOrigin = startPos;
        endDragOrigin = endPos;

		// Hides the keyboard that a time field may have opened, so it does not cover the waveform
		// while a marker is dragged.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(marker.getWindowToken(), 0);
    }

	@Override
	public void onMove(
			MarkerView marker,
			float x)
	{
        // Both ends shift by the same delta but are clamped separately, so at the edge the
        // selection shrinks: with maxPosition 1000, start 800, end 950 and delta +100, start
        // becomes 900 and end 1000, leaving 100 pixels instead of 150. Moving the end marker
        // changes only endPos and cannot take it below startPos.
        float delta = x - dragStartX;

        if (marker == startMarker) {
            startPos = clampPosition((int) (startDragOrigin + delta));
            endPos = clampPosition((int) (endDragOrigin + delta));
        } else {
            endPos = clampPosition((int) (endDragOrigin + delta));
            if (endPos < startPos)
                endPos = startPos;
        }
        updateDisplay();
    }

	/**
     *  Stop : Start/ End marker
     */
	@Override
	public void onRelease(MarkerView marker){
        // On release the view eases so the released marker ends up centered.
        isDragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

	@Override
	public void onLeftKey(
			MarkerView marker,
			int step)
	{
        // Key stepping works in pixels, with step set by the marker view.
        isMarkerDragging = true;
        
        // Start marker moves the whole selection
        if (marker == startMarker) {
            int oldStartPos = startPos;
            startPos = clampPosition(startPos - step);
            // endPos moves by what startPos actually moved after clamping, so the selection keeps
            // its width unless endPos is clamped too: with startPos 3 and step 10, start stops at
            // 0 and end moves left by only 3.
            endPos = clampPosition(endPos - (oldStartPos - startPos));
            scrollToStartMarker();
        }
        
        // Size of section
        if (marker == endMarker) {
            if (endPos == startPos) { // both markers move together
                startPos = clampPosition(startPos - step);
                endPos = startPos;
            }
            else {   // Left shift by step px
                endPos = clampPosition(endPos - step);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }
	
	@Override
	public void onMarkerDraw() { }

	/**
	 * Long click time effect
	 */
	@Override
	public void onRightKey(
			MarkerView marker,
			int step)
	{
        isMarkerDragging = true;
        
        // here, step : right shift pixel
        
        // Start marker moves the whole selection
        if (marker == startMarker) {
            // Mirrors the left step against maxPosition: endPos moves by the clamped shift of
            // startPos and is capped on its own, so near the end of the file the selection
            // narrows.
            int newPos = startPos + step;
            int oldStartPos = startPos;
            startPos = newPos;
            if (startPos > maxPosition)
                startPos = maxPosition;
            endPos = endPos + (startPos - oldStartPos);
            if (endPos > maxPosition)
                endPos = maxPosition;
            scrollToStartMarker();
        }
        
        // Size of section
        if (marker == endMarker) {
            int newPos = (endPos + step);   // Right shift
            endPos = newPos;
            if (endPos > maxPosition)
                endPos = maxPosition;
            scrollToEndMarker();
        }
        updateDisplay();
    }

	/**
	 * Releasing the key lets the draw loop resume easing toward the target.
	 */
	@Override
	public void onKeyReleased() {
        isMarkerDragging = false;
        updateDisplay();
    }

	/**
     *  Focuses the view on the Start or End marker
     */
	@Override
	public void onFocused(MarkerView marker){
        // Only targetOffset is set here; the RefreshDisplayTask posted 100 ms later calls
        // updateDisplay, which invalidates the waveform and starts the draw loop that eases the
        // view to the marker.
        isMarkerDragging = false;
        if (marker == startMarker) {
            setOffsetToStartMarker();
        } else {
            setOffsetToEndMarker();
        }
        mainHandler.postDelayed(new RefreshDisplayTask(), 100);
    }
	
	@Override
	public void onCenterKey(MarkerView marker) { }
	
	/**
	 * Posted by updateDisplay when a hidden end marker comes back into view; restores its alpha
	 * and the visibility flag.
	 */
	class ShowEndMarkerTask implements Runnable{
		public void run(){
			endMarkerVisible = true;
			endMarker.setAlpha(255f);
		}
	}
	
	class ShowStartMarkerTask implements Runnable{
		public void run(){
			startMarkerVisible = true;
			startMarker.setAlpha(255f);
		}
	}
	
	/**
	 * screenHeight is in dp; at 320 dp or less the ad area is hidden to leave room for the editor.
	 */
	private void hideAdsOnSmallScreen(float screenHeight){
		LinearLayout adsLayout = findViewById(R.id.layout_ads);
		
		if(screenHeight <= 320){
			adsLayout.setVisibility(View.GONE);
		}
	}
	/**
     *  Convert Main Layout
     */
	private void initViews(){
		// Inflates the editor layout and rebinds every view field and listener; it runs from
		// onCreate and again on each configuration change, while the selection and offset fields
		// keep their values. Its final updateDisplay places the markers on the new views.
		setContentView(R.layout.editor);
		
		// Check Screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        density = dm.density;

        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
        // Height in dp: 1280 pixels at density 2.0 gives 640 dp.
        float dpHeight = screenHeightPx / density;

        // Hide ads when window size is too small
        this.hideAdsOnSmallScreen(dpHeight);
        
        if (screenHeightPx <= 800) {
        	screenSizeLevel = 6;
        }

        // Touch sizes of 46 and 48 dp converted to pixels.
        smallTouchSize = (int)(46 * density);
        largeTouchSize = (int)(48 * density);
        
        startMarkerTopMargin = (int)(10 * density);
        endMarkerBottomMargin = (int)(10 * density);
        
        // Top
        startTimeText = findViewById(R.id.starttext);
        startTimeText.addTextChangedListener(timeTextWatcher);
        endTimeText = findViewById(R.id.endtext);
        endTimeText.addTextChangedListener(timeTextWatcher);
        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        playLayout = findViewById(R.id.layout_play);
        playLayout.setOnClickListener(playClickListener);
    	stopButton = findViewById(R.id.stop);
    	stopButton.setOnClickListener(stopClickListener);
    	
    	// Vertical size from getExtraDisplaySize; zero when no decoration strip is detected.
    	extraDisplayHeight = RingtoneEditActivity.getExtraDisplaySize(this).y;
    	
    	rewindButton = findViewById(R.id.rew);
        rewindButton.setOnClickListener(rewindClickListener);
        fastForwardButton = findViewById(R.id.ffwd);
        fastForwardButton.setOnClickListener(fastForwardClickListener);

        zoomInButton = findViewById(R.id.zoom_in);
        zoomInButton.setOnClickListener(zoomInClickListener);
        zoomInButton.bringToFront();
        zoomOutButton = findViewById(R.id.zoom_out);
        zoomOutButton.setOnClickListener(zoomOutClickListener);
        zoomOutButton.bringToFront();
        
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(backClickListener);
        
        trimTab = findViewById(R.id.btn_trim);
        trimTab.setOnClickListener(trimClickListener);
        middleTab = findViewById(R.id.btn_middle);
        middleTab.setOnClickListener(middleClickListener);
        
        guideButton = findViewById(R.id.btn_guide);
        guideButton.setOnClickListener(guideClickListener);
        
        savePreviewButton = findViewById(R.id.btn_save_preview);
        savePreviewButton.setOnClickListener(saveClickListener);
        checkPlaySelected = findViewById(R.id.check_play_selected);
        checkPlaySelected.setOnClickListener(checkClickListener);
        // The checkbox shows the static Utils.playSelectionOnly flag, which checkClickListener
        // flips and togglePlayback reads.
        if(Utils.playSelectionOnly){
        	checkPlaySelected.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_only, 0, 0, 0);
        }
        else{
        	checkPlaySelected.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_only, 0, 0, 0);
        }
        
        startTimeBack = findViewById(R.id.start_time_back);
        startTimeBack.setOnClickListener(this);
        startTimeAhead = findViewById(R.id.start_time_ahead);
        startTimeAhead.setOnClickListener(this);
        
        endTimeBack = findViewById(R.id.end_time_back);
        endTimeBack.setOnClickListener(this);
        endTimeAhead = findViewById(R.id.end_time_ahead);
        endTimeAhead.setOnClickListener(this);
        
        waveBackground = findViewById(R.id.wave_background);
        
        updatePlayButtonImage();

        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);
        
        infoText = findViewById(R.id.info);
        infoText.setText(infoMessage);
        
        // A zero length and shown positions of -1 make UpdateFieldsTask rewrite both time fields
        // once a length is known.
        maxPosition = 0;
        shownStartPos = -1;
        shownEndPos = -1;

        if(waveform != null){
        	waveform.reset();
        }
    	
        // After a rotation the decoded audio is attached to the new waveform view and maxPosition
        // is taken from it again; on first creation soundFile is still null and this waits for
        // onSoundFileLoaded.
        if(soundFile != null){
        	soundFile.release();
        	waveform.setSoundFile(soundFile, null);
        	waveform.setDensity(density);
        	maxPosition = waveform.maxPos();
        }

        // Markers are made focusable so the key handlers and the rewind and fast-forward buttons,
        // which request focus on them, can reach them.
        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;
        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        
        audioNameText = findViewById(R.id.audio_name);
        audioNameText.setText(getDisplayName());
        
        updateDisplay();
    }
    
    /**
     * With 1 the blink loop is removed and the play icon shown steadily; any other value schedules
     * the loop, which then toggles every blinkDelay ms.
     */
    private void updateBlinkState(
    		int status)//0: blink on, 1: blink off
    {
    	if(status == 1){
			blinkHandler.removeCallbacks(blinkRunnable);
			playButton.setImageResource(R.drawable.ic_play_cut);
			playButton.setVisibility(View.VISIBLE);
    	}
    	else{
			blinkHandler.postDelayed(blinkRunnable, blinkDelay);
    	}
    }
    
    /**
     * Shows just the file name when sourcePath names an existing file, otherwise the whole path or
     * URI string.
     */
    private String getDisplayName(){
		String path = sourcePath;
		File file = new File(sourcePath);
		if(file.exists()){
			path = file.getName();
		}
		return path;
    }
    
    /**
     *  Formats the resulting duration for the current edit mode (the result is not used)
     */
    private void updateDurationLabel(){
    	// Mode 1 removes the selection, so with maxPosition 3000 and markers at 500 and 1200 it
    	// formats 2300 pixels; mode 2 adds the selection's length instead.
    	switch(editMode){
    		case 0:
				formatTime(endPos - startPos);
    			break;
    		case 1:
				formatTime(maxPosition - (endPos - startPos));
    			break;
    		case 2:
				formatTime(maxPosition + (endPos - startPos));
    			break;
    	}
    }
    
    /**
     *  Process Load input soundfile to Waveform
     */
    private void loadSoundFile(){
    	audioNameText.setText(getDisplayName());
    	
        sourceFile = new File(sourcePath);
        extension = getFileExtension(sourcePath);
        // Title, album and artist come from the file's metadata; the window title reads "title -
        // album" when an album is known.
        FileMetadata metadata = new FileMetadata(this, sourcePath);
        title = metadata.title;
        album = metadata.album;
        artist = metadata.artist;
  				
        setTitle(album != null && album.length() > 0 ? title + " - " + album : title);

        // The timestamps feed the 100 ms throttle in WaveProgressListener; isLoadingActive is
        // cleared if the user cancels the dialog.
        loadStartTime = System.currentTimeMillis();
        lastProgressTime = System.currentTimeMillis();
        isLoadingActive = true;
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelLoadListener());
        progressDialog.show();

        WaveProgressListener listener = new WaveProgressListener();
        isLoaded = false;
        // The two threads run side by side with no order between them: the player may be ready
        // before or after the waveform, and togglePlayback does nothing until mediaPlayer is set.
        new PrepareMediaPlayerThread().start();
        new LoadSoundFileThread(listener).start();
    }
    
    /**
     * Same load as loadSoundFile without reading metadata or changing the title; LoadCompleteTask
     * uses it to load the converted temp WAV.
     */
    private void reloadSoundFile(){
        sourceFile = new File(sourcePath);
        
        loadStartTime = System.currentTimeMillis();
        lastProgressTime = System.currentTimeMillis();
        isLoadingActive = true;
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.loading);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelLoadListener());
        progressDialog.show();

        WaveProgressListener listener = new WaveProgressListener();
        isLoaded = false;
        new PrepareMediaPlayerThread().start();
        new LoadSoundFileThread(listener).start();
    }
    
    /**
     * Runs on the main thread from LoadCompleteTask. It attaches the decoded audio, resets
     * scrolling, selects the first 15 seconds cut to the file's length, and fills the info line.
     */
    private void onSoundFileLoaded(){
    	waveform.setSoundFile(soundFile, null);
    	waveform.setDensity(density);
        maxPosition = waveform.maxPos();
        // -1 forces UpdateFieldsTask to write the new marker times.
        shownStartPos = -1;
        shownEndPos = -1;
        
        isDragging = false;
        scrollOffset = 0;
        targetOffset = 0;
        flingVelocity = 0;

        // reset default range
        resetDefaultRange();

        if (endPos > maxPosition)
            endPos = maxPosition;
        
        String type = "";

        // Hide internal path
        if(sourcePath.equals(Environment.getExternalStorageDirectory().toString() +
                "/ReRingtoneEditor/temp.wav")){
        	// A source read from the converted temp WAV is labelled FLAC instead of with the
        	// decoder's type.
        	type = "FLAC";
        }
        else{
        	type = soundFile.getFiletype();
        }
        
        // Produces a line such as "<type>, 44100 Hz, 128 kbps, 30.5 <seconds>", the length being
        // formatTime of the full width.
        infoMessage = type + ", "+
        		soundFile.getSampleRate() + " Hz, " +
        		soundFile.getBitrate() + " kbps, " +
        		formatTime(maxPosition) + " " +
        		getResources().getString(R.string.seconds);

        infoText.setText(infoMessage);
        updateDisplay();
    }
    
    /**
     * Advances the view one step and lays out the markers. Playback recenters the target on the
     * playhead; a fling moves the offset directly; otherwise the offset eases toward targetOffset.
     * It is called from the draw callback, the touch and key handlers and posted tasks.
     */
    private synchronized void updateDisplay() {
        if (mediaPlayer != null && isPlaying) {
            int now = mediaPlayer.getCurrentPosition() + playOffset;
            // The playhead pixel is set on the waveform and the target centered on it, so the view
            // follows playback.
            int frames = waveform.millisecsToPixels(now);
            waveform.setPlayback(frames);
            setClampedOffset(frames - (viewWidth / 2));
            if (now >= playEnd) { 
            }
        }
        
        if(!isDragging){
        	if(flingVelocity != 0){
        		// Each step moves velocity/30 pixels and cuts velocity by 80 toward zero: 400
        		// moves 13, then 320 moves 10, 240 moves 8, 160 moves 5, and 80 moves 2 and ends
        		// the fling, 38 pixels in all.
        		int offsetDelta = flingVelocity / 30;
        		if(flingVelocity > 80){
        			flingVelocity -= 80;
        		}
        		else if(flingVelocity < -80){
        			flingVelocity += 80;
        		}
        		else{
        			flingVelocity = 0;
        		}
                
        		scrollOffset += offsetDelta;
                
        		// The offset cannot pass maxPosition minus half the view, so the waveform's end
        		// stops at screen center; hitting either bound ends the fling.
        		if(scrollOffset + (viewWidth / 2) > maxPosition){
        			scrollOffset = maxPosition - (viewWidth / 2);
        			flingVelocity = 0;
        		}
        		
        		if(scrollOffset < 0){
        			scrollOffset = 0;
        			flingVelocity = 0;
        		}
        		
        		targetOffset = scrollOffset;
        	}
        	else{
        		// Eases by a tenth of the remaining distance, at least one pixel: from 300 toward
        		// 500 it moves 20, then 18, and covers the last 10 pixels one at a time.
        		int offsetDelta = targetOffset - scrollOffset;
        		if(offsetDelta > 10){
        			offsetDelta = offsetDelta / 10;
        		}
        		else if(offsetDelta > 0){
        			offsetDelta = 1;
        		}
        		else if(offsetDelta < -10){
        			offsetDelta = offsetDelta / 10;
        		}
        		else if(offsetDelta < 0){
        			offsetDelta = -1;
        		}
        		else{
        			offsetDelta = 0;
        		}
        		
                scrollOffset += offsetDelta;
        	}
        }
        
        waveform.setParameters(startPos, endPos, scrollOffset);
        waveform.invalidate();

        // The marker is centered on its pixel. A marker wholly off the left edge is made
        // transparent and parked at x 0; one beyond the right edge is not hidden.
        int startX = startPos - scrollOffset - startMarker.getWidth() / 2;
        if(startX + startMarker.getWidth() < 0){	// out of the left view
        	if(startMarkerVisible){
        		startMarker.setAlpha(0f);
        		startMarkerVisible = false;
        	}
        	startX = 0;
        }
        else if(!startMarkerVisible){
        	// The reveal is posted to mainHandler with no delay, so it runs after this call
        	// returns.
        	mainHandler.postDelayed(new ShowStartMarkerTask(), 0);
        }
        
        int endX = endPos - scrollOffset - endMarker.getWidth() / 2;
        if(endX + endMarker.getWidth() < 0){	// out of the left view
        	if(endMarkerVisible){
        		endMarker.setAlpha(0f);
        		endMarkerVisible = false;
        	}
        	endX = 0;
        }
        else if(!endMarkerVisible){
        	mainHandler.postDelayed(new ShowEndMarkerTask(), 0);
        }

        // Runs once after each onCreate or configuration change: the background spans the screen
        // width and the waveform sits at the origin.
        if(!layoutApplied){	// reset waveform events bounds
        	waveBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidthPx,
        			AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
        	waveform.setLayoutParams(new AbsoluteLayout.LayoutParams(
        			AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        			AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        			0,0));
        	layoutApplied = true;
        }
        
        startMarker.setLayoutParams(
        		new AbsoluteLayout.LayoutParams(
        				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        				startX,
        				startMarkerTopMargin));
        
    	// The end marker is placed at the waveform's bottom, lifted by its own height and the
    	// margin.
    	endMarker.setLayoutParams(
        		new AbsoluteLayout.LayoutParams(
        				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
        				endX,
        				(waveform.getMeasuredHeight() - endMarker.getHeight() - endMarkerBottomMargin)));
    }

    /**
     * Begin Play / Pause Button
     */
	private void updatePlayButtonImage(){
        if(isPlaying){
        	playButton.setImageResource(R.drawable.ic_pause_cut);
        }
        else{
        	playButton.setImageResource(R.drawable.ic_play_cut);
        }
    }

	/**
	 * Selects 0 to 15 seconds at the current zoom; onSoundFileLoaded caps the end for shorter
	 * files.
	 */
	private void resetDefaultRange()
    {
        startPos = waveform.secondsToPixels(0.0);
        endPos = waveform.secondsToPixels(15.0);
    }
	
	/**
	 * Clamps a pixel position into 0 to maxPosition.
	 */
	private int clampPosition(
			int x)
	{
        if (x < 0)
            return 0;
        if (x > maxPosition)
            return maxPosition;
        return x;
    }
	
	/**
	 * The scrollTo variants set the target and redraw at once; the setOffsetTo variants only set
	 * the target and leave the redraw to the caller.
	 */
	private void scrollToStartMarker()
	{
        scrollToOffset(startPos - viewWidth / 2);
    }

    private void setOffsetToStartMarker()
    {
        setClampedOffset(startPos - viewWidth / 2);
    }

	private void scrollToEndMarker()
	{
        scrollToOffset(endPos - viewWidth / 2);
    }

	private void setOffsetToEndMarker()
	{
        setClampedOffset(endPos - viewWidth / 2);
    }

	private void scrollToOffset(
			int newOffset)
	{
        setClampedOffset(newOffset);
        updateDisplay();
    }

	/**
     *  Change scrolling offset
     */
	private void setClampedOffset(
			int offset)
	{
        // Ignored while a finger drag is active so the finger keeps control. The target stays
        // between 0 and maxPosition minus half the view: with maxPosition 2000 and viewWidth 1000
        // it is kept in 0 to 1500; when the waveform is narrower than half the view the upper
        // bound is negative and 0 wins.
        if(!isDragging){
        	targetOffset = offset;
        	if(targetOffset + (viewWidth / 2) > maxPosition){
        		targetOffset = maxPosition - (viewWidth / 2);
        	}
        	if(targetOffset < 0){
        		targetOffset = 0;
        	}
        }
    }
	
	/**
	 * Posted by onFocused to redraw after the new target is set.
	 */
	class RefreshDisplayTask implements Runnable{
		public void run(){
			updateDisplay();
		}
	}
    
    // convert pixel pos value to sec
    private String formatTime(
    		int pixels)
    {
        // Returns "" until the waveform is initialized or when the conversion throws, so a time
        // field may show an empty string before loading ends.
        if (waveform != null && waveform.isInitialized()) {
            try {
            	return formatSeconds(waveform.pixelsToSeconds(pixels));
            }catch(Exception e){
            	e.printStackTrace();
            }
            return "";
        } else {
            return "";
        }
    }
    
    private String formatSeconds(
    		double time)
    {
        // Rounds half up to tenths: 3.25 gives 3 and tenths 3, "3.3"; 12.96 gives tenths 10, which
        // carries into 13 and "13.0".
        int seconds = (int)time;
        int tenths = (int)((time - seconds) * 10.0 + 0.5);

        if (tenths >= 10) {
            seconds++;
            tenths -= 10;
            if (tenths < 1) {
                tenths *= 10;
            }
        }
        
        if(tenths < 1){
        	return seconds + ".0";
        }
        
        return seconds + "." + tenths;
    }
    
    /**
     * Keeps the player's position and marks it paused, so the next togglePlayback resumes with
     * start(); the play button starts blinking to show the paused state.
     */
    private synchronized void pausePlayback(boolean withAnim) {
    	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
    		mediaPlayer.pause();
        }
    	
        isPaused = true;
        isPlaying = false;
        
        // blink
        updateBlinkState(0);
    }
    
    /**
     * Unlike pausePlayback it clears isPaused, so the next togglePlayback rebuilds the player and
     * starts the range again; the playhead is removed with -1 and the icon and blinking are reset.
     */
    private synchronized void stopPlayback(){
    	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
    		mediaPlayer.pause();
        }
        waveform.setPlayback(-1);
        isPlaying = false;
        isPaused = false;
        updatePlayButtonImage();
        updateDisplay();
        
        // blink
        updateBlinkState(1);
    }

	/**
     *  Play Audio with time range settings of user click on Editor
     */
	private synchronized void togglePlayback(){
        // Three paths: a playing player is paused, a paused one resumes, and otherwise the player
        // is reset, prepared again on the main thread and started over the range the mode asks
        // for.
        if (isPlaying) {
            pausePlayback(true);
            return;
        }

        // mediaPlayer is null until PrepareMediaPlayerThread has set it, and again if preparing
        // failed or the editor is closing; taps then do nothing.
        if (mediaPlayer == null) {
            return;
        }

        if(isPaused){
        	mediaPlayer.start();
        	isPlaying = true;
            updateDisplay();
            updatePlayButtonImage();
            updateBlinkState(1);
			playButton.setImageResource(R.drawable.ic_pause_cut);
            return;
        }

        try {
        	// Selection-only play in trim mode runs from startPos to endPos: markers at 2.0 s and
        	// 5.5 s seek to 2000 ms and polling stops at 5500 ms. In middle mode the whole file
        	// plays from 0 and polling jumps over the selection.
        	if(Utils.playSelectionOnly){
	            switch(editMode)
	            {
	                case 0: /* Trim editing */
                		playStart = waveform.pixelsToMillisecs(startPos);
                		playEnd = waveform.pixelsToMillisecs(endPos);
	                        
                		rangeStart = playStart;
                		rangeEnd = playEnd;
	                    break;
	                    
	                case 1: /* Middle editing */
	                    playStart = 0;
	                    playEnd = waveform.pixelsToMillisecs(maxPosition);
	                    	                    
	                    rangeStart = waveform.pixelsToMillisecs(startPos);
	                    rangeEnd = waveform.pixelsToMillisecs(endPos);
	                    break;
	            }
	            
	            playOffset = 0;
	
	            // reset returns the already prepared player to its idle state, which setDataSource
	            // requires.
	            mediaPlayer.reset();
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
	            mediaPlayer.prepare();
	            
	            if(editMode == 0){
	            	mediaPlayer.seekTo(playStart);
	            }
	            
	            mediaPlayer.start();
	            
	            isPlaying = true;
	            // Reaching the end of the file, which the polling does not see, stops playback.
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            	public synchronized void onCompletion (MediaPlayer mPlayer){
	                	stopPlayback();
	                }
	            });
	            updateDisplay();
	            updatePlayButtonImage();
	            // Starts the 100 ms polling that ends trim play and skips the middle cut.
	            pollPlaybackPosition();
        	}
        	else{
                // Without selection-only play the whole file plays and only the completion
                // listener stops it.
                playStart = 0;
                playEnd = waveform.pixelsToMillisecs(maxPosition);
	            playOffset = 0;
	
	            mediaPlayer.reset();
	            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
	            mediaPlayer.prepare();
	            
	            mediaPlayer.start();
	            isPlaying = true;
	            
	            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            	public synchronized void onCompletion (MediaPlayer mPlayer){
	                	stopPlayback();
	                }
	            });
	            
	            updateDisplay();
	            updatePlayButtonImage();
        	}
        } catch (Exception e) {
            showResultDialogForRes(e, R.string.play_error);
            return;
        }
    }

	/**
     *  Show successful / failed dialog
     */
	private void showResultDialog(
    		Exception err,
    		CharSequence message)
	{
        // An error also sets RESULT_CANCELED; either way the dialog cannot be dismissed without
        // pressing OK, which closes the editor.
        CharSequence title;
        if (err != null) {
            title = getResources().getText(R.string.error);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.success);
        }
                
        new AlertDialog.Builder(RingtoneEditActivity.this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	exitEditor();
                    }
                }
             )
             .setCancelable(false)
             .show();
    }

	private void showResultDialogForRes(
    		Exception err,
    		int resId)
	{
        showResultDialog(err, getResources().getText(resId));
    }
    
	/**
     * Returns a free output path for the title, or null if none was found
     */
	private String buildOutputPath(
    		CharSequence title, String mExtension
    		) {
        // Base folder from FeedbackGate with a subfolder per ringtoneType: 1 alarms, 2
        // notifications, 3 ringtones, anything else music; mkdirs creates it if needed.
        String outPath = FeedbackGate.getSavePath(this);
        
        switch (ringtoneType) {
            case 1:
                outPath += "/alarms";
                break;
            case 2:
            	outPath += "/notifications";
        	    break;
            case 3:
            	outPath += "/ringtones";
        	    break;
            default:
                outPath += "/music";
                break;
        }
        
        File outDir = new File(outPath);
        outDir.mkdirs();
        
        // Keeps only letters and digits: "My Tone #1!" becomes "MyTone1".
        String tempTitle = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i)))
                tempTitle += title.charAt(i);
        }
        
        // Several renaming attempts
        int maxAttempts = 100;
        int index = 0;
        // Tries the bare name, then the name with 1 to 99 appended, such as MyTone.mp3 then
        // MyTone1.mp3; the first file that cannot be opened for reading is taken as free.
        while (index < maxAttempts) {
            String dstFileString;
            
            if (index > 0)
                dstFileString = outPath + "/" + tempTitle + index + mExtension;
            else
                dstFileString = outPath + "/" + tempTitle + mExtension;
            
            File dstFile = new File(dstFileString);
            try {
            	// if we can open file to read, then there's a file
                new RandomAccessFile(dstFile, "r").close();
            } catch (Exception e) {
                // Couldn't open the file for reading, assume it
                // doesn't exist and we're good to go.
                return dstFileString;
            }
            index++;
        }
        // With all 100 names taken the result is null, which saveRingtone reports as a write
        // error.
        return null;
    }

	private void saveRingtone(
    		final CharSequence title)
	{
		// FLAC sources are written out as WAV
		if(extension.toLowerCase().contains(".flac")){
			// The match ignores case, and the extension field itself is changed, so later saves in
			// this session also use .wav.
			extension = ".wav";
		}
		
		// Finding the path
		String outPath = buildOutputPath(title, extension);
        
        // No free name ends the save with an error dialog that closes the editor.
        if (outPath == null) {
            showResultDialogForRes(new Exception(),R.string.write_error);
            return;
        }
        
        outputPath = outPath;
        
        double startTime;
        
        // Converting a marker to seconds can throw before the waveform is ready; the editor then
        // closes with a toast.
        try {
            startTime = waveform.pixelsToSeconds(startPos);
        } catch (Exception e) {
        	Toast.makeText(getApplicationContext(), getResources().getText(R.string.write_error),
				Toast.LENGTH_SHORT).show();
        	exitEditor();
            return;
        }
        double endTime = waveform.pixelsToSeconds(endPos);
        
        // A start after the end is pulled back to it, giving an empty selection.
        if (startTime > endTime)
            startTime = endTime;

        int startFrame;
        int endFrame;
        int secondStartFrame;
        int secondEndFrame;
        int duration;
        
        // Each mode yields up to two frame ranges and a duration in whole seconds. For a 30 s file
        // with markers at 10 and 12.5 s: trim writes 10 to 12.5 s with duration (int)(2.5 + 0.5) =
        // 3; middle writes 0 to 10 s then 12.5 to 30 s with duration (int)27.5 = 27; insert writes
        // 0 to 12.5 s then 10 to 30 s, so the selection is heard twice, with duration 32.
        switch(editMode) {
            case 0: /* trim */
                startFrame = waveform.secondsToFrames(startTime);
                endFrame = waveform.secondsToFrames(endTime);
                secondEndFrame = 0;
                duration = (int)(endTime - startTime + 0.5);
                secondStartFrame = 0;
                break;
            case 1: /* middle */
            {
            	double maxTime = waveform.pixelsToSeconds(maxPosition);
                startFrame = waveform.secondsToFrames(0.0);
                endFrame = waveform.secondsToFrames(startTime);
                secondStartFrame = waveform.secondsToFrames(endTime);
                secondEndFrame = waveform.secondsToFrames(maxTime);
        		duration = (int)(maxTime - (endTime - startTime));
                break;
            }
            case 2: /* insert */
            {
            	double maxTime = waveform.pixelsToSeconds(maxPosition);
                startFrame = waveform.secondsToFrames(0.0);
                endFrame = waveform.secondsToFrames(endTime);
                secondStartFrame = waveform.secondsToFrames(startTime);
                secondEndFrame = waveform.secondsToFrames(maxTime);
        		duration = (int)(maxTime + (endTime - startTime));
                break;
            }
            default:
                startFrame = 0;
                endFrame = 0;
                secondStartFrame = 0;
                secondEndFrame = 0;
                duration = 0;
                break;
        }
        
        //Start Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        Thread cutThread = new SaveRingtoneThread(
        		editMode,
        		outPath,
        		startFrame,
        		endFrame,
        		secondStartFrame,
        		secondEndFrame,
        		title, duration);
        cutThread.start();
    }
	
	private void addToMediaStore(
    		final CharSequence title,
    		String outPath,
    		File outfile,
    		int duration)
	{
        // Output of 512 bytes or less counts as a failed save: it is deleted and an error dialog
        // shown, and the editor stays open.
        if(outfile.length() <= 512) {
            outfile.delete();
            new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.too_small_error)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
            return;
        }
        
        long fileSize = outfile.length();
        // The app name is stored as artist both in the MediaStore row and in the history entry.
        String artist = "" + getResources().getText(R.string.app_name_ver28);
        
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());        
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        // MIME type is looked up from the extension without its dot, so ".mp3" looks up "mp3".
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(outPath).substring(1)));
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // Duration is kept in whole seconds here and the column takes milliseconds.
        values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
        // Exactly one of the four flags is true for each ringtoneType from 0 to 3; other values
        // set none.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtoneType == 3);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringtoneType == 2);
        values.put(MediaStore.Audio.Media.IS_ALARM, ringtoneType == 1);
        values.put(MediaStore.Audio.Media.IS_MUSIC, ringtoneType == 0);
        
        String kind;
        switch(ringtoneType){
	        case 1:
	            kind = "alarms";
	            break;
	        case 2:
	            kind = "notifications";
	            break;
	        case 3:
	            kind = "ringtones";
	            break;
	        default:
	            kind = "music";
	            break;
        }
        
        // The kind name is also stored as the album, and the same name goes into the history
        // entry.
        values.put(MediaStore.Audio.Media.ALBUM, kind);
        
        // getContentUriForPath picks the internal or external audio table from the path; the new
        // row's URI becomes the activity result.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath)
        		;
        Uri newUri = getContentResolver().insert(uri, values);
        setResult(RESULT_OK, new Intent().setData(newUri));
        
        // Save operation count
        SharedPreferences prefs= getPreferences(MODE_PRIVATE);
        int count = prefs.getInt("success_count", 0);
        
        SharedPreferences.Editor editor= prefs.edit();
        editor.putInt("success_count", ++count);
        editor.commit();
        
		// Save to the history database
        RingtoneEntry entry = new RingtoneEntry(0, outPath, title.toString(), artist,
        		kind, ringtoneType == 3 ? 1 : 0, ringtoneType == 1 ? 1 : 0,
        		ringtoneType == 2 ? 1 : 0, ringtoneType == 0 ? 1 : 0, 1);
        VoiceDatabaseHelper.getInstance(this).insertVoice(entry);
        
        hasSaved = true;

        // Music and alarm saves end with a toast; a notification save offers to become the default
        // notification sound; a ringtone save opens DefaultRingtoneDialog, whose choice comes back
        // as a Message to ResultMessageHandler.
        switch (ringtoneType) {
	        case 0:
	        case 1:
	        	Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
	        	exitEditor();
	            break;
	        case 2:
	        	AlertDialog alertDialog = new AlertDialog.Builder(this)
	                    .setTitle(R.string.success)
	                    .setMessage(R.string.default_noti_toast)
	                    .setPositiveButton(android.R.string.ok,
	                        new SetDefaultRingtoneListener(newUri))
	                    .setNegativeButton(android.R.string.cancel, 
	                		new DialogInterface.OnClickListener() {
			             			public void onClick(DialogInterface dialog, int whichButton) {
			             				exitEditor();
			                        }
	                         })
		                    .setCancelable(false)
		                    .show();
		            break;
	        default:
	        	DefaultRingtoneDialog msgDlg =
        			new DefaultRingtoneDialog(this,
	        			Message.obtain(new ResultMessageHandler(newUri)));
	        	msgDlg.show();
	        	break;
        }
    }

    /**
     * Opens the contact chooser with request code 2, so onActivityResult closes the editor when it
     * returns; if it cannot be started the editor stays open.
     */
    private void openContactChooser(
    		Uri uri)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClassName(getPackageName(), ChooseContactActivity.class.getName());
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            return;
        }
    }
    
    /**
     * Shows the error only while the screen is resumed; OK closes the editor.
     */
    private void showErrorDialog(
    		CharSequence tag,
    		CharSequence errorMessage,
    		Exception e)
    {        
    	if(context == null || !isResumed)
			return;
    	
        new AlertDialog.Builder(context)
    		.setTitle(R.string.error)
            .setMessage(errorMessage)
            .setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	exitEditor();
                    }
                }
             )
             .setCancelable(false)
             .show();
    }

    /**
     * Playback is stopped before the dialog; on save the chosen type is stored first because
     * buildOutputPath and addToMediaStore read ringtoneType.
     */
    private void showSaveOptions(){
    	if(isPlaying){
			stopPlayback();
		}
    	
		SaveEditDialog saveRingtoneInfo = new SaveEditDialog(this,
    			getResources(),
    			title,
    			new SaveEditDialog.SaveListener()
		{
			@Override
			public void onSave(String newTitle, int type, int quality) {
	            ringtoneType = type;
	            saveRingtone(newTitle);
			}
		});
		// Frames are copied as they are, so there is no quality to choose: the quality row goes.
		((View) saveRingtoneInfo.qualitySpinner.getParent()).setVisibility(View.GONE);
		saveRingtoneInfo.show();
    }
    
	/**
	 * Buttons follow the waveform's zoom limits.
	 */
	private void updateZoomButtons(){
		zoomInButton.setEnabled(waveform.canZoomIn());
		zoomOutButton.setEnabled(waveform.canZoomOut());
    }
    
	/**
	 * Returns the text from the last dot, dot included, so "tune.mp3" gives ".mp3"; a path without
	 * a dot gives ".null".
	 */
	private String getFileExtension(String path){
        if(path.contains(".")){
        	return path.substring(path.lastIndexOf('.'), path.length());
        }
        
		return ".null";
    }
	
	/**
	 * Reads the DATA column of the first row the resolver returns for the URI, or null when there
	 * is no row.
	 */
	private String getPathFromUri(Uri uri){
		Cursor cursor = getContentResolver().query(uri, null, "", null, null);
		if(cursor.getCount() == 0){
        	return null;
        }
        cursor.moveToFirst();
    	return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
	}
	
	/**
	 * Every exit goes through onBackPressed, which releases the player and decoded audio before
	 * finishing.
	 */
	private void exitEditor(){
		onBackPressed();
	}
	
	@Override
	public void onClick(
			View v)
	{
		// Each button shifts one marker by 0.5 s, reading both times back from the text fields.
		// Start is held between 0 and the end time; end is held at or above the start time, and
		// end-ahead does nothing once it would pass the file's end. Unparsable text throws, is
		// caught, and the press then does nothing.
		try {
			switch (v.getId()) {
			case R.id.start_time_back:
	        	double time = Double.parseDouble(startTimeText.getText().toString());
	        	
	        	time -= 0.5;
	        	double maxTime = Double.parseDouble(endTimeText.getText().toString());
	        	
	        	if(time < 0){
	        		time = 0;
	        	}
	        	else if(time > maxTime){
	        		time = maxTime;
	        	}
	        	startPos = waveform.secondsToPixels(time);
	        	// "#.#" keeps at most one decimal and the comma swap undoes locales with a decimal
	        	// comma, so 3.2 minus 0.5 is written as 2.7 and parseDouble can read it back.
	        	startTimeText.setText(new DecimalFormat("#.#").format(time).replace(",", "."));        	
	            updateDurationLabel();
	            updateDisplay();
				break;
			case R.id.start_time_ahead:
	        	time = Double.parseDouble(startTimeText.getText().toString());
	        	
	        	time += 0.5;
	        	maxTime = Double.parseDouble(endTimeText.getText().toString());
	        	
	        	if(time < 0){
	        		time = 0;
	        	}
	        	else if(time > maxTime){
	        		time = maxTime;
	        	}
	        	startPos = waveform.secondsToPixels(time);
	        	startTimeText.setText(new DecimalFormat("#.#").format(time).replace(",", "."));        	
	            updateDurationLabel();
	            updateDisplay();
				break;
			case R.id.end_time_back:
	        	time = Double.parseDouble(endTimeText.getText().toString());
	        	
	        	time -= 0.5;
	        	double minTime = Double.parseDouble(startTimeText.getText().toString());
	        	
	        	if(time < 0){
	        		time = 0;
	        	}
	        	else if(minTime > time){
	        		time = minTime;
	        	}
	        	endPos = waveform.secondsToPixels(time);
	        	endTimeText.setText(new DecimalFormat("#.#").format(time).replace(",", "."));        	
	            updateDurationLabel();
	            updateDisplay();
				break;
			case R.id.end_time_ahead:
	        	time = Double.parseDouble(endTimeText.getText().toString());
	        	
	        	time += 0.5;
	        	minTime = Double.parseDouble(startTimeText.getText().toString());
	        	
	        	if(time < 0){
	        		time = 0;
	        	}
	        	else if(minTime > time){
	        		time = minTime;
	        	}
	        	// A step past the end of the waveform leaves endPos and the field unchanged.
	        	if(maxPosition < waveform.secondsToPixels(time)){
	        		break;
	        	}
	        	endPos = waveform.secondsToPixels(time);
	        	endTimeText.setText(new DecimalFormat("#.#").format(time).replace(",", "."));        	
	            updateDurationLabel();
	            updateDisplay();
				break;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Acts only during selection-only play. In trim mode playback stops once the position reaches
	 * rangeEnd. In middle mode, reaching rangeStart seeks to rangeEnd once and returns from the
	 * finally block, which skips the repost and ends polling for this playback. In all other cases
	 * it reposts itself every 100 ms, whether or not anything is playing, until onDestroy removes
	 * it.
	 */
	private void pollPlaybackPosition(){
		if(mediaPlayer != null && mediaPlayer.isPlaying()
			&& (Utils.playSelectionOnly)){
			int realposition = mediaPlayer.getCurrentPosition();
	        switch(editMode)
	        {
	            case 0:
	            	// Trim selected
	            	// When position is over waveform END --> Stop playback
	            	if (realposition >= rangeEnd) {
	                	stopPlayback();
	                }
	            	break;
	                    
	            case 1:
	            	// Middle cutting selected
	            	// Skip the cut section once the play position reaches it
	            	if (realposition >= rangeStart) {
	                    try {
	                    	// Jump to second waveform of editor
	                    	mediaPlayer.seekTo(rangeEnd);
	                    }
	                    catch(IllegalStateException e) {
	                    	e.printStackTrace();
	                    }
	                    finally {
	                    	seekHandler.removeCallbacks(seekRunnable);
	                    	return;
	                    }
	                }
	                break;
	        }
		}
		seekHandler.postDelayed(seekRunnable, 100);
	}
    
	private OnClickListener saveClickListener = new OnClickListener() {
    	public void onClick(View sender) {
			showSaveOptions();
    	}
	};
	
	private OnClickListener guideClickListener = new OnClickListener() {
    	public void onClick(View sender) {
			new GuideDialog(RingtoneEditActivity.this, true).show();
    	}
	};
	
    /**
     * Clears both tab backgrounds and highlights the tab of editMode; mode 2 leaves neither
     * highlighted and unknown modes highlight trim.
     */
    private void updateTabBackgrounds(){
    	trimTab.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
    	middleTab.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
    	switch(editMode){
	        case 0:
	        	trimTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor));
	        	break;
	        case 1:
	        	middleTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor));
	        	break;
	        case 2:
	        	break;
	        default:
	        	trimTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_kind_editor));
	        	break;
    	}
    }
    
    /**
     * Switching mode stops playback, since the play range depends on the mode, and recolors the
     * waveform for the new mode.
     */
    private OnClickListener trimClickListener = new OnClickListener(){
    	public void onClick(View sender){
    		editMode = 0;
    		updateTabBackgrounds();
    		stopPlayback();
    		updateDurationLabel();
    		waveform.setColorMask(editMode);
    	}
    };
    
    private OnClickListener middleClickListener = new OnClickListener(){
    	public void onClick(View sender){
    		editMode = 1;
    		updateTabBackgrounds();
    		stopPlayback();
    		updateDurationLabel();
    		waveform.setColorMask(editMode);
    	}
    };
    
    /**
     * Flips the static flag that togglePlayback and pollPlaybackPosition read and updates the
     * check icon.
     */
    private OnClickListener checkClickListener = new OnClickListener(){
    	public void onClick(View sender){
    		if(Utils.playSelectionOnly){
    			Utils.playSelectionOnly = false;
    			checkPlaySelected.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_only, 0, 0, 0);
    		}
    		else{
    			Utils.playSelectionOnly = true;
    			checkPlaySelected.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_only, 0, 0, 0);
    		}
    	}
    };
    
	/**
	 * Stops and releases the player and frees the decoded audio; mediaPlayer is nulled so later
	 * play requests do nothing. RESULT_OK is set here only when a file was saved.
	 */
	@Override
	public void onBackPressed() {
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = null;
		
		if(soundFile != null){
			soundFile.release();
		}
		if(waveform != null){
			waveform.reset();
		}

		if(hasSaved){
			setResult(RESULT_OK, new Intent());
		}
		finish();
	}
	
	/**
	 * While playing, jumps back 5 s but not before playStart: at 7000 ms with playStart 4000 it
	 * seeks to 4000. Otherwise it focuses the start marker and scrolls to it.
	 */
	private OnClickListener rewindClickListener = new OnClickListener() {
		public void onClick(View sender) {
			if(isPlaying){
				int newPos = mediaPlayer.getCurrentPosition() - 5000;	// backward
				int seekPos = playStart;
				seekPos = (newPos < seekPos) ? seekPos : newPos;
				mediaPlayer.seekTo(seekPos);
			}
			else{
				startMarker.requestFocus();
	            onFocused(startMarker);
			}
		}
    };

    /**
     * While playing, jumps forward 5 s but not past playEnd; otherwise it focuses the end marker
     * and scrolls to it.
     */
    private OnClickListener fastForwardClickListener = new OnClickListener() {
		public void onClick(View sender) {
			if(isPlaying){
				int newPos = mediaPlayer.getCurrentPosition() + 5000;	// forward
				int seekPos = playEnd;
				seekPos = (newPos > seekPos) ? seekPos : newPos;
				mediaPlayer.seekTo(seekPos);
			}
			else{
				endMarker.requestFocus();
	            onFocused(endMarker);
			}
		}
    };

    private OnClickListener backClickListener = new OnClickListener() {
        public void onClick(View sender) {
        	exitEditor();
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {
        public void onClick(View sender) {
            togglePlayback();
        }
    };

    private OnClickListener stopClickListener = new OnClickListener() {
        public void onClick(View sender) {
            stopPlayback();
        }
    };

    /**
     * The waveform rescales its own start, end and offset on zoom, so these pixel fields are
     * copied back from it to stay on the new scale; matching targetOffset keeps the view from
     * easing away.
     */
    private OnClickListener zoomInClickListener = new View.OnClickListener(){
        public void onClick(View sender) {
            waveform.zoomIn();
            
            startPos = waveform.getStart();
            endPos = waveform.getEnd();
            maxPosition = waveform.maxPos();
            scrollOffset = waveform.getOffset();
            targetOffset = scrollOffset;
            updateZoomButtons();
            updateDisplay();
        }
    };
    
    /**
     * Same copy-back of pixel fields as zooming in.
     */
    private OnClickListener zoomOutClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            waveform.zoomOut();
            startPos = waveform.getStart();
            endPos = waveform.getEnd();
            maxPosition = waveform.maxPos();
            scrollOffset = waveform.getOffset();
            targetOffset = scrollOffset;
            updateZoomButtons();
            updateDisplay();
        }
    };
    
    private OnClickListener setEndClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (isPlaying) {
                endPos = waveform.millisecsToPixels(mediaPlayer.getCurrentPosition() + playOffset);
                updateDisplay();
                stopPlayback();
            }
        }
    };

    private OnClickListener setStartClickListener = new OnClickListener() {
        public void onClick(View sender) {
            if (isPlaying) {
                startPos = waveform.millisecsToPixels(mediaPlayer.getCurrentPosition() + playOffset);
                updateDisplay();
            }
        }
    };
    
	private int screenSizeLevel = 5;

    /**
     * Selection bounds in waveform pixels at the current zoom; the marker handlers keep endPos at
     * or above startPos.
     */
    private int startPos;
    private int endPos;
    /**
     * Positions last written to the time fields; -1 forces the next refresh.
     */
    private int shownStartPos;
    private int shownEndPos;
    private long loadStartTime;
    /**
     * Time of the last progress update, used to throttle progress to one update per 100 ms.
     */
    private long lastProgressTime;
    
    /**
     * One dialog serves both loading and saving; the worker threads dismiss it when they finish.
     */
    private ProgressDialog progressDialog;
    
    private float density;
    private int endDragOrigin;
    private int startDragOrigin;
    
    /**
     * Full waveform width in pixels at the current zoom, 0 until audio is loaded; the clamps use
     * it as the upper bound.
     */
    private int maxPosition;
    /**
     * Cleared when the loading dialog is cancelled; WaveProgressListener returns it to the
     * decoder, and LoadSoundFileThread closes the editor instead of showing the result when it is
     * false.
     */
    private boolean isLoadingActive;
    
    class PrepareMediaPlayerThread extends Thread {
		/**
		 * Prepares a player in the background so prepare does not block the screen; any failure
		 * leaves mediaPlayer null, which makes play requests do nothing.
		 */
		public void run() {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
			} catch(Exception e) {
				mediaPlayer = null;
			}
		}
    }
    
    /**
     * The same instance is posted and removed, which lets onDestroy stop the loop.
     */
    private Runnable updateFieldsTask = new UpdateFieldsTask();
    
    class UpdateFieldsTask implements Runnable {
		public void run() {
			// A field is rewritten only when its position changed and it has no focus, so text
			// being typed is not overwritten. The task reposts itself every 200 ms until onDestroy
			// removes it.
			if(startPos != shownStartPos && !startTimeText.hasFocus()){
				startTimeText.setText(formatTime(startPos));
				shownStartPos = startPos;
			}
			if(endPos != shownEndPos && !endTimeText.hasFocus()){
				endTimeText.setText(formatTime(endPos));
				shownEndPos = endPos;
			}
			
		    mainHandler.postDelayed(updateFieldsTask, 200);
		}
    }

    /**
     * Applies start/end times typed into the time fields
     */
    private TextWatcher timeTextWatcher = new TextWatcher() {
        // Only the focused field is applied, and UpdateFieldsTask rewrites only unfocused fields,
        // so its writes do not come back here as edits. Start is held between 0 and the end field;
        // end is held at or above the start field and capped at maxPosition. Text that does not
        // parse, such as "" or ".", is ignored.
        public void afterTextChanged(Editable editable) {
            double startTime = 0;
            if (startTimeText.hasFocus()) {
                try {
                	startTime = Double.parseDouble(startTimeText.getText().toString());
                	double endTimeLimit = Double.parseDouble(endTimeText.getText().toString());
                	if(startTime < 0){
                		startTime = 0;
                	}
                	else if(startTime > endTimeLimit){
                		startTime = endTimeLimit;
                	}
                	startPos = waveform.secondsToPixels(startTime);
                    updateDisplay();
                } catch (NumberFormatException e) {

                }
            }
            
            if (endTimeText.hasFocus()) {
                double endTime = 0;
                try {
                	endTime = Double.parseDouble(endTimeText.getText().toString());
                	double startTimeLimit = Double.parseDouble(startTimeText.getText().toString());
                	if(endTime < 0){
                		endTime = 0;
                	}
                	else if(startTimeLimit > endTime){
                		endTime = startTimeLimit;
                	}
                	if(maxPosition < waveform.secondsToPixels(endTime)){
                		endPos = maxPosition;
                	}
                	else{
                		endPos = waveform.secondsToPixels(endTime);
                	}
                    updateDisplay();
                } catch (NumberFormatException e) {
                	
                }
            }
            updateDurationLabel();
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    class WaveProgressListener implements AudioExtensions.ProgressCallback{
        /* Listener for wavesframe loading */
        @Override
        public boolean onProgress(double fractionComplete) {
        	// Updates the bar at most every 100 ms: with a maximum of 100 and 0.42 complete it
        	// shows 42. The return value tells the decoder whether loading is still wanted.
        	long now = System.currentTimeMillis();
        	if (now - lastProgressTime > 100) {
        		progressDialog.setProgress(
        				(int)(progressDialog.getMax() *
        						fractionComplete));
        		lastProgressTime = now;
        	}
            return isLoadingActive;
        }
    }
    
    /* Listener for loadSoundFile and reload dialog Close*/
    class CancelLoadListener implements DialogInterface.OnCancelListener {
        /**
         * Cancelling only clears the flag; the loader thread sees it through the progress callback
         * and again after decoding.
         */
        public void onCancel(DialogInterface dialog) {
        	isLoadingActive = false;
        }
    }
    
    class LoadSoundFileThread extends Thread {
    	final AudioExtensions.ProgressCallback listener;
    	
    	LoadSoundFileThread(AudioExtensions.ProgressCallback listener) {
        	this.listener = listener;
        }
        
        /**
         * Decodes the source and posts one of three tasks: an unsupported-file error for a missing
         * or frameless result, a read error for an exception, or LoadCompleteTask. If the dialog
         * was cancelled it closes the editor instead.
         */
        public void run() {
            try {
            	// LoadCompleteTask reads this flag after decoding, so it is cleared before each
            	// pass.
            	Utils.convertedToWav = false;
            	soundFile = AudioExtensions.create(true, sourceFile.getAbsolutePath(), listener, null);
            	
                if (soundFile == null || soundFile.getFrameCount() == 0) {
                    progressDialog.dismiss();
                    String errorMessage = getResources().getString(R.string.read_error);
                    mainHandler.post(new UnsupportedExtensionTask(errorMessage));
                    return;
                }
                progressDialog.dismiss();
                //if load is complete, extract the sample.
                if(isLoadingActive){
                	mainHandler.post(new LoadCompleteTask());
                }
                else{
                	exitEditor();
                }
            } catch (final Exception e) {
                progressDialog.dismiss();
                mainHandler.post(new ReadErrorTask(e));
                return;
            }
        }
        
      	/**
      	 * If decoding produced the temp WAV, the editor loads that file in a second pass;
      	 * otherwise the decoded audio is shown.
      	 */
      	class LoadCompleteTask implements Runnable{
    		public void run(){
    			if(Utils.convertedToWav){
    				//reload sound file.
    		        sourcePath = Environment.getExternalStorageDirectory().toString() +
    		                "/ReRingtoneEditor/temp.wav";
    		        reloadSoundFile();
    			}
    			else{
    				onSoundFileLoaded();
    			}
    		}
    	}
    	
    	class ReadErrorTask implements Runnable{
    		final Exception e;
    		ReadErrorTask(Exception e){
    			this.e = e;
    		}
    		public void run(){
    			// Sends a report "Read-P:<path>-S:<size>-E:<message>" from a background task,
    			// waits 500 ms on the main thread, then shows the read error dialog, which closes
    			// the editor on OK.
    			new AsyncTask<Void, Void, String>()
	            {
	            	protected String logReadError(Void... params)
	            	{
	                    String msg = "Read-P:" + (sourcePath == null ? "null" : sourcePath) + "-S:" +
	                            (sourcePath == null ? "null" : String.valueOf(new File(sourcePath).length())) + "-E:" +
	                            (e == null ? "null" : e.getMessage());
	                    
	                    Utils.reportError(RingtoneEditActivity.this, msg);
	            		return "";
	            	}
	            	protected String doInBackground(Void ... data)
	            	{
	            		return logReadError(data);
	            	}
	            }.execute();
	            
			    try {
			    	Thread.sleep(500);
				} catch (Exception e2) {
				}

	            String readError = "ReadError";
	            
	            CharSequence errorMessage = getResources().getText(R.string.read_error);
	            showErrorDialog(readError, errorMessage, e);
    		}
    	}
    	
    	/**
    	 * Shown when decoding gave no audio or no frames, with the read error text.
    	 */
    	class UnsupportedExtensionTask implements Runnable{
    		final String errorMessage;
    		UnsupportedExtensionTask(String errorMessage){
    			this.errorMessage = errorMessage;
    		}
    		public void run(){
    			// Error Message: Not Supported
                String readError = "UnsupportedExtension";
                showErrorDialog(readError, errorMessage, new Exception());
    		}
    	}
    }
    
    class SaveRingtoneThread extends Thread {
    	final String outputPath;
    	final int startFrame;
    	final int endFrame;
    	final CharSequence title;
    	final int secondStartFrame;
    	final int secondEndFrame;
    	final int mode;
    	final int duration;
    	SaveRingtoneThread(
    			int mode,
    			String outputPath,
    			int startFrame,
    			int endFrame,
    			int secondStartFrame,
    			int secondEndFrame,
    			final CharSequence title,
    			final int duration)
        {
    		this.outputPath = outputPath;
    		this.startFrame = startFrame;
    		this.endFrame = endFrame;
    		this.title = title;
    		this.duration = duration;
    		this.secondStartFrame = secondStartFrame;
    		this.secondEndFrame = secondEndFrame;
    		this.mode = mode;
        }
    	
        /**
         * Writes frames by mode, each range as a start and a count: trim writes one range, middle
         * joins two ranges, insert writes the first range then the second. The output is then
         * decoded once more, so an unreadable file throws and takes the error path; on success the
         * MediaStore task is posted, and on failure the partial output is deleted.
         */
        public void run() {
            File outFile = new File(outputPath);
            try {
                switch (mode)
                {
                    case 0: /* Trim mode */
                    	soundFile.writeFile(outFile, startFrame,
                                endFrame - startFrame);
                        break;
                        
                    case 1: /* middle mode */
                    	soundFile.writeTwoPartFile(outFile, startFrame,
                                endFrame - startFrame,
                                secondStartFrame,
                                secondEndFrame - secondStartFrame);
                        break;
                        
                    case 2: /* insert mode */
                    	soundFile.writeInsertedFile(outFile, startFrame,
                                endFrame - startFrame,
                                secondStartFrame,
                                secondEndFrame - secondStartFrame);
                        break;
                 }
                 AudioExtensions.create(true, outputPath, new AlwaysTrueProgressListener(), null);
                 progressDialog.dismiss();
            	 mainHandler.post(new AddToMediaStoreTask(outFile));
            } catch (Exception e) {
            	e.printStackTrace();
            	
                if (outFile.exists()) {
                    outFile.delete();
                }
                
                progressDialog.dismiss();
                CharSequence errorMessage;
                Exception error = e;
                
                // Running out of space is recognised by its message text; error becomes null, so
                // the report records "null", and the full-memory text is shown instead of the
                // write error.
                if (e.getMessage() != null && e.getMessage().equals("No space left on device")) {
                    errorMessage = getResources().getText(R.string.full_mem);
                	error= null;
                } else {
                    errorMessage = getResources().getText(R.string.write_error);
                }
                mainHandler.post(new WriteErrorTask(errorMessage, error));
            }
        }
        /* Progress listener that always returns true */
        class AlwaysTrueProgressListener implements AudioExtensions.ProgressCallback
        {
            /**
             * Used for the check decode of the output, which is never cancelled.
             */
            @Override
            public boolean onProgress(double fractionComplete){
                return true;
            }
        }
        
        class WriteErrorTask implements Runnable{
        	final CharSequence errorMessage;
        	final Exception error;
        	
        	WriteErrorTask(CharSequence errorMessage, Exception error){
        		this.errorMessage = errorMessage;
        		this.error = error;
        	}
        	/**
        	 * Like ReadErrorTask: reports "Save-P:<path>-S:<size>-E:<message>" in the background,
        	 * waits 500 ms, then shows the error dialog.
        	 */
        	public void run(){
    			new AsyncTask<Void, Void, String>()
	            {
	            	protected String logWriteError(Void... params)
	            	{
	                    String msg = "Save-P:" + (sourcePath == null ? "null" : sourcePath) + "-S:" +
	                            (sourcePath == null ? "null" : String.valueOf(new File(sourcePath).length())) + "-E:" +
	                            (error == null ? "null" : error.getMessage());
	                    Utils.reportError(RingtoneEditActivity.this, msg);
	            		return "";
	            	}
	            	protected String doInBackground(Void ... data)
	            	{
	            		return logWriteError(data);
	            	}
	            }.execute();

			    try {
			    	Thread.sleep(500);
				} catch (Exception e2) {
				}
    			
				String writeError = "WriteError";
				showErrorDialog(writeError, errorMessage, error);
        	}
        }
        
        class AddToMediaStoreTask implements Runnable{
        	final File outFile;
        	AddToMediaStoreTask(File outFile){
        		this.outFile = outFile;
        	}
            /**
             * Throwable is caught so any failure while registering the file ends in the write
             * error dialog.
             */
            public void run() {
            	try {
				addToMediaStore(title, outputPath, outFile, duration);
				} catch (Throwable e) {
					e.printStackTrace();
					showResultDialogForRes(new Exception(e), R.string.write_error);
				}
            }
        }
    }
    
    class ZoomRestoreTask implements Runnable{
    	final int zoomLevel;
    	ZoomRestoreTask(int zoomLevel){
    		this.zoomLevel = zoomLevel;
    	}
        /**
         * Runs 500 ms after a rotation: focuses and centers the start marker, then reapplies the
         * saved zoom level and density to the new waveform view.
         */
        public void run() {
    		startMarker.requestFocus();
            onFocused(startMarker);
            waveform.setZoomLevel(zoomLevel);
            waveform.setDensity(density);
            updateDisplay();
        }
    }
    
	class ResultMessageHandler extends Handler{
		final Uri uri;
		ResultMessageHandler(Uri uri){
			this.uri = uri;
		}
		/**
		 * arg1 carries the id of the button chosen in DefaultRingtoneDialog. Make default sets the
		 * phone ringtone only when settings may be written, and otherwise returns with the editor
		 * still open; choose contact opens the chooser; anything else closes the editor.
		 */
		@Override
		public void handleMessage(Message response) {
			switch (response.arg1) {
            	case R.id.button_make_default:
            		if(!Utils.canWriteSettings(context)){
            			return;
            		}
            		RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
               	    		RingtoneManager.TYPE_RINGTONE,
               	    		uri);
               	    Toast.makeText(
               	    		RingtoneEditActivity.this,
               	    		R.string.changed_ringtone_msg,
               	    		Toast.LENGTH_SHORT).show();
               	    
               	    exitEditor();
            		break;
                case R.id.button_choose_contact:
                	openContactChooser(uri);
                	break;
                default:
                	exitEditor();
                    break;
            }
		}
	}
	
	class SetDefaultRingtoneListener implements DialogInterface.OnClickListener{
		final Uri uri;
		SetDefaultRingtoneListener(Uri uri){
			this.uri = uri;
		}
		/**
		 * Sets the saved file as the default notification sound and closes the editor; without
		 * permission to write settings it returns without closing.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
			if(!Utils.canWriteSettings(context)){
    			return;
    		}
            RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this,
                    RingtoneManager.TYPE_NOTIFICATION,
                    uri);
            exitEditor();
		}
	}
	
	/**
	 * True only for a non-null URI whose scheme is file, in any letter case.
	 */
	private boolean isFileUri(
			Uri uri)
	{
		return (uri != null && "file".equalsIgnoreCase(uri.getScheme()));
	}
}
