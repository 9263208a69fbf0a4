/*
 * Robolectric tests for the list of created ringtones: each ringtone is stored the way the editor
 * stores one, then the list screen is driven through its rows, menus and dialogs. store() writes
 * the file, adds a media-library row with one type flag and inserts a created record. open(),
 * row() and menu() reach the views, and iconOf() and flagsOf() read back the icon and the media
 * row's flags. setUp makes background tasks run inline so records load before a test looks at the
 * list, and the last test swaps in a queue to control when they run.
 */
package com.th.ringtone.maker.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.th.ringtone.maker.R;
import com.th.ringtone.maker.activitys.RingtonesActivity;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.th.ringtone.maker.testutil.FakeMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.RingtoneEntry;
import unnamed.VoiceDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CreatedRingtonesTest {
    /**
     * Type codes passed to store(). The same numbers appear in the other tests as the save
     * dialog's spinner positions and as the type given to MediaUtils.setAsDefaultRingtone (3 for
     * ringtone, 1 for alarm).
     */
    static final int MUSIC = 0, ALARM = 1, NOTIFICATION = 2, RINGTONE = 3;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the database helper's singleton so this test gets a fresh helper and empty
        // records instead of one left by an earlier test.
        VoiceDatabaseHelper.instance = null;
        // Runs every AsyncTask on the calling thread at once, so records inserted by store() are
        // loaded before open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any source the player opens reports 3000 ms, matching the duration given to addAudio in
        // store().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        FakeMediaStore.register();
    }

    @After
    public void tearDown() {
        // The list's handler is static: no later test should reach this test's list through it.
        RingtonesActivity.messageHandler = null;
    }

    /** Stores a ringtone as the editor does: the file, its media row and a created record. */
    Uri store(String title, String album, int type) throws Exception {
        // Named after the title, so two stores with the same title write to the same file.
        File file = new File(app.getExternalFilesDir(null), title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is only 2048 zero bytes; the delete test checks only that the file
            // exists.
            out.write(new byte[2048]);
        }
        Uri uri = FakeMediaStore.addAudio(app, file, title, "Studio", album, 3000);
        ContentValues flags = new ContentValues();
        // Exactly one of the four flags is true; for example, ALARM stores is_alarm=1 and 0 for
        // the others.
        flags.put(MediaStore.Audio.Media.IS_RINGTONE, type == RINGTONE);
        flags.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == NOTIFICATION);
        flags.put(MediaStore.Audio.Media.IS_ALARM, type == ALARM);
        flags.put(MediaStore.Audio.Media.IS_MUSIC, type == MUSIC);
        app.getContentResolver().update(uri, flags, null, null);
        // The four 0/1 arguments follow the order ringtone, alarm, notification, music, the same
        // order flagsOf() reads.
        VoiceDatabaseHelper.getInstance(app).insertVoice(new RingtoneEntry(0, file.getPath(), title, "Studio", album,
                type == RINGTONE ? 1 : 0, type == ALARM ? 1 : 0, type == NOTIFICATION ? 1 : 0, type == MUSIC ? 1 : 0, 1));
        return uri;
    }

    /** Opens the list as home's tile does and lays out its rows. */
    RingtonesActivity open() {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs what those steps posted, so the rows exist before the test reads them.
        RingtonesActivity list = Robolectric.buildActivity(RingtonesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static View row(RingtonesActivity list, String title) {
        ListView view = list.getListView();
        // Makes the ListView build a child view for each adapter item without a layout pass.
        // Because every call repopulates, the row reflects the adapter's current data;
        // findItemContainingText gives null when no row holds the title.
        shadowOf(view).populateItems();
        return shadowOf(view).findItemContainingText(title);
    }

    static int iconOf(View row) {
        // Gives the drawable resource id the icon was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.row_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the row's menu and taps one of its entries. */
    static void menu(RingtonesActivity list, String title, int entry) {
        row(list, title).findViewById(R.id.row_options_button).performClick();
        // The latest dialog is the row menu that the options button just opened.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    static String flagsOf(Application app, Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"is_ringtone", "is_alarm", "is_notification", "is_music"}, null, null, null)) {
            // The leading "" makes the four ints concatenate instead of adding up. Columns go
            // ringtone, alarm, notification, music, so a ringtone-only row gives "1000". A deleted
            // row gives "gone".
            return c.moveToFirst() ? "" + c.getInt(0) + c.getInt(1) + c.getInt(2) + c.getInt(3) : "gone";
        }
    }

    @Test
    public void createdRingtoneIsListedPlayedRetypedMadeDefaultAndDeleted() throws Exception {
        // Pins the reported SDK to 28, which takes the pre-29 code paths that offer "set type" and
        // retype on default.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Uri media = store("Wake Up", "alarms", ALARM);
        RingtonesActivity list = open();
        assertEquals(1, list.getListView().getCount());
        assertEquals(R.drawable.ic_alarm, iconOf(row(list, "Wake Up")));

        row(list, "Wake Up").findViewById(R.id.row_edit_button).performClick();
        // The editor is started for a result. Its data is the file path as a plain string, not the
        // media uri.
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        String path = new File(app.getExternalFilesDir(null), "Wake Up.mp3").getPath();
        assertEquals(path, edit.getData().toString());

        // A first tap on the row starts playback and shows the pause icon and the control strip. A
        // second tap stops playback and releases the player, leaving mediaPlayer null.
        row(list, "Wake Up").findViewById(R.id.view_item).performClick();
        assertTrue(list.mediaPlayer.isPlaying());
        View playing = row(list, "Wake Up");
        assertEquals(R.drawable.ic_pause_result, iconOf(playing));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.ln_control).getVisibility());
        playing.findViewById(R.id.view_item).performClick();
        assertNull(list.mediaPlayer);

        menu(list, "Wake Up", R.id.dialog_settings);
        Dialog types = ShadowDialog.getLatestDialog();
        // Checking the ringtone radio button and pressing OK retypes the row from alarm ("0100")
        // to ringtone ("1000"), and the row's icon follows.
        types.findViewById(R.id.rad_button_ringtone).performClick();
        types.findViewById(R.id.btn_ok).performClick();
        assertEquals("1000", flagsOf(app, media));
        assertEquals(R.drawable.ic_ringtone, iconOf(row(list, "Wake Up")));

        menu(list, "Wake Up", R.id.dialog_set_ringtone);
        assertEquals(media, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string.changed_ringtone_msg), ShadowToast.getTextOfLatestToast());

        // Deleting after confirmation removes the file, the media row and the list row. With no
        // rows left, the empty-list text shows.
        menu(list, "Wake Up", R.id.dialog_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.del_ring), ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertFalse(new File(path).exists());
        assertEquals("gone", flagsOf(app, media));
        assertEquals(0, list.getListView().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_no_audio).getVisibility());
    }

    @Test
    public void searchMatchesTitleOrAlbumIgnoringCaseAndAccents() throws Exception {
        store("Café Noir", "Jazz", MUSIC);
        store("Rock Anthem", "Bar Songs", RINGTONE);
        store("Ring Bell", "Tones", NOTIFICATION);
        RingtonesActivity list = open();
        assertEquals(3, list.getListView().getCount());

        // "cafe" finds "Café Noir", so the match ignores accents. "SONGS" finds the album "Bar
        // Songs", so it ignores case and searches albums as well as titles.
        list.searchInput.setText("cafe");
        assertEquals(1, list.getListView().getCount());
        assertTrue(row(list, "Café Noir") != null);
        list.searchInput.setText("SONGS");
        assertEquals(1, list.getListView().getCount());
        assertTrue(row(list, "Rock Anthem") != null);
        list.searchInput.setText("nothing like it");
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_no_audio).getVisibility());

        // Clearing the search brings all three rows back.
        list.findViewById(R.id.btn_delete_search).performClick();
        assertEquals(3, list.getListView().getCount());
    }

    @Test
    public void typeRulesPickIconMenuEntriesAndKeepTheCheckedType() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Uri ring = store("Ring", "r", RINGTONE);
        store("Alarm", "a", ALARM);
        Uri note = store("Note", "n", NOTIFICATION);
        Uri song = store("Song", "s", MUSIC);
        RingtonesActivity list = open();
        assertEquals(R.drawable.ic_ringtone, iconOf(row(list, "Ring")));
        assertEquals(R.drawable.ic_alarm, iconOf(row(list, "Alarm")));
        assertEquals(R.drawable.ic_notification, iconOf(row(list, "Note")));
        assertEquals(R.drawable.ic_music, iconOf(row(list, "Song")));

        // Ringtones offer "set ringtone" and "contact"; notifications "set notification"; others neither.
        // Below API 29 each offers "set type".
        String[] shown = {"Ring", "1101", "Alarm", "0001", "Note", "0011", "Song", "0001"};
        for (int i = 0; i < shown.length; i += 2) {
            row(list, shown[i]).findViewById(R.id.row_options_button).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            String visible = "";
            for (int id : new int[]{R.id.dialog_set_ringtone, R.id.dialog_contact, R.id.dialog_set_notification, R.id.dialog_settings}) {
                visible += menu.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
            }
            // The title is the assertion message, so a failure names the row.
            assertEquals(shown[i], shown[i + 1], visible);
            menu.dismiss();
        }

        // OK without touching the radio buttons keeps the checked (current) type.
        menu(list, "Note", R.id.dialog_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The notification row stays "0010" after OK, because the radio button for its current
        // type starts checked.
        assertEquals("0010", flagsOf(app, note));
        // Below API 30 a new default also retypes the file.
        menu(list, "Song", R.id.dialog_alarm);
        assertEquals("0100", flagsOf(app, song));

        // "Contact" hands the ringtone's media uri to the contact chooser.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        menu(list, "Ring", R.id.dialog_contact);
        Intent choose = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, choose.getAction());
        assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
        // Unlike the edit button, which passes the file path, the chooser gets the media uri.
        assertEquals(ring, choose.getData());
    }

    @Test
    public void listShowsARingtoneSavedWhileItWasAwayOnceTheRecordsLoad() throws Exception {
        store("First", "a", ALARM);
        ActivityController<RingtonesActivity> controller = Robolectric.buildActivity(RingtonesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor saves while the list is in the background; the records reload off the UI thread.
        List<Runnable> background = new ArrayList<>();
        // From here on, background tasks are queued instead of run, so the reload started by
        // restart waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        controller.pause().stop();
        store("Second", "b", RINGTONE);
        controller.restart().start().resume();
        // Runs the queued reloads; the idle that follows delivers their results to the main thread
        // before the count is checked.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.get().getListView().getCount());
    }
}
