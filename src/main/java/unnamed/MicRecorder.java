/*
 * Records microphone audio to an MP3 file on a background thread and reports progress to an
 * optional Handler and client Messenger. startRecording picks a working AudioRecord configuration
 * through initRecorder, sets state 2 and starts RecordThread. That thread reads PCM chunks,
 * applies gain, encodes them with Lame and writes them to outputPath until the volatile state
 * leaves 2 or 3. pauseRecording, resumeRecording and finishRecording reach the worker only through
 * that state, which it polls. A static tick timer counts elapsedSeconds while the worker's
 * recording flag is true, and releaseRecorder returns everything to state 0.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.android.misoundrecorder.Lame;
import com.th.ringtone.maker.audiorecorder.RecorderActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MicRecorder {
    public boolean aborted;

    public int bitRate;

    /**
     * Set by initRecorder to twice the platform minimum. The worker uses it as the sample array
     * length, as the file buffer size and as the base for the MP3 buffer size.
     */
    public int bufferSize;
    /**
     * Static, so one tick timer and task are shared by all instances; restartTickTimer cancels
     * whatever is running before it schedules a new one.
     */
    public static TimerTask tickTask;
    public static Timer tickTimer;
    public volatile Messenger clientMessenger;
    public int encoding;
    public int gainDb;
    public volatile Handler handler;
    public int channelConfig;
    public volatile long lastUpdate;
    public Object lock;
    public String outputPath;
    public volatile byte[] buffer;
    public AudioRecord recorder;
    /**
     * Counted up by the tick timer while recording is true. The worker sets it to -1 at start, so
     * the first counted tick yields 0 and the next yields 1.
     */
    public volatile long elapsedSeconds;
    public int sampleRate;

    /**
     * 0 after construction or release, 1 after initRecorder succeeds, 2 while capturing, 3 while
     * paused, and 4 once finishRecording is called; the worker loop runs only in 2 and 3.
     */
    public volatile int state;
    public volatile long startTime;

    /**
     * Written by the worker (true while capturing, false while paused) and read by the tick task,
     * so paused time is not added to elapsedSeconds.
     */
    public boolean recording = false;

    /**
     * Captures, encodes and writes until the state leaves 2 or 3. The outer finally always
     * releases the recorder, cancels the tick timer, and closes the encoder and the file.
     */
    public class RecordThread extends Thread {
        /**
         * Copied from the outer gainDb when the thread is created, so a capture keeps the gain it
         * started with.
         */
        public int gainDb;

        public RecordThread(int gainDb) {
            this.gainDb = gainDb;
        }

        @Override
        public void run() {
            BufferedOutputStream outputStream = null;
            try {
                MicRecorder.getRecorder(MicRecorder.this).startRecording();
                // The encoder is set up with the chosen bit rate and sample rate before any encode
                // call.
                Lame.initEncoder(MicRecorder.getBitRate(MicRecorder.this), 10, MicRecorder.getSampleRate(MicRecorder.this), 1, 1.0f, 0);
                short[] samples = new short[MicRecorder.getBufferSize(MicRecorder.this)];
                FileOutputStream fileStream = new FileOutputStream(new File(MicRecorder.getOutputPath(MicRecorder.this)), false);
                outputStream = new BufferedOutputStream(fileStream, MicRecorder.getBufferSize(MicRecorder.this));
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Example: a bufferSize of 3528 gives 3528 * 2 + 1000 = 8056 bytes of room for
                // each encode or flush output.
                int mp3BufferSize = MicRecorder.getBufferSize(MicRecorder.this) * 2 + 1000;
                byte[] mp3Buffer = new byte[mp3BufferSize];
                MicRecorder.setStartTime(MicRecorder.this, System.currentTimeMillis());
                MicRecorder.setElapsedSeconds(MicRecorder.this, -1L);
                MicRecorder.startTimerOf(MicRecorder.this);
                int readCount = 0;
                while (MicRecorder.getStateOf(MicRecorder.this) == 2 || MicRecorder.getStateOf(MicRecorder.this) == 3) {
                    if (MicRecorder.getStateOf(MicRecorder.this) == 3) {
                        // paused: keep the thread alive without reading
                        MicRecorder.this.recording = false;
                        Thread.sleep(100);
                        continue;
                    }
                    MicRecorder.this.recording = true;
                    // Progress goes out only once a full second has been counted, and each
                    // capturing pass repeats the current count.
                    if (MicRecorder.getElapsedSeconds(MicRecorder.this) > 0) {
                        RecorderActivity.sendRecordMessage(2, (int) MicRecorder.getElapsedSeconds(MicRecorder.this));
                    }
                    int read = MicRecorder.getRecorder(MicRecorder.this).read(samples, 0, MicRecorder.getBufferSize(MicRecorder.this));
                    // A failed or empty first read throws, which sends message 39 from the catch
                    // below. A later one only ends the loop, so the encoder is still flushed into
                    // the file.
                    if (read <= 0) {
                        if (readCount == 0) {
                            throw new RecorderException("mic occupied by another app");
                        }
                        break;
                    }
                    readCount++;
                    // A chunk read just as a pause or stop lands is dropped before it is encoded:
                    // dropping encoded bytes would break the MP3 stream.
                    if (MicRecorder.getStateOf(MicRecorder.this) != 2) {
                        continue;
                    }
                    if (read > 0) {
                        // Decibel gain, 10^(gainDb/20). Example: gainDb 6 gives about 1.995, so a
                        // sample of 20000 becomes 39905 and is clamped to 32767; gainDb 0 leaves
                        // samples unchanged.
                        double gain = Math.pow(10.0d, this.gainDb * 0.05d);
                        for (int index = 0; index < read; index++) {
                            double value = samples[index];
                            samples[index] = (short) Math.max(Math.min((int) (value * gain), Short.MAX_VALUE), Short.MIN_VALUE);
                        }
                    }
                    // The same array is passed as both left and right input. A -1 result ends the
                    // loop and goes straight to the flush.
                    int encoded = Lame.encode(samples, samples, read, mp3Buffer, mp3BufferSize);
                    if (encoded == -1) {
                        break;
                    }
                    outputStream.write(mp3Buffer, 0, encoded);
                }
                try {
                    // Drains the encoder's remaining frames. On -1 the inner finally still closes
                    // the stream, and the outer finally still releases and closes the encoder.
                    int flushed = Lame.flushEncoder(mp3Buffer, mp3BufferSize);
                    if (flushed == -1) {
                        return;
                    }
                    outputStream.write(mp3Buffer, 0, flushed);
                } catch (IOException ioException) {
                    MicRecorder.this.releaseRecorder();
                    ioException.printStackTrace();
                } finally {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e2) {
                    }
                }
                MicRecorder.cancelTimerOf(MicRecorder.this);
            } catch (RecorderException recorderException) {
                // Message 39 is sent when the microphone yields nothing on the first read;
                // startRecording sends the client the same code when no configuration initializes.
                RecorderActivity.sendRecordMessage(39, -1);
                recorderException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (IllegalStateException illegalStateException) {
                illegalStateException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // The encoder is closed while the state still bars a new start from taking it.
                Lame.closeEncoder();
                MicRecorder.this.releaseRecorder();
                MicRecorder.cancelTimerOf(MicRecorder.this);
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    public MicRecorder() {
        this.lock = new Object();
        this.aborted = false;
        this.outputPath = null;
        this.startTime = 0;
        this.elapsedSeconds = 0;
        this.buffer = null;
        this.state = 0;
        this.recorder = null;
        this.lastUpdate = 0;
        this.clientMessenger = null;
        this.handler = null;
    }

    /**
     * Cancels the timer but keeps the reference; the next restartTickTimer replaces it.
     */
    public final void cancelTickTimer() {
        if (tickTimer != null) {
            tickTimer.cancel();
        }
    }

    public final void restartTickTimer() {
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        tickTimer = new Timer();
        tickTask = new TimerTask() {
            @Override
            public void run() {
                if (MicRecorder.this.recording) {
                    MicRecorder.incrementElapsedSeconds(MicRecorder.this);
                }
            }
        };
        // The first tick runs at once, then one runs every 1000 ms at a fixed rate.
        tickTimer.scheduleAtFixedRate(tickTask, 0, 1000);
    }

    public final void startTickTimer() {
        restartTickTimer();
    }

    /**
     * Handler message 0 is sent when recording starts and 1 when finishRecording moves to state 4;
     * nothing is sent while no handler is set.
     */
    public final void sendHandlerMessage(int what) {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(what);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Clears the client first so no later message reaches it, then sends message 6 to the old
     * messenger; any exception from that send is printed and swallowed.
     */
    public void detachClient() {
        Messenger messenger = this.clientMessenger;
        this.clientMessenger = null;
        try {
            messenger.send(Message.obtain(null, 6));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing without an attached client. obj is set only when non-null, and a failed send is
     * printed rather than thrown.
     */
    public final void sendMessageWithArg(int what, int arg1, Object obj) {
        if (this.clientMessenger != null) {
            Message message = Message.obtain(null, what);
            if (obj != null) {
                message.obj = obj;
            }
            message.arg1 = arg1;
            try {
                this.clientMessenger.send(message);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public final void sendMessage(int what) {
        sendMessageWithArg(what, 0, null);
    }

    /**
     * Tries the preferred rate and then six fixed rates, each with 16-bit then 8-bit PCM and mono
     * then stereo, keeping the first AudioRecord that reaches STATE_INITIALIZED, for up to 28
     * attempts. Example: if no combination at 48000 initializes, 22050 with 16-bit mono is tried
     * next. It leaves state 1 on success, and on failure the recorder is null and the state
     * unchanged.
     */
    public final boolean initRecorder(int preferredRate) {
        this.recorder = null;
        for (int rate : new int[]{preferredRate, 22050, 44100, 11025, 16000, 8000, 32000}) {
            for (short format : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channels : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int minBufferSize = AudioRecord.getMinBufferSize(rate, channels, format);
                        // A non-positive minimum marks the combination as unsupported, so it is
                        // skipped without creating a recorder.
                        if (minBufferSize > 0) {
                            this.bufferSize = minBufferSize * 2;
                            this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channels, format, this.bufferSize);
                            if (this.recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                this.sampleRate = rate;
                                this.encoding = format;
                                this.channelConfig = channels;
                                this.state = 1;
                                return true;
                            }
                            // A recorder that failed to initialize is freed before the next
                            // combination is tried.
                            this.recorder.release();
                            this.recorder = null;
                        } else {
                            continue;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    public static AudioRecord getRecorder(MicRecorder mic) {
        return mic.recorder;
    }

    public static int getBitRate(MicRecorder mic) {
        return mic.bitRate;
    }

    public static int getSampleRate(MicRecorder mic) {
        return mic.sampleRate;
    }

    public static int getBufferSize(MicRecorder mic) {
        return mic.bufferSize;
    }

    public static String getOutputPath(MicRecorder mic) {
        return mic.outputPath;
    }

    public static long setStartTime(MicRecorder mic, long value) {
        mic.startTime = value;
        return value;
    }

    public static long getElapsedSeconds(MicRecorder mic) {
        return mic.elapsedSeconds;
    }

    public static long setElapsedSeconds(MicRecorder mic, long value) {
        mic.elapsedSeconds = value;
        return value;
    }

    /**
     * Returns the value from before the increment.
     */
    public static long incrementElapsedSeconds(MicRecorder micRecorder) {
        long previous = micRecorder.elapsedSeconds;
        micRecorder.elapsedSeconds = 1 + previous;
        return previous;
    }

    public static void startTimerOf(MicRecorder micRecorder) {
        micRecorder.startTickTimer();
    }

    public static int getStateOf(MicRecorder micRecorder) {
        return micRecorder.state;
    }

    public static void cancelTimerOf(MicRecorder micRecorder) {
        micRecorder.cancelTickTimer();
    }

    /**
     * Ends any active recording through finishRecording, then stops and frees the recorder, clears
     * the buffer and the client, and sets state 0. The worker calls this from its finally block,
     * so the next startRecording finds state 0.
     */
    public void releaseRecorder() {
        finishRecording();
        if (this.recorder != null) {
            this.recorder.stop();
            this.recorder.release();
            this.recorder = null;
        }
        this.buffer = null;
        this.clientMessenger = null;
        this.state = 0;
    }

    /**
     * Allowed only from state 0 or 1. preferredRate is handed to initRecorder as the preferred
     * sample rate.
     */
    public boolean startRecording(String outPath, int preferredRate, int bitRate, int gainDb) {
        if (this.state != 1 && this.state != 0) {
            return false;
        }
        // If initialization fails, the client gets message 39 and the state is left as it was.
        if (!initRecorder(preferredRate)) {
            sendMessage(39);
            return false;
        }

        // Counters are reset here, and the worker sets startTime and elapsedSeconds again when
        // capture begins.
        this.aborted = false;
        this.gainDb = gainDb;
        this.bitRate = bitRate;
        this.outputPath = outPath;
        this.startTime = 0;
        this.elapsedSeconds = 0;
        this.lastUpdate = 0;

        try {
            // Set before the worker starts, so its loop sees state 2 from its first check.
            this.state = 2;
            new RecordThread(this.gainDb).start();
            sendHandlerMessage(0);
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Sends message 5 to the new client, then stores it and replays the current state: message 0
     * while recording, message 3 and then message 2 carrying elapsed seconds and the buffer while
     * paused, and nothing otherwise.
     */
    public void attachClient(Messenger messenger) {
        try {
            messenger.send(Message.obtain(null, 5));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.clientMessenger = messenger;
        switch (this.state) {
            case 2:
                sendMessage(0);
                break;
            case 3:
                sendMessage(3);
                sendMessageWithArg(2, (int) this.elapsedSeconds, this.buffer);
                break;
            default:
        }
    }

    /**
     * Only moves state 3 back to 2; the sleeping worker resumes reading within about 100 ms.
     */
    public void resumeRecording() {
        if (this.state == 3) {
            this.state = 2;
        }
    }

    /**
     * Only moves state 2 to 3; the worker then stops reading and clears recording, which halts the
     * elapsed-seconds count.
     */
    public void pauseRecording() {
        if (this.state == 2) {
            this.state = 3;
        }
    }

    /**
     * From 2, 3 or 4 it sets state 4, which ends the worker loop at its next check, sends handler
     * message 1 and clears the buffer; in states 0 and 1 it does nothing.
     */
    public void finishRecording() {
        if (this.state != 1 && this.state != 0) {
            try {
                this.state = 4;
                sendHandlerMessage(1);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.buffer = null;
        }
    }

    public int getState() {
        return this.state;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getElapsedSeconds() {
        return this.elapsedSeconds;
    }
}
