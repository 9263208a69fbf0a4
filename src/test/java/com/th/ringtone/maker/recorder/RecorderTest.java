/*
 * Robolectric tests drive RecorderActivity, with MainService built by hand because the activity's
 * startService calls are only recorded. deliver() pulls those recorded intents from the shadow
 * application and hands each to the service, then runs the main looper. The microphone is a
 * ShadowAudioRecord source playing a real-time 440 Hz tone. After a stop, awaitRecording joins the
 * MicRecorder.RecordThread so the MP3 is complete. The ffprobe and ffmpeg processes then read the
 * file's duration, sample rate, bit rate and level; run() asserts a zero exit code, so these tools
 * must be installed.
 */
package com.th.ringtone.maker.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.RadioGroup;

import com.th.ringtone.maker.R;
import com.th.ringtone.maker.audiorecorder.MainService;
import com.th.ringtone.maker.audiorecorder.RecorderActivity;
import com.th.ringtone.maker.audiorecorder.RecorderSettingsActivity;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.MicRecorder;

/** Records through the recorder screen, its service, MicRecorder and the MP3 encoder. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * Peak of the generated sine, in 16-bit sample units; level() is compared against multiples of
     * it.
     */
    private static final int AMPLITUDE = 3000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once in setUp and only given commands through deliver(), so every test's service
     * calls reach the same instance.
     */
    private ServiceController<MainService> service;
    private Activity recorder;
    private final Tone tone = new Tone();

    @Before
    public void setUp() {
        // the device's part: mounted storage, the granted microphone, and a 440 Hz tone at the
        // microphone in real time; a read waits for the samples due, a backlog over 0.1 s is dropped
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(audioRecord -> tone.at(audioRecord.getSampleRate()));
        service = Robolectric.buildService(MainService.class).create();
    }

    /**
     * Serves samples at the record's sample rate; start is the wall time of the first read and n
     * counts samples handed out so far.
     */
    private static class Tone implements ShadowAudioRecord.AudioRecordSource {
        int rate;
        /**
         * Written on the recording thread and read by the test thread when computing the recorded
         * time.
         */
        volatile long start;
        long n;

        Tone at(int rate) {
            this.rate = rate;
            return this;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            start = (start == 0) ? System.nanoTime() : start;
            long due;
            // Samples due are elapsed time times rate, minus those already served; e.g. at 44100
            // Hz, 0.5 s in with n = 20000, due is 22050 - 20000 = 2050. With none due, it sleeps
            // in 5 ms steps.
            while ((due = (System.nanoTime() - start) * rate / 1000000000L - n) <= 0) {
                sleep(5);
            }
            // A backlog over rate/10 (0.1 s) is skipped: with due = 10000 at 44100 Hz, n jumps
            // 10000 - 4410 = 5590 samples unwritten.
            n += Math.max(0, due - rate / 10);
            // Returns no more than the caller asked for, the samples due or 0.1 s of audio.
            size = (int) Math.min(size, Math.min(due, rate / 10));
            for (int i = 0; i < size; i++, n++) {
                // Phase comes from the running sample index n, so skipped samples keep the tone
                // continuous in time.
                buffer[offset + i] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * 440 * n / rate));
            }
            return size;
        }
    }

    @After
    public void tearDown() {
        // Removes the source so it does not feed audio into later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsPausesStopsAndOpensTheRecordingInTheEditor() throws Exception {
        // the home screen's record tile starts the recorder with an explicit intent
        openRecorder();
        click(R.id.btn_record_stop);
        sleep(2000);
        // recorded: from the microphone's first sample to the pause, and from the resume to the stop
        long recorded = click(R.id.layout_pause) - tone.start;
        sleep(1000);
        // Subtracting the resume click and adding the stop click gives (pause - start) + (stop -
        // resume), about 3 s here.
        recorded -= click(R.id.layout_pause);
        sleep(1000);
        recorded += click(R.id.btn_record_stop);
        awaitRecording();

        File file = new File(FileUtils.getLastRecordPath(app));
        assertTrue(file.getParentFile().getName().equals("Re_Recordings") && file.getName().endsWith(".mp3"));
        Map<String, String> probe = ffprobe(file);
        // The probed duration must match the timed spans within 0.3 s.
        assertEquals(recorded / 1e9, Double.parseDouble(probe.get("duration")), 0.3);
        assertEquals("44100", probe.get("sample_rate"));

        click(R.id.btn_done);
        Intent editor = shadowOf(recorder).getNextStartedActivity();
        assertEquals("com.th.ringtone.maker.edit.RingtoneEditActivity", editor.getComponent().getClassName());
        // Done opens the editor with the recording's path as the intent data.
        assertEquals(file.getPath(), editor.getData().getPath());
    }

    @Test
    public void theNextRecordingUsesTheChosenQualityAndVolume() throws Exception {
        Activity settings = Robolectric.buildActivity(RecorderSettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_quality_level).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rad_group_set_quality)).check(R.id.rad_button_medium);
        ((IndicatorSeekBar) settings.findViewById(R.id.seekbar_record_volume)).setProgress(6);
        Activity reopened = Robolectric.buildActivity(RecorderSettingsActivity.class).setup().get();
        // A freshly built settings screen shows the medium quality and volume 6, so both choices
        // are stored as soon as they are made.
        assertEquals(app.getString(R.string.quality_medium), ((TextView) reopened.findViewById(R.id.text_quality_selected)).getText().toString());
        assertEquals(6, ((IndicatorSeekBar) reopened.findViewById(R.id.seekbar_record_volume)).getProgress());

        openRecorder();
        click(R.id.btn_record_stop);
        sleep(1500);
        click(R.id.btn_record_stop);
        awaitRecording();

        // medium is 22050 Hz at 24 kbps; volume 6 is a gain of 6 dB, twice the amplitude (the coding
        // at 24 kbps takes about 5 % of it; without the gain the level stays near AMPLITUDE)
        File file = new File(FileUtils.getLastRecordPath(app));
        Map<String, String> probe = ffprobe(file);
        assertEquals("22050", probe.get("sample_rate"));
        assertEquals("24000", probe.get("bit_rate"));
        // Allows 0.2 of AMPLITUDE around the expected doubled level.
        assertEquals(2.0 * AMPLITUDE, level(file), 0.2 * AMPLITUDE);
    }

    @Test
    public void aSilentMicrophoneResetsTheScreenWithItsMessage() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Every read returns no samples; the screen must then show rec_mic_busy and bring
                // the settings button back.
                return 0;
            }
        });
        openRecorder();
        click(R.id.btn_record_stop);
        awaitRecording();

        assertEquals(app.getString(R.string.rec_mic_busy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btn_settings).getVisibility());
    }

    private void openRecorder() {
        recorder = Robolectric.buildActivity(RecorderActivity.class, new Intent(app, RecorderActivity.class)).setup().get();
        deliver();
    }

    /** Clicks, hands on what the click started; returns the time of the click. */
    private long click(int id) {
        long time = System.nanoTime();
        recorder.findViewById(id).performClick();
        deliver();
        return time;
    }

    /** Hands the started service commands to the service, then runs the main thread's messages. */
    private void deliver() {
        // Starts every recorded service intent in order until none remain, since the service is
        // not started automatically.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        // Runs messages the service or the activity posted, such as UI updates after a command.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitRecording() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to 10 s on each recording thread; deliver() afterwards handles what it
            // posted when it finished.
            if (thread instanceof MicRecorder.RecordThread) {
                thread.join(10000);
            }
        }
        deliver();
    }

    private static Map<String, String> ffprobe(File file) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=sample_rate,bit_rate",
                "-of", "default=nw=1", file.getPath()).toString("UTF-8").split("\n")) {
            String[] pair = line.split("=", 2);
            // putIfAbsent keeps the first stream's value when a key repeats; a line without '=' is
            // stored with an empty value.
            values.putIfAbsent(pair[0], pair.length > 1 ? pair[1].trim() : "");
        }
        return values;
    }

    /**
     * The tone's amplitude in the decoded file: the RMS of its middle half times the square root of 2.
     * A single peak varies with where the tone falls in the MP3 frames; the RMS stays steady, and the
     * middle leaves out the coder's delay and padding at the ends.
     */
    private static double level(File file) throws Exception {
        // Decodes to raw signed 16-bit little-endian mono on stdout.
        byte[] pcm = run("ffmpeg", "-v", "error", "-i", file.getPath(), "-f", "s16le", "-ac", "1", "-").toByteArray();
        // pcm.length / 2 is the sample count; the range covers its second and third quarters.
        int from = pcm.length / 2 / 4, to = pcm.length / 2 * 3 / 4;
        double sum = 0;
        for (int i = from; i < to; i++) {
            // The low byte is masked; the high byte keeps its sign through the shift, giving one
            // little-endian sample.
            double sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += sample * sample;
        }
        // The RMS of a sine is its peak divided by the square root of 2, so the square root of 2 *
        // sum / count returns the peak.
        return Math.sqrt(2 * sum / (to - from));
    }

    private static ByteArrayOutputStream run(String... command) throws Exception {
        // stderr goes to the test's own output; stdout is read to the end before waitFor, so a
        // full pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals(0, process.waitFor());
        return out;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it; the wait simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
