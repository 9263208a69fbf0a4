/*
 * Runs microphone recording as a started service that is driven by command intents. Callers build
 * an intent with commandIntent, and onStartCommand maps its int command to start, stop, pause,
 * resume, attach a client Messenger, or detach it. Each command checks the MicRecorder state
 * before it acts, so a command that does not fit the current state is ignored. Setup happens at
 * most once, in onInit, which onCreate and every command retry until the storage check passes;
 * until then every command is dropped. The recorder reports back through MessageHandler, which
 * acquires and releases a partial wake lock when it receives messages 0 and 1.
 */
package com.th.ringtone.maker.audiorecorder;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;

import com.th.ringtone.maker.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.FileUtils;
import unnamed.MicRecorder;
import unnamed.RecordItem;
import unnamed.StorageChecker;
import unnamed.StorageUtils;

public class MainService extends Service {
    
    /**
     * These are the extra keys shared with callers: commandKey carries the int command, and
     * messengerKey carries the Messenger that command 6 hands to the recorder.
     */
    public static String commandKey = "command";
    public static String messengerKey = "messenger";

    /**
     * The handler is built with the service, so it runs on the thread that constructs the service.
     * onInit gives it to the recorder, and it receives codes 0, 1 and 2.
     */
    private Handler handler = new MessageHandler();

    /**
     * Null until onInit succeeds and again after onDestroy. The command methods dereference it,
     * which onStartCommand allows only once initialized is true.
     */
    private MicRecorder recorder = null;

    /**
     * Guards onInit so the recorder and wake lock are built at most once per service life.
     * onDestroy clears it.
     */
    private boolean initialized = false;
    private PowerManager.WakeLock wakeLock;
    /**
     * Describes the recording in progress; it is created only when startRecording succeeds and is
     * dropped by finishRecordItem.
     */
    private RecordItem recordItem = null;
    /**
     * Full path of the latest recording attempt; the same path is saved through
     * FileUtils.setLastRecordPath for the screen's discard and done buttons.
     */
    private String recordPath = null;
    private Notification notification = null;
    private int state = 0;

    /* ============================================================
     * SUPPORT
     * ============================================================*/

    public static Intent commandIntent(Context context, int action) {
        // Builds an explicit intent for this service that carries the command number; for example,
        // commandIntent(ctx, 4) asks for a pause.
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(MainService.commandKey, action);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so clients reach the service only through start commands and the
        // Messenger sent with command 6.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset before onInit so each new service instance retries setup; if storage is not usable
        // yet, onStartCommand tries again.
        initialized = false;
        onInit();
    }

