/*
 * Robolectric tests that drive the ringtone picker (ControlActivity) through its phone, SD card
 * and browse tabs and through the scan screen, using files written into two temporary folders and
 * rows in FakeMediaStore. setUp points external storage at one folder and the public directory at
 * the other, and makes the AsyncTask, Rx io and media player work run predictably; after that,
 * MediaUtils computes its app folder. Each test writes files with audio(), opens the picker on a
 * tab index and works its list views through click() and rows(), idling the paused main looper
 * after each step. The scan tests poll with sleep and idle, because the folder walk posts its
 * results from another thread.
 */
package com.th.ringtone.maker.sdscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.th.ringtone.maker.main.list.ListFileFragment;
import com.th.ringtone.maker.scan.ScanActivity;
import com.th.ringtone.maker.testutil.FakeMediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import unnamed.AudioItem;
import unnamed.AudioManager;
import unnamed.FileBrowserFragment;
import unnamed.MediaUtils;
import unnamed.RefreshEvent;
import unnamed.RingtoneEntry;
import unnamed.SdCardAudioFragment;
import unnamed.VoiceDatabaseHelper;

/** The SD card tab, the browse tab and the scan, from the picker (ControlActivity). */
@RunWith(RobolectricTestRunner.class)
public class SdScanTest {
    /**
     * Stands for phone memory: setUp makes its root the external storage directory, so files
     * written under it count as phone files.
     */
    @Rule
    public TemporaryFolder primary = new TemporaryFolder();
    /**
     * Stands for the removable card: setUp makes its root the public directory. The SD tab test
     * expects only files under this folder.
     */
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    Application app;
    /**
     * Kept so a test can pause and stop the picker while the scan screen covers it, then restart
     * it so it reloads.
     */
    ActivityController<ControlActivity> controller;
    ControlActivity picker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The device: phone memory, and a removable card whose app folder the platform reports.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(primary.getRoot().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(card.getRoot().toPath());
        // AsyncTask work runs inline on the thread that starts it, so its result is in place
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Rx io work also runs on the calling thread, through the trampoline scheduler; tearDown
        // resets this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Every source the shadow player opens reports 3000 ms of audio and no preparation delay,
        // so playback can start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Registers the provider under authority "media" with an empty table; each test adds its
        // own rows.
        FakeMediaStore.register();
        // Nulls the shared instances so a test never sees a database or manager left by an earlier
        // test.
        VoiceDatabaseHelper.instance = null;
        AudioManager.instance = null;
        // What Home does on start.
        MediaUtils.initExternalAppDir(app);
    }

    @After
    public void tearDown() {
        // Removes the trampoline override so it does not carry into other test classes.
        RxJavaPlugins.reset();
        // These static paths were set by initExternalAppDir for this test's folders and would
        // otherwise leak into the next test.
        MediaUtils.externalAppDirPath = "";
        MediaUtils.externalRootPath = "";
    }

