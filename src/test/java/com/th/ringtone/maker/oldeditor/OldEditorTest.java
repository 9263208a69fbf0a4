/*
 * Drives the older RingtoneEditActivity, which is opened by an explicit ACTION_EDIT intent, on
 * audio made by the host's ffmpeg. The tests move the selection with markers, step buttons and
 * typed times; play and stop; and save in trim, middle and insert modes. Each save is checked
 * three ways: the output's length against ffprobe, the media row queried through the content
 * resolver, and the record that VoiceDatabaseHelper holds. The saved file is then handed to the
 * contact chooser or made the default notification. Further tests cover read errors and the
 * cleanup when the screen is left. waitFor polls a condition while moving the main looper forward,
 * because loading, saving and record reloads finish in the background.
 */
package com.th.ringtone.maker.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.th.ringtone.maker.R;
import com.th.ringtone.maker.RingtoneEditActivity;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.edit.SaveEditDialog;
import com.th.ringtone.maker.edit.WaveformView;
import com.th.ringtone.maker.testutil.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.RingtoneEntry;
import unnamed.VoiceDatabaseHelper;

/** The old-version editor, started by its explicit ACTION_EDIT intent on files ffmpeg made. */
@RunWith(RobolectricTestRunner.class)
public class OldEditorTest {
    /**
     * The external storage root, where every test file is made.
     */
    private File dir;

    @Before
    public void setUp() {
        // Registers the fake media store, so that the saves' media rows can be queried.
        FakeMediaStore.register();
        // Clears the cached records helper so that each test starts from its own records.
        VoiceDatabaseHelper.instance = null;
        dir = Environment.getExternalStorageDirectory();
    }

    @Test
    public void markersSelectTrimPlaysAndTheSelectionIsSavedAsARingtoneForAContact() throws Exception {
        RingtoneEditActivity editor = start(make("song.mp3"));
        waitFor(() -> ((WaveformView) editor.findViewById(R.id.waveform)).isInitialized());
        WaveformView waveform = editor.findViewById(R.id.waveform);
        // The end marker alone, 3 s back from the end; the start marker moves the whole selection.
        drag(editor.findViewById(R.id.endmarker), -waveform.secondsToPixels(3.0));
        drag(editor.findViewById(R.id.startmarker), waveform.secondsToPixels(1.0));
        TextView start = editor.findViewById(R.id.starttext);
        TextView end = editor.findViewById(R.id.endtext);
        waitFor(() -> start.getText().toString().equals("1.0"));
        // A step button moves the start by what its word says, and its twin moves it back.
        View ahead = editor.findViewById(R.id.start_time_ahead);
        ahead.performClick();
        // The forward step's content description holds its step in seconds, and the start moves by
        // exactly that step.
        assertEquals(1.0 + Double.parseDouble(ahead.getContentDescription().toString()), Double.parseDouble(start.getText().toString()), 0.001);
        editor.findViewById(R.id.start_time_back).performClick();
        // After the back step, the field reads "1", not the "1.0" the drag produced.
        assertEquals("1", start.getText().toString());
        // The selection is measured from the end field and should be about the file's length minus
        // 3 s.
        double selected = Double.parseDouble(end.getText().toString()) - 1.0;
        assertEquals(probe(new File(dir, "song.mp3")) - 3.0, selected, 0.1);

        ImageView play = editor.findViewById(R.id.play);
        // Play swaps the button to the pause icon, and stop swaps it back.
        play.performClick();
        assertEquals(R.drawable.ic_pause_cut, shadowOf(play.getDrawable()).getCreatedFromResId());
        editor.findViewById(R.id.stop).performClick();
        assertEquals(R.drawable.ic_play_cut, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Type 3 saves the file under "ringtones" with a media row of 2000 ms.
        String out = save(editor, "Trimmed", 3, selected, 2000, "ringtones");
        // After saving, the choose-contact button starts ChooseContactActivity with the saved
        // file's media row as its data.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(ChooseContactActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(out, pathOf(chooser.getData()));
    }

    @Test
    public void middleDropsTheSelectionAndInsertRepeatsIt() throws Exception {
        File song = make("song.mp3");
        double length = probe(song);
        RingtoneEditActivity middle = open(song, 1.0, 3.0);
        // Middle mode drops the 1–3 s selection, so the saved length is the file's length minus 2
        // s, filed under "music".
        middle.findViewById(R.id.btn_middle).performClick();
        save(middle, "Around", 0, length - 2, 3000, "music");
        assertTrue(middle.isFinishing());

        RingtoneEditActivity insert = open(song, 1.0, 3.0);
        // The insert mode has no control on this screen; its code is reached through its mode.
        ReflectionHelpers.setField(insert, "editMode", 2);
        String out = save(insert, "Twice", 2, length + 2, 7000, "notifications");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(out, pathOf(RingtoneManager.getActualDefaultRingtoneUri(insert, RingtoneManager.TYPE_NOTIFICATION)));
    }

    @Test
    public void aWavFileIsTrimmedToWav() throws Exception {
        // A wav trimmed to 1–3 s keeps 2 s and is filed as type 1 under "alarms".
        save(open(make("voice.wav"), 1.0, 3.0), "Voice", 1, 2.0, 2000, "alarms");
    }

    @Test
    public void aFileNoReaderDrawsShowsTheReadError() throws Exception {
        // The file has an .ogg name but holds only text.
        File notes = new File(dir, "notes.ogg");
        try (FileWriter writer = new FileWriter(notes)) {
            writer.write("not audio");
        }
        RingtoneEditActivity editor = start(notes);
        // Passes once a showing alert carries the read_error message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && editor.getString(R.string.read_error).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
    }

    @Test
    public void aLinkToAMissingFileShowsTheReadError() throws Exception {
        // This intent uses a file URI for a path that does not exist, whereas start() parses a
        // bare path.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(dir, "gone.mp3")))
                .setClassName(RuntimeEnvironment.getApplication(), RingtoneEditActivity.class.getName());
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && editor.getString(R.string.read_error).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
    }

    @Test
    public void playingTheSelectionToTheFilesEndShowsPlayAgainAndLeavingEndsThePlayerAndTheTasks() throws Exception {
        // The controller is kept so that the test can drive pause, stop and destroy later.
        ActivityController<RingtoneEditActivity> screen = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(make("song.mp3").getAbsolutePath()))
                        .setClassName(RuntimeEnvironment.getApplication(), RingtoneEditActivity.class.getName())).setup();
        RingtoneEditActivity editor = screen.get();
        TextView info = editor.findViewById(R.id.info);
        waitFor(() -> info.getText().length() > 0);
        // The selection runs to the file's end; only the selection is played.
        editor.findViewById(R.id.check_play_selected).performClick();
        try {
            ImageView play = editor.findViewById(R.id.play);
            play.performClick();
            assertEquals(R.drawable.ic_pause_cut, shadowOf(play.getDrawable()).getCreatedFromResId());
            // Six seconds of looper time passes the 5000 ms the shadow player was given, so
            // playback ends and the play icon returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(R.drawable.ic_play_cut, shadowOf(play.getDrawable()).getCreatedFromResId());
        } finally {
            // The second click on the box runs even if an assertion above fails.
            editor.findViewById(R.id.check_play_selected).performClick();
        }

