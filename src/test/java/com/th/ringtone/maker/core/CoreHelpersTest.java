/*
 * Robolectric tests for the shared helpers: the save path setting, the theme and its colours, the
 * voice database's created and found lists, setting a default ringtone, audio extension checks and
 * the path-filtering cursor. Tests that touch the database reset its singleton in setUp and write
 * real files first with touch(), because loading drops records whose file is missing.
 */
package com.th.ringtone.maker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.testutil.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import unnamed.AudioExtensions;
import unnamed.FeedbackGate;
import unnamed.FilteredCursor;
import unnamed.MediaUtils;
import unnamed.RingtoneEntry;
import unnamed.StorageUtils;
import unnamed.ThemeUtils;
import unnamed.VoiceDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears the database helper's singleton so each test starts with fresh lists.
        VoiceDatabaseHelper.instance = null;
    }

    @Test
    public void savePathIsOneSettingUnderEveryName() {
        assertEquals(StorageUtils.getDefaultPath(), FeedbackGate.getSavePath(context));
        assertEquals(FeedbackGate.defaultPath(context), FeedbackGate.loadSavedPath(context));
        FeedbackGate.savePath(context, "/x/Music");
        assertEquals("/x/Music", FeedbackGate.getSavePath(context));
        assertEquals("/x/Music", FeedbackGate.getSaveLocation(context));
        // An empty path reads back as StorageUtils' default, not as "".
        FeedbackGate.setSavePath(context, "");
        assertEquals(StorageUtils.getDefaultPath(), FeedbackGate.loadSavedPath(context));
    }

    @Test
    public void savedThemeStylesTheScreensAndItsColours() {
        assertEquals(R.style.AppTheme, ThemeUtils.getAppTheme(context));
        ThemeUtils.saveTheme(context, 1);
        // The screen is built after the theme is saved, so the saved theme applies when it is
        // created.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(Color.parseColor("#FFC107"), ThemeUtils.getAccentColor(screen));
        assertTrue(ThemeUtils.getAccentColor(screen) != ThemeUtils.getTextColor(screen));
        // An index of 7 reads back as 0.
        ThemeUtils.saveTheme(context, 7);
        assertEquals(0, ThemeUtils.getThemeIndex(context));
    }

    @Test
    public void createdAndFoundRecordsLoadIntoTheirLists() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File made = touch(new File(dir, "made.mp3"));
        File found = touch(new File(dir, "found.mp3"));
        VoiceDatabaseHelper db = VoiceDatabaseHelper.getInstance(context);
        // insertVoiceChecked fills the table without the background reload that insertVoice
        // starts, so the lists change only on loadVoices().
        db.insertVoiceChecked(new RingtoneEntry(0, made.getPath(), "made", "me", "ringtones", 1, 0, 0, 0, 1));
        db.insertVoiceChecked(new RingtoneEntry(found.getPath(), "found", "dir", "music", 0));
        // A second record for the same path. The found list should end up holding only the newer
        // one.
        db.insertVoiceChecked(new RingtoneEntry(found.getPath(), "again", "dir", "music", 0));
        db.insertVoiceChecked(new RingtoneEntry(new File(dir, "gone.mp3").getPath(), "gone", "dir", "music", 0));
        db.loadVoices();
        // The expected entry has only the path and 1, with null title, artist and album, so the
        // check passes only if entry equality ignores those three fields.
        assertEquals(Arrays.asList(new RingtoneEntry(made.getPath(), null, null, null, 1)), db.getCreatedVoices());
        assertEquals(1, db.getVoices().size());
        assertEquals("again", db.getVoices().get(0).getTitle()); // newest row first
        // The row of the missing file was deleted while loading.
        db.loadVoices();
        // One created record plus one found record: the duplicate path and the missing file are
        // not counted.
        assertEquals(2, db.getCreatedVoices().size() + db.getVoices().size());
    }

    @Test
    public void insertReloadsTheListsInTheBackground() throws Exception {
        File made = touch(new File(Environment.getExternalStorageDirectory(), "saved.mp3"));
        VoiceDatabaseHelper db = VoiceDatabaseHelper.getInstance(context);
        db.insertVoice(new RingtoneEntry(0, made.getPath(), "saved", "me", "music", 0, 0, 0, 1, 1));
        // No executor is overridden here, so the reload runs on a real background thread. The loop
        // polls for up to 100 × 20 ms = 2 s, idling the main looper each time so results posted to
        // it are handled.
        for (int i = 0; i < 100 && db.getCreatedVoices().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(made.getPath(), db.getCreatedVoices().get(0).getPath());
    }

    @Test
    public void setAsDefaultRingtonePointsTheSystemAtTheRowAndRetypesTheRecord() throws Exception {
        FakeMediaStore.register();
        File tone = touch(new File(Environment.getExternalStorageDirectory(), "tone.mp3"));
        Uri row = FakeMediaStore.addAudio(context, tone, "tone", "me", "music", 3000);
        VoiceDatabaseHelper db = VoiceDatabaseHelper.getInstance(context);
        db.insertVoiceChecked(new RingtoneEntry(0, tone.getPath(), "tone", "me", "music", 0, 0, 0, 1, 1));
        db.loadVoices();
        // 3 is the ringtone type, the same code the list tests use for RINGTONE.
        MediaUtils.setAsDefaultRingtone(context, tone.getPath(), 3, null);
        CountDownLatch reloaded = new CountDownLatch(1);   // the reloads ScanFinishedTask queued have run
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this countdown runs, every
        // reload queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(reloaded::countDown);
        reloaded.await();
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        assertEquals(1, db.findByPath(tone.getPath()).getRingtone());
        assertEquals(0, db.findByPath(tone.getPath()).getMusic());
    }

    @Test
    public void audioExtensionsMatchTheExtensionInAnyCase() {
        assertTrue(AudioExtensions.isAudioFile("Song.MP3"));
        assertTrue(AudioExtensions.isSupported("/a/b/tone.m4a"));
        assertTrue(AudioExtensions.isSupportedFormat("/a/b/c.opus"));
        assertFalse(AudioExtensions.isSupported("notes.txt"));
        // The extension is taken from the file name, not from a dot in a folder name. A bare "mp3"
        // has no dot and does not match.
        assertFalse(AudioExtensions.isSupported("/a/mp3.dir/file"));
        assertFalse(AudioExtensions.isSupported("mp3"));
    }

    @Test
    public void filteredCursorDropsRowsWithoutAPath() {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data"});
        rows.addRow(new Object[]{1, "/a.mp3"});
        rows.addRow(new Object[]{2, null});
        rows.addRow(new Object[]{3, ""});
        rows.addRow(new Object[]{4, "/b.mp3"});
        // With true, the rows whose _data is null or empty are skipped. The cursor then counts 2,
        // and its position 1 maps to the source row with id 4.
        FilteredCursor cursor = new FilteredCursor(rows, true);
        assertEquals(2, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.isFirst());
        assertTrue(cursor.moveToNext());
        assertEquals(1, cursor.getPosition());
        assertEquals(4, cursor.getInt(0));
        assertFalse(cursor.moveToNext());
        assertTrue(cursor.isAfterLast());
        // With false no row is dropped, so all four count.
        assertEquals(4, new FilteredCursor(rows, false).getCount());
    }

    private static File touch(File file) throws Exception {
        // Creates the parent folders so the write cannot fail on a missing folder. One byte is
        // enough for the file to exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }
}