    /**
     * Writes size zero bytes at path under dir and creates missing folders. Only the name and the
     * size matter: in the scan test a 100-byte .mp3 is left out while 1024-byte files are stored.
     */
    File audio(File dir, String path, int size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * setup() takes the picker through create, start and resume. Idling afterwards runs the loads
     * the chosen tab posted to the main looper.
     */
    void openPicker(int page) {
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        picker = controller.get();
        picker.pager.setCurrentItem(page);
        idle();
    }

    /**
     * The tests rely on this tab order: 0 is the phone list, 3 the SD card list and 4 the file
     * browser.
     */
    Object page(int index) {
        return ((ControlActivity.TabPagerAdapter) picker.pager.getAdapter()).getItem(index);
    }

    /**
     * Runs every task now queued on the paused main looper, including tasks that those tasks post.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * populateItems lays out the rows so the shadow can search their text. The first row whose
     * text contains the given string is clicked, and then the looper is idled so the click's
     * results show.
     */
    static void click(ListView list, String text) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(text));
        idle();
    }

    /**
     * Reads the row_name text of every child the list has laid out, in display order.
     */
    static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void scanFromPhoneTabStoresUnknownAudioAndPhoneTabListsIt() throws Exception {
        // known is both in the library and already stored. found and deep are only on disk.
        // tiny.mp3 is 100 bytes and notes.txt is not audio.
        File known = audio(primary.getRoot(), "Music/known.mp3", 1024);
        FakeMediaStore.addAudio(app, known, "Known", "me", "mine", 3000);
        File found = audio(primary.getRoot(), "Music/found.mp3", 1024);
        File deep = audio(primary.getRoot(), "Download/a/b/deep.wav", 2048);
        audio(primary.getRoot(), "Music/tiny.mp3", 100);
        audio(primary.getRoot(), "notes.txt", 1024);
        // Stored by an earlier scan, before the library listed it.
        VoiceDatabaseHelper.getInstance(app).insertVoiceChecked(new RingtoneEntry(known.getPath(), "known.mp3", "Music", "music", 0));
        VoiceDatabaseHelper.getInstance(app).loadVoices();
        openPicker(0);
        ListFileFragment phone = (ListFileFragment) page(0);
        // Tapping scan on the phone tab must start ScanActivity rather than scanning in place.
        phone.getView().findViewById(R.id.tv_scan).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        // Mirrors what Android does when the scan screen covers the picker, so that restarting it
        // later reloads the phone tab.
        controller.pause().stop();

        ActivityController<ScanActivity> scanController = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity scan = scanController.get();
        idle();
        scan.findViewById(R.id.btn_scan).performClick();
        TextView button = scan.findViewById(R.id.btn_scan);
        // Waits at most 500 × 10 ms = 5 s for the button to read done, idling each time so the
        // walk's posted updates run.
        for (int i = 0; i < 500 && !button.getText().toString().equals(app.getString(R.string.common_str_done)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(app.getString(R.string.cs_ye_file), ((TextView) scan.findViewById(R.id.tv_note_scan)).getText().toString());
        List<String> stored = new ArrayList<>();
        for (RingtoneEntry entry : VoiceDatabaseHelper.getInstance(app).getVoices()) {
            stored.add(entry.getPath());
        }
        stored.sort(null);
        // Only the two files the library lacks are stored. known is dropped from the store because
        // the library lists it, tiny.mp3 and notes.txt are never stored, and the nested deep.wav
        // proves the walk goes into subfolders. Sorting puts ".../Download/..." before
        // ".../Music/...".
        assertEquals(List.of(deep.getPath(), found.getPath()), stored);

        // Once the scan is done, the same button closes the screen.
        button.performClick();
        assertTrue(scan.isFinishing());
        scanController.pause().stop().destroy();
        // Bringing the picker back to the front must make the phone tab reload.
        controller.restart().start().resume();
        idle();
        List<String> listed = new ArrayList<>();
        for (AudioItem item : phone.adapter.items) {
            listed.add(item.path);
        }
        listed.sort(null);
        // The phone tab lists the library's audio together with the stored scan finds: known from
        // the library, deep and found from the store.
        assertEquals(List.of(deep.getPath(), found.getPath(), known.getPath()), listed);
    }

    @Test
    public void cancelledScanStoresNothingFoundAfterIt() throws Exception {
        audio(primary.getRoot(), "found.mp3", 1024);
        audio(primary.getRoot(), "Music/later.mp3", 1024);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        idle();
        TextView button = scan.findViewById(R.id.btn_scan);
        // Holding the main queue keeps the running walk's first post waiting until Cancel is
        // queued.
        synchronized (Looper.getMainLooper().getQueue()) {
            button.performClick();
            Thread.sleep(100);
            button.performClick();
        }
        // Lets the walk finish, then runs its delayed posts, which must be ignored.
        Thread.sleep(300);
        idle();
        assertEquals(app.getString(R.string.common_str_done), button.getText().toString());
        assertEquals(app.getString(R.string.cs_no_file), ((TextView) scan.findViewById(R.id.tv_note_scan)).getText().toString());
        // The final count stays: the walk's finds after Cancel are not shown or counted.
        assertEquals(String.format(app.getString(R.string.sc_tv_found) + " %1d ", 0) + " " + app.getString(R.string.sc_files),
                ((TextView) scan.findViewById(R.id.tv_count)).getText().toString());
        VoiceDatabaseHelper.getInstance(app).loadVoices();
        assertEquals(0, VoiceDatabaseHelper.getInstance(app).getVoices().size());
    }

    @Test
    public void leavingTheScanStopsTheWalkAndStoresNothing() throws Exception {
        audio(primary.getRoot(), "found.mp3", 1024);
        audio(primary.getRoot(), "Music/later.mp3", 1024);
        ActivityController<ScanActivity> scanController = Robolectric.buildActivity(ScanActivity.class).setup();
        idle();
        // The walk's first post waits until the screen is gone.
        synchronized (Looper.getMainLooper().getQueue()) {
            scanController.get().findViewById(R.id.btn_scan).performClick();
            Thread.sleep(100);
            scanController.pause().stop().destroy();
        }
        Thread.sleep(300);
        idle();
        VoiceDatabaseHelper.getInstance(app).loadVoices();
        assertEquals(0, VoiceDatabaseHelper.getInstance(app).getVoices().size());
    }

    @Test
    public void sdTabListsCardAudioOnlySearchesAndPlays() throws Exception {
        File bell = audio(card.getRoot(), "Ringtones/bell.mp3", 1024);
        File chime = audio(card.getRoot(), "Music/chime.ogg", 1024);
        File phone = audio(primary.getRoot(), "Music/phone.mp3", 1024);
        FakeMediaStore.addAudio(app, bell, "Bell", "Ann", "Tones", 3000);
        FakeMediaStore.addAudio(app, chime, "Chime", "Bob", "Songs", 3000);
        FakeMediaStore.addAudio(app, phone, "Phone", "Ann", "Tones", 3000);
        openPicker(3);
        SdCardAudioFragment sd = (SdCardAudioFragment) page(3);
        ListView list = sd.getView().findViewById(R.id.list_view);
        // phone.mp3 is in the library but sits on phone memory, so the SD tab shows only the two
        // card files.
        assertEquals(List.of("bell.mp3", "chime.ogg"), rows(list));

        ((EditText) sd.getView().findViewById(R.id.search_filter_main_ui)).setText("bob");
        assertEquals(List.of("chime.ogg"), rows(list));

        // Tapping a row plays its file in the picker's shared player and marks that row as
        // playing.
        list.getChildAt(0).findViewById(R.id.view_item).performClick();
        assertEquals(chime.getPath(), sd.adapter.getPlayingPath());
        assertTrue(picker.mediaPlayer.isPlaying());
        // The row is laid out again because its playback controls appear only after the redraw.
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ln_control).getVisibility());
        // Tapping the playing row again stops playback and clears the playing path.
        list.getChildAt(0).findViewById(R.id.view_item).performClick();
        assertEquals("", sd.adapter.getPlayingPath());

        list.getChildAt(0).findViewById(R.id.row_edit_button).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the plain file path as its data, not a content uri.
        assertEquals(chime.getPath(), edit.getData().toString());

        list.getChildAt(0).findViewById(R.id.row_options_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.dialog_set_ringtone, R.id.dialog_contact, R.id.dialog_set_notification}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        menu.findViewById(R.id.dialog_share).performClick();
        // The share goes through a chooser, so the real share intent is wrapped in EXTRA_INTENT.
        Intent share = shadowOf(picker).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            // Reading the shared uri back must give the same 1024 bytes that audio() wrote.
            assertEquals(1024, in.readAllBytes().length);
        }

        // A refresh stops the playback and its progress updates.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.view_item).performClick();
        // Starting playback schedules the progress task on the fragment's handler.
        assertTrue(sd.progressHandler.hasCallbacks(sd.progressTask));
        EventBus.getDefault().post(new RefreshEvent());
        assertFalse(sd.progressHandler.hasCallbacks(sd.progressTask));
    }

    @Test
    public void browseTabWalksFromRootToFolderAndOpensFileInEditor() throws Exception {
        File song = audio(primary.getRoot(), "Music/song.mp3", 1024);
        audio(primary.getRoot(), "Music/cover.jpg", 1024);
        openPicker(4);
        FileBrowserFragment browser = (FileBrowserFragment) page(4);
        ListView list = browser.getView().findViewById(R.id.list_browse);
        shadowOf(list).populateItems();
        // The browse tab opens on a root list with two places, one of them phone memory.
        assertEquals(2, list.getCount());

        click(list, app.getString(R.string.sl_phone_memory));
        click(list, "Music");
        // Inside Music only song.mp3 is listed, because cover.jpg is not audio.
        assertEquals(1, list.getCount());
        click(list, "song.mp3");

        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        // The browser opens files for editing with request code 1 and ACTION_EDIT.
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_EDIT, started.intent.getAction());
        assertEquals(song.getPath(), started.intent.getData().toString());
        assertEquals(RingtoneEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // Back goes up one folder, then to the root, then leaves the picker.
        picker.onBackPressed();
        assertEquals(primary.getRoot().getPath(), browser.currentDir.getPath());
        picker.onBackPressed();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void browseSearchOpensTheTappedOneOfTheFilteredFiles() throws Exception {
        audio(primary.getRoot(), "alpha.mp3", 1024);
        File beta = audio(primary.getRoot(), "beta.mp3", 1024);
        openPicker(4);
        FileBrowserFragment browser = (FileBrowserFragment) page(4);
        ListView list = browser.getView().findViewById(R.id.list_browse);
        click(list, app.getString(R.string.sl_phone_memory));

        ((EditText) browser.getView().findViewById(R.id.search_filter_brower_ui)).setText("BET");
        assertEquals(1, list.getCount());
        click(list, "beta.mp3");

        // The opened file must be the tapped filtered row, not whatever sits at that position in
        // the unfiltered list.
        assertEquals(beta.getPath(), shadowOf(picker).getNextStartedActivityForResult().intent.getData().toString());
    }
}