    /**
     * Sets up the recorder and the wake lock once, if the storage is usable
     */
    private void onInit() {
        // A nonzero storage check leaves initialized false, so commands keep being ignored until a
        // later check returns 0.
        if (!initialized && (StorageChecker.checkStorage() == 0)) {
            recorder = new MicRecorder();
            recorder.setHandler(handler);
            // The wake lock is only created here; handler messages 0 and 1 acquire and release it
            // later.
            createWakeLock();
            initialized = true;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the recorder and clears the per-recording fields, so a later onCreate starts
        // from a fresh setup.
        if (this.recorder != null) {
            this.recorder.releaseRecorder();
            this.recorder = null;
        }
        notification = null;
        recordItem = null;
        initialized = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onInit(); //lazy init
        if (!initialized) {
            return START_NOT_STICKY;
        }
        // A missing extra yields 0, which matches no case and does nothing.
        int action = intent.getIntExtra(commandKey, 0);
        // commands: 2 start, 3 stop, 4 pause, 5 resume, 6 attach messenger, 7 discard
        switch (action) {
            case 6:
                Parcelable value = intent.getParcelableExtra(messengerKey);
                // A missing Messenger extra is skipped, and no client is attached.
                if (value != null) {
                    attachMessenger((Messenger) value);
                }
                break;
            case 2:
                startRecording();
                break;
            case 3:
                stopRecording();
                break;
            case 4:
                pauseRecording();
                break;
            case 5:
                resumeRecording();
                break;
            case 7:
                discardRecording();
                break;
        }
        return START_NOT_STICKY;
    }

    /* ============================================================
     * RECORD
     * ============================================================*/
    private void startRecording() {
        // only start when the recorder is neither recording (2) nor paused (3)
        if (recorder.getState() == 1 || recorder.getState() == 0) {
            int recordVolume;
            int recordQuality;
            // Builds <storage>/Re_Recordings/ and then a base name from the record string, an
            // underscore and the current time to the second.
            StringBuilder fullname = new StringBuilder().append(StorageUtils.getStoragePath()).append(File.separator)
                    .append("Re_Recordings").append(File.separator);
            File folder = new File(fullname.toString());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            Date now = new Date();
            fullname.append(getResources().getString(R.string.record)).append("_")
                    .append(dateFormat.format(now));
            StringBuilder temp = new StringBuilder().append(fullname.toString()).append(".mp3");
            File recordFile = new File(temp.toString());
            // With base name B the candidates are B.mp3, then B_1.mp3, B_2.mp3 and so on; i starts
            // at 1 and grows after each taken name.
            int i = 1;
            // append _1, _2, ... until the file name is free
            while (recordFile.exists()) {
                temp = new StringBuilder().append(fullname.toString()).append("_").append(i).append(".mp3");
                recordFile = new File(temp.toString());
                i++;
            }
            // The path is stored before the recorder is asked to start, but recordItem is only
            // created when startRecording returns true.
            recordPath = temp.toString();
            Log.d("Server", "Robin: mRecordFullPath = " + recordPath);
            recordVolume = FileUtils.getVolume(this);
            recordQuality = FileUtils.getRecordQuality(this);
            // The stored quality setting selects the sample rate and bit rate, which are passed on
            // together with the stored volume.
            RecorderQuality.QualityParams params = RecorderQuality.getQualityParams(recordQuality);
            if (recorder.startRecording(recordPath, params.sampleRate, params.bitRate, recordVolume)) {
                recordItem = new RecordItem(recordQuality, now, 0, recordFile.getName(), true, 0L);
                FileUtils.setLastRecordPath(this, recordPath);
            }
        }
    }

    /**
     * Pause a running recording
     */
    private void pauseRecording() {
        // Only state 2 pauses and only state 3 resumes, so a repeated pause or resume command does
        // nothing.
        if (recorder.getState() == 2) {
            recorder.pauseRecording();
        }
    }

    /**
     * Resume a paused recording
     */
    private void resumeRecording() {
        if (recorder.getState() == 3) {
            recorder.resumeRecording();
        }
    }

    /* ============================================================
     * STOP RECORD
     * ============================================================*/
    private void stopRecording() {
        // Any state other than 0 or 1 counts as a live recording, whether running or paused; it is
        // finished and then its item is filled in.
        if (recorder.getState() != 1 && recorder.getState() != 0) {
            recorder.finishRecording();
            finishRecordItem();
        }
    }

    private void finishRecordItem() {
        // Both a started item and a path are required; after one finish recordItem is null, so a
        // repeated stop returns here.
        if (recordItem == null || recordPath == null) {
            return;
        }
        long startTime = recorder.getStartTime();
        long elapsedSeconds = recorder.getElapsedSeconds();
        // A start time or elapsed count of zero or less drops the item without filling in any
        // details.
        if (startTime > 0 && elapsedSeconds > 0) {
            File finalFile = new File(recordPath);
            long fileSize = 0;
            // A missing file leaves the size at 0 and keeps the file name given at start.
            if (finalFile.exists()) {
                fileSize = finalFile.length();
                recordItem.setFileName(finalFile.getName());
                FileUtils.setLastRecordPath(this, recordPath);
            }
            recordItem.setFileSize(fileSize);
            recordItem.setDate(new Date(startTime));
            // The elapsed value is in seconds, so 65 is stored as a duration of 65.
            recordItem.setDuration((int) elapsedSeconds);
            recordItem = null;
        } else {
            recordItem = null;
            Log.e("Server", "Robin: mRecordItem = null");
        }

    }

    /* ============================================================
     * DISCARD
     * ============================================================*/

    private void discardRecording() {
        // Only calls detachClient on the recorder; no file or field is touched here.
        recorder.detachClient();
    }

    /* ============================================================
     * PRIVATE WAKE LOCK
     * ============================================================*/
    private synchronized void createWakeLock() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is tagged with the
        // class name.
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
    }

    /**
     * Take the wakelock if it is not held yet
     */
    public synchronized void acquireWakeLock() {
        // The isHeld checks keep repeated acquire or release messages from adding to or
        // underflowing the lock's count.
        if (this.wakeLock != null && !wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    /**
     * Release the wakelock if it is held
     */
    public synchronized void releaseWakeLock() {
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }


    private void attachMessenger(Messenger messenger) {
        // Passes the screen's Messenger to the recorder, which exists here because onStartCommand
        // only dispatches once initialized is true.
        this.recorder.attachClient(messenger);
    }


    static void handleState(MainService owner, int state) {
        owner.onRecorderState(state);
    }

    private void onRecorderState(int state) {
    }

    static void handleWakeAcquire(MainService owner) {
        owner.onWakeLockHook();
    }

    static void handleReset(MainService owner) {
        owner.resetState();
    }

    /**
     * Runs on handler message 1, just before the wake lock is released.
     */
    private void resetState() {
        notification = null;
        state = 0;
    }

    private void onWakeLockHook() {
    }

    class MessageHandler extends Handler {

        /**
         * Each case first calls its static helper and then acts, so for message 1 the state is
         * reset before the wake lock is released.
         */
        public void handleMessage(Message msg) {
            // 0 acquire wake lock, 1 release wake lock, 2 recorder state in arg1
            switch (msg.what) {
                case 0:
                    MainService.handleWakeAcquire(MainService.this);
                    acquireWakeLock();
                    break;
                case 1:
                    MainService.handleReset(MainService.this);
                    releaseWakeLock();
                    break;
                case 2:
                    MainService.handleState(MainService.this, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