        // The player is read from the editor's field before leaving, because the checks below
        // follow the screen's teardown.
        MediaPlayer player = ReflectionHelpers.getField(editor, "mediaPlayer");
        editor.onBackPressed();
        screen.pause().stop().destroy();
        // After destroy, the player must be in END, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A next-task time of Duration.ZERO means nothing is left queued on the main looper once
        // the screen is gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private File make(String name) throws Exception {
        File file = new File(dir, name);
        // Makes a 5-second sine tone. The shadow player is told the same 5000 ms length, with no
        // preparation delay.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=5", file.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return file;
    }

    private RingtoneEditActivity start(File file) {
        // The data is a bare absolute path parsed as a URI, with no scheme.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()))
                .setClassName(RuntimeEnvironment.getApplication(), RingtoneEditActivity.class.getName());
        return Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
    }

    /** Opens the file and selects [from, to] seconds by typing the times. */
    private RingtoneEditActivity open(File file, double from, double to) throws Exception {
        RingtoneEditActivity editor = start(file);
        TextView info = editor.findViewById(R.id.info);
        EditText start = editor.findViewById(R.id.starttext);
        EditText end = editor.findViewById(R.id.endtext);
        // Typing waits until the editor has filled both the info text and the end field after
        // loading.
        waitFor(() -> info.getText().length() > 0 && end.getText().length() > 0);
        start.requestFocus();
        start.setText(String.valueOf(from));
        end.requestFocus();
        end.setText(String.valueOf(to));
        return editor;
    }

    /** Saves under a name and type; checks the file's length, its media row and its record. */
    private String save(RingtoneEditActivity editor, String name, int type, double seconds, int rowMs, String album) throws Exception {
        // Opens the save dialog, picks a type by spinner index, and runs the looper so the
        // selection is handled before the name is typed and save is tapped.
        editor.findViewById(R.id.btn_save_preview).performClick();
        SaveEditDialog dialog = (SaveEditDialog) ShadowDialog.getLatestDialog();
        dialog.typeSpinner.setSelection(type);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.filenameEdit.setText(name);
        dialog.findViewById(R.id.save).performClick();
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM};
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        VoiceDatabaseHelper records = VoiceDatabaseHelper.getInstance(editor);
        // The records reload in the background after the insert.
        waitFor(() -> {
            try (Cursor c = editor.getContentResolver().query(table, columns, "title=?", new String[]{name}, null)) {
                return c.moveToFirst() && records.findByPath(c.getString(0)) != null;
            }
        });
        try (Cursor c = editor.getContentResolver().query(table, columns, "title=?", new String[]{name}, null)) {
            c.moveToFirst();
            File out = new File(c.getString(0));
            // The folder name and the row's album both equal the given album, and ffprobe's length
            // must be within 0.1 s of the expected length.
            assertEquals(album, out.getParentFile().getName());
            assertEquals(seconds, probe(out), 0.1);
            assertEquals(rowMs, c.getInt(1));
            assertEquals(album, c.getString(2));
            RingtoneEntry record = records.findByPath(out.getPath());
            assertEquals(name, record.getTitle());
            assertEquals(1, record.getCreated());
            // Only type 3 marks the record as a ringtone, and only type 2 marks it as a
            // notification.
            assertEquals(type == 3 ? 1 : 0, record.getRingtone());
            assertEquals(type == 2 ? 1 : 0, record.getNotification());
            return out.getPath();
        }
    }

    /** The file of a media row. */
    private static String pathOf(Uri row) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(row, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            // Returns null when the row has no match.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void drag(View marker, int dx) {
        // A down, a move of dx pixels and an up at the same height; the marker follows dx.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    private static double probe(File file) throws Exception {
        // csv=p=0 makes ffprobe print just the duration in seconds.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into the output, so a failing command's output becomes the assertion
        // message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds. Each sleeps 10 ms of real time for background threads and
        // advances the main looper 50 ms. The final check fails the test if the condition never
        // held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
