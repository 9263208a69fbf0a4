/*
 * Checks the editor's rules: the selection and result lengths and the bitrate that EditSettings
 * derives, the ffmpeg arguments that FFmpegKitUtils.runTrimTask builds, the fade envelope that
 * PlayerController applies in preview, the levels and VBR average that AudioExtensions reads, and
 * the waveform switch on the edit-settings screen. Every EditSettings comes from settings(), which
 * fixes a 5-second source, so cut-mode results are always 5000 ms minus the selection. commandOf
 * never plays audio; it captures the arguments handed to the session's callback. Two tests make
 * real audio with the host's ffmpeg binary in a temporary folder.
 */
package com.th.ringtone.maker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.th.ringtone.maker.R;
import com.th.ringtone.maker.edit.EditSettingsActivity;
import com.th.ringtone.maker.ffmpeg.FFmpegKitUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import unnamed.AudioExtensions;
import unnamed.EditSettings;
import unnamed.FeedbackGate;
import unnamed.PlayerController;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds settings for a 5000 ms source; the tests treat mode 0 as trim and mode 1 as cut.
     * Every other field keeps its default, and the tests change them afterwards.
     */
    private static EditSettings settings(int mode, int startMs, int endMs) {
        EditSettings s = new EditSettings();
        s.mode = mode;
        s.durationMs = 5000;
        s.startMs = startMs;
        s.endMs = endMs;
        return s;
    }

    @Test
    public void resultLengthAndBitrateStrings() {
        // The selection is end minus start in both modes: 3500 - 1000 = 2500.
        assertEquals(2500, settings(0, 1000, 3500).getSelectedDuration());
        assertEquals(2500, settings(1, 1000, 3500).getSelectedDuration());
        // A cut result is the source without the selection: 5000 - (2000 - 1000) = 4000 ms.
        assertEquals(4000, settings(1, 1000, 2000).getResultDurationMs());
        // With the default saveQuality the bitrate is 128k; quality 0 gives the lowest (64k) and 4
        // the highest (320k).
        EditSettings s = settings(0, 0, 1);
        assertEquals("128k", s.getBitrate());
        s.saveQuality = 0;
        assertEquals("64k", s.getBitrate());
        s.saveQuality = 4;
        assertEquals("320k", s.getBitrate());
    }

    /** The times, volume and fades land in the command lines as seconds on the right timeline. */
    @Test
    public void trimAndCutCommandLines() throws Exception {
        EditSettings trim = settings(0, 1000, 3500);
        trim.volume = 150;
        trim.fadeIn = 0.5f;
        trim.fadeOut = 0.5f;
        List<String> args = commandOf(trim);
        // Milliseconds become seconds with one decimal: 1000 gives "1.0" and 3500 gives "3.5".
        assertEquals("1.0", args.get(args.indexOf("-ss") + 1));
        assertEquals("3.5", args.get(args.indexOf("-to") + 1));
        // A volume of 150 becomes the factor 1.5. The fade-in starts at 1.0 and the fade-out at
        // 3.5 - 0.5 = 3.0. Both times are on the source's clock, the same clock as -ss and -to.
        assertEquals("volume=1.5,afade=t=in:st=1.0:d=0.5,afade=t=out:st=3.0:d=0.5", args.get(args.indexOf("-af") + 1));
        assertEquals("128k", args.get(args.indexOf("-ab") + 1));

        EditSettings cut = settings(1, 1000, 2000);
        cut.volume = 50;
        cut.fadeOut = 0.5f;
        // A cut keeps 0 to 1.0 s and everything from 2.0 s on. asetpts restarts each piece at zero
        // and concat joins the pieces into a 4 s result. The fade-out therefore starts at 4.0 -
        // 0.5 = 3.5 on the result's clock, and volume 50 becomes 0.5.
        assertEquals("[0:a]atrim=0:1.0,asetpts=PTS-STARTPTS[a0];[0:a]atrim=2.0,asetpts=PTS-STARTPTS[a1];"
                        + "[a0][a1]concat=n=2:v=0:a=1,volume=0.5,afade=t=out:st=3.5:d=0.5[out]",
                commandOf(cut).get(5));
    }

    private List<String> commandOf(EditSettings s) throws Exception {
        // The input path names a file that does not exist; only the arguments are read, so no
        // audio is needed.
        s.inputPath = new File(folder.getRoot(), "missing.mp3").getPath();
        s.outputPath = new File(folder.getRoot(), "out.mp3").getPath();
        CompletableFuture<String[]> ran = new CompletableFuture<>();
        // The callback may come on another thread, so a future carries the arguments back. The
        // 30-second bound fails the test instead of hanging it.
        FFmpegKitUtils.runTrimTask(s, session -> ran.complete(session.getArguments()));
        return Arrays.asList(ran.get(30, TimeUnit.SECONDS));
    }

    /** The preview's fade envelope is taken on the result's timeline, in both modes. */
    @Test
    public void previewFadesFollowTheResult() {
        EditSettings trim = settings(0, 1000, 3000);
        trim.fadeIn = 1;
        trim.fadeOut = 1;
        PlayerController player = new PlayerController(RuntimeEnvironment.getApplication(), null, trim);
        // With trim 1000–3000 ms and 1 s fades, the ramp climbs from 0 at 1000 to 1 at 2000, then
        // falls from 2000 toward 3000; 1500 and 2500 sit halfway.
        assertEquals(0f, player.fadeFactor(1000), 0.01);
        assertEquals(0.5f, player.fadeFactor(1500), 0.01);
        assertEquals(1f, player.fadeFactor(2000), 0.01);
        assertEquals(0.5f, player.fadeFactor(2500), 0.01);
        // cut 1-2 s of 5 s: 4 s result, its 3.5 s point is the source's 4.5 s
        player.updateSettings(settings(1, 1000, 2000));
        player.settings.fadeOut = 1;
        // Source 900 ms lies before the cut, so it maps to result 900 ms, which is outside any
        // fade. Source 4500 maps to result 3500, halfway through the fade-out from 3000 to 4000.
        assertEquals(1f, player.fadeFactor(900), 0.01);
        assertEquals(0.5f, player.fadeFactor(4500), 0.01);
    }

    /** The waveform's per-frame levels rise where the sound gets louder: mono and stereo mp3, wav. */
    @Test
    public void decodedLevelsFollowTheLoudness() throws Exception {
        // Each pair gives a channel count and a container. The lavfi source is a 4-second 300 Hz
        // tone at volume 0.01 for the first 2 s and full volume after that.
        for (String[] format : new String[][]{{"1", "mp3"}, {"2", "mp3"}, {"1", "wav"}}) {
            File file = new File(folder.getRoot(), "steps" + format[0] + "." + format[1]);
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "sine=d=4:f=300,volume='if(lt(t,2),0.01,1)':eval=frame", "-ac", format[0], "-ar", "44100", file.getPath()).start();
            assertEquals(0, p.waitFor());
            AudioExtensions audio = AudioExtensions.create(true, file.getPath(), null, format[1]);
            int n = audio.getFrameCount();
            int[] levels = audio.getFrameLevels();
            // The level at the quarter mark (1 s, quiet) must be more than 10 below the level at
            // the three-quarter mark (3 s, loud). The failure message names the format.
            assertTrue(String.join(",", format), levels[n / 4] + 10 < levels[3 * n / 4]);
        }
    }

    /** A VBR mp3's average leaves out its first frame: 128 kbps, then 64, 64, 96 and 64 kbps. */
    @Test
    public void vbrAverageBitrateIsThatOfTheFramesKept() throws Exception {
        File file = folder.newFile("vbr.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // MPEG-1 layer III, 44100 Hz, stereo frames of silence, each 144000 * kbps / 44100 bytes long
            for (int[] frame : new int[][]{{9, 128}, {5, 64}, {5, 64}, {7, 96}, {5, 64}}) {
                // Each frame's byte length follows the formula: 128 kbps gives 417 bytes, 64 gives
                // 208 and 96 gives 313. The first number of each pair goes into the upper four
                // bits of the third header byte.
                byte[] bytes = new byte[144000 * frame[1] / 44100];
                bytes[0] = (byte) 0xFF;
                bytes[1] = (byte) 0xFB;
                bytes[2] = (byte) (frame[0] << 4);
                bytes[3] = (byte) 0x44;
                out.write(bytes);
            }
        }
        AudioExtensions audio = AudioExtensions.create(true, file.getPath(), null, "mp3");
        // Five frames are written, but only four are counted.
        assertEquals(4, audio.getFrameCount());
        // The first frame is left out of the average: (64 + 64 + 96 + 64) / 4 = 72.
        assertEquals((64 + 64 + 96 + 64) / 4, audio.getAverageBitrate());
    }

    @Test
    public void editorStyleIsTheWaveformSettingTheEditorReads() {
        Context app = RuntimeEnvironment.getApplication();
        // Tapping the detailed style turns on the waveform flag that FeedbackGate stores, and
        // tapping the simple style turns it off again.
        EditSettingsActivity screen = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        screen.findViewById(R.id.tv_detailed).performClick();
        assertTrue(FeedbackGate.isWaveformEnabled(app));
        screen.findViewById(R.id.tv_simple).performClick();
        assertFalse(FeedbackGate.isWaveformEnabled(app));
    }
}
