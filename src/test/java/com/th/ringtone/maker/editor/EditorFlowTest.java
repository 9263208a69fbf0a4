/*
 * Each test drives the editor as a user would. It opens a file through the picker or an edit
 * intent, waits for the decoder, types a range, saves through the save dialog and then checks the
 * output. ffmpeg makes the test audio and ffprobe measures results; both run through run(), so
 * they must be on the host's path. waitFor() polls from the test thread while the editor's own
 * threads work, idling the main looper so what they post is handled.
 */
package com.th.ringtone.maker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.th.ringtone.maker.edit.SaveEditDialog;
import com.th.ringtone.maker.main.list.ListFileFragment;
import com.th.ringtone.maker.testutil.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AudioManager;
import unnamed.FeedbackGate;
import unnamed.MediaUtils;
import unnamed.Mp3Reader;
import unnamed.RingtoneEntry;
import unnamed.StorageUtils;
import unnamed.VoiceDatabaseHelper;

/**
 * Opens a generated 5 s mp3 in the editor from the audio picker's edit button, selects a range,
 * saves it through ffmpeg and finds the file, its media-library row and its created-list record.
 * The host's part: the media library (FakeMediaStore), and the player and metadata retriever are
 * told the file lasts 5000 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFlowTest {
    private Context app;
    private File mp3;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are cleared so state from another test does not carry into this one.
        VoiceDatabaseHelper.instance = null;
        AudioManager.instance = null;
        // Turns the hint setting off before any screen opens.
        FeedbackGate.setShowHint(app, false);
        FakeMediaStore.register();
        mp3 = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        mp3.getParentFile().mkdirs();
        // ffmpeg's lavfi source makes a 5 s sine tone at 44100 Hz; -y overwrites any file from an
        // earlier run.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=5", "-ar", "44100", mp3.getPath());
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Every file descriptor the app opens becomes the same data source, "opened file", so the
        // next line's 5000 ms duration applies to whichever file the editor opens by descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "opened file");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("opened file"), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
    }

    @Test
    public void trimInWaveformModeSavesTheSelectionAsRingtone() throws Exception {
        FeedbackGate.setDetailedEdit(app, true);
        RingtoneEditActivity editor = openFromPicker();
        // With detailed edit on, the file is read by Mp3Reader.
        assertTrue(editor.soundFile instanceof Mp3Reader);
        select(editor, "1.0", "3.5");
        File out = save(editor, 3);

        // 3.5 − 1.0 = 2.5 s is kept. The 0.1 s tolerance allows for mp3 framing in the encoded
        // file.
        assertEquals(2.5, duration(out), 0.1);
        // The title is the media title "Tone" followed by the chosen type's name.
        assertRow(out, MediaStore.Audio.Media.IS_RINGTONE, 2500, "Tone Ringtone");
        assertCreated(out, 3);
        // the ringtone dialog: make it the default ringtone, and the editor closes
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uriOf(out), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void cutInSimpleModeSavesTheRestAsAlarm() throws Exception {
        RingtoneEditActivity editor = openFromPicker();
        // In cut mode the range is removed rather than kept, so cutting 1.0–2.0 from 5 s leaves
        // 4.0 s, or 4000 ms in the row.
        editor.findViewById(R.id.btn_cut).performClick();
        select(editor, "1.0", "2.0");
        File out = save(editor, 1);

        assertEquals(4.0, duration(out), 0.1);
        assertRow(out, MediaStore.Audio.Media.IS_ALARM, 4000, "Tone Alarm");
        assertCreated(out, 1);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void opusInWaveformModeIsConvertedToMp3First() throws Exception {
        FeedbackGate.setDetailedEdit(app, true);
        File opus = new File(mp3.getParent(), "tone.opus");
        run("ffmpeg", "-v", "error", "-y", "-i", mp3.getPath(), "-c:a", "libopus", opus.getPath());
        // the app's temp path is fixed when MediaUtils loads; this test's storage is another folder
        MediaUtils.tempMp3Path = StorageUtils.getStorageDir() + "/temp.mp3";
        RingtoneEditActivity editor = open(opus);
        // The editor works on the converted temp mp3, not on the opus file.
        assertEquals(MediaUtils.tempMp3Path, editor.filePath);
        assertTrue(editor.soundFile instanceof Mp3Reader);
    }

    @Test
    public void fileWithoutAudioShowsReadError() throws Exception {
        FeedbackGate.setDetailedEdit(app, true);
        File bad = new File(mp3.getParent(), "bad.mp3");
        // 4096 zero bytes under an mp3 name give the reader no audio frames to find.
        Files.write(bad.toPath(), new byte[4096]);
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(bad.getPath())).setClassName(app, RingtoneEditActivity.class.getName());
        Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup();
        // There is no wait for totalFrames here, since reading fails. The test waits for the error
        // alert instead.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.read_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLinkToAMissingFileClosesTheEditor() {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(mp3.getParent(), "gone.mp3"))).setClassName(app, RingtoneEditActivity.class.getName());
        assertTrue(Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get().isFinishing());
    }

    /** Taps the edit button on the mp3's row in the audio picker and opens the editor it asks for. */
    private RingtoneEditActivity openFromPicker() throws Exception {
        // The row is added before the picker is built, so its first tab lists the file, and as the
        // only row it sits at position 0.
        FakeMediaStore.addAudio(app, mp3, "Tone", "Someone", "Tests", 5000);
        ControlActivity picker = Robolectric.buildActivity(ControlActivity.class, new Intent(app, ControlActivity.class)).setup().get();
        RecyclerView list = ((ListFileFragment) ((ControlActivity.TabPagerAdapter) picker.pager.getAdapter()).getItem(0)).mRcView;
        // The picker fills its list asynchronously, so the row's view holder may not exist yet.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_edit_button).performClick();
        return open(shadowOf(picker).getNextStartedActivityForResult().intent);
    }

    /** Starts the editor as BaseActivity.startEditor does. */
    private RingtoneEditActivity open(File file) throws Exception {
        return open(new Intent(Intent.ACTION_EDIT, Uri.parse(file.getPath())).setClassName(app, RingtoneEditActivity.class.getName()));
    }

    /** Opens the editor and waits until the file is read. */
    private RingtoneEditActivity open(Intent intent) throws Exception {
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        // totalFrames turns positive once the reader has decoded the file.
        waitFor(() -> editor.totalFrames > 0);
        return editor;
    }

    /** Types the start and end seconds, each into its focused field. */
    private void select(RingtoneEditActivity editor, String start, String end) {
        editor.timeStart.requestFocus();
        editor.timeStart.setText(start);
        editor.timeEnd.requestFocus();
        editor.timeEnd.setText(end);
        // Idling lets the editor handle what the text changes posted before the range is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the "Save" label, picks the type in the dialog and saves; waits for the media-library row. */
    private File save(RingtoneEditActivity editor, int type) throws Exception {
        editor.mTimeResult.performClick();
        SaveEditDialog dialog = (SaveEditDialog) ShadowDialog.getLatestDialog();
        // Spinner positions use the same type codes: 3 for ringtone, 1 for alarm.
        dialog.typeSpinner.setSelection(type);
        // Idling lets the selection listener run before Save is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.save).performClick();
        // resultSet turns true once the save has finished, and only then is outputPath read.
        waitFor(() -> editor.resultSet);
        return new File(editor.editSettings.outputPath);
    }

    /** The row has the type's flag, the result's length in ms and the name typed in the save dialog. */
    private void assertRow(File out, String flag, int durationMs, String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{flag, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE}, "_data=?", new String[]{out.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(durationMs, c.getInt(1));
            assertEquals(title, c.getString(2));
        }
    }

    private Uri uriOf(File out) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{out.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            // Builds the uri the same way the app does, so it can be compared with the system
            // default.
            return ContentUris.withAppendedId(MediaUtils.getAudioContentUri(), c.getLong(0));
        }
    }

    private void assertCreated(File out, int type) throws Exception {
        // The created list reloads in the background, so this waits until it holds exactly the one
        // record.
        waitFor(() -> VoiceDatabaseHelper.getInstance(app).getCreatedVoices().size() == 1);
        RingtoneEntry entry = VoiceDatabaseHelper.getInstance(app).getCreatedVoices().get(0);
        assertEquals(out.getPath(), entry.getData());
        assertEquals(type == 3 ? 1 : 0, entry.getRingtone());
        assertEquals(type == 1 ? 1 : 0, entry.getAlarm());
    }

    private static double duration(File file) throws Exception {
        // csv=p=0 makes ffprobe print only the number, and trim() removes the trailing newline
        // before parsing.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout means one stream holds everything. Reading it all before
        // waitFor keeps the process from blocking on a full pipe.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        // The output is the failure message, so a failed command shows what the tool printed. A
        // timeout of more than 60 s also fails.
        assertTrue(output, p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0);
        return output;
    }

    /** Lets the worker threads (decoder, ffmpeg) run and the main looper handle what they post. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Gives up after 30 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
