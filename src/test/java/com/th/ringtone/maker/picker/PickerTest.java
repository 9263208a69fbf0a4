/*
 * Robolectric tests drive ControlActivity, the audio picker, over a fake content-provider library.
 * Each test writes zero-filled files under the emulated external Music folder, registers them with
 * add(), opens the activity and checks the page fragments' adapters, rows and dialogs. setUp
 * clears the AudioManager and VoiceDatabaseHelper static instances. It also routes the RxJava io
 * and main schedulers to trampoline, so library loads finish synchronously before any assertion.
 * tearDown undoes the scheduler hooks and the MediaUtils path overrides. The private helpers page,
 * list, songs, row and menu reach into the first page's recycler and adapter, idling the main
 * looper so rows are bound before they are looked up.
 */
package com.th.ringtone.maker.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.th.ringtone.maker.main.album.ListAlbumDetailFrag;
import com.th.ringtone.maker.main.album.ListAlbumFragment;
import com.th.ringtone.maker.main.artist.ListArtistDetailFrag;
import com.th.ringtone.maker.main.artist.ListArtistFragment;
import com.th.ringtone.maker.main.list.AudioListAdapter;
import com.th.ringtone.maker.main.list.ListFileFragment;
import com.th.ringtone.maker.testutil.FakeInterstitialAd;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import unnamed.AlbumInfo;
import unnamed.ArtistItem;
import unnamed.AudioItem;
import unnamed.AudioManager;
import unnamed.MediaUtils;
import unnamed.RingtoneEntry;
import unnamed.VoiceDatabaseHelper;

/** The audio picker as home's "edit audio" tile opens it, over a provided media library. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * A fresh directory per test; one test points the external app directory into it, so a file at
     * its root lies outside phone memory.
     */
    @Rule
    public TemporaryFolder sdCard = new TemporaryFolder();
    private Context context;
    private File music;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Static instances outlive a single test in the same JVM; nulling them keeps one test's
        // cached library or voice list out of the next.
        AudioManager.instance = null;
        VoiceDatabaseHelper.instance = null;
        // The loads run at once instead of on the io and main threads.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Installs the provider that add() fills and the picker queries; ReadOnlyMediaStore
        // extends it to refuse updates.
        FakeMediaStore.register();
        // Every player data source reports a 30000 ms duration and no preparation delay, so a
        // clicked row starts playing without waiting on the looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        // Undoes the trampoline hooks and the overridden paths, since
        // listRestsOnKnownFormatsThePhoneMemoryAndRealFiles changes externalAppDirPath and later
        // tests expect the defaults.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        MediaUtils.externalAppDirPath = "";
        MediaUtils.externalRootPath = "";
    }

    @Test
    public void phoneMemoryTabListsTheLibrary() throws Exception {
        // Added out of title order, so the expected list shows that the adapter sorts by title
        // rather than keeping insertion order.
        add(file(music, "b.mp3", 100), "Beta", "X", "P");
        add(file(music, "a.wav", 100), "Alpha", "X", "P");
        ControlActivity activity = open();
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(songs(activity)));
        assertEquals("Alpha", ((TextView) row(list(activity), 0).findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void listRestsOnKnownFormatsThePhoneMemoryAndRealFiles() throws Exception {
        // Places the external app directory inside the temp folder; card.mp3 below is written at
        // that folder's root, beside it rather than under phone memory.
        MediaUtils.externalAppDirPath = sdCard.getRoot() + "/Android/data/com.th.ringtone.maker/files/ReRingtoneEditor";
        add(file(music, "song.mp3", 100), "Song", "X", "P");
        add(file(music, "notes.txt", 100), "Notes", "X", "P");
        add(file(music, "tiny.mp3", 10), "Tiny", "X", "P");
        add(file(sdCard.getRoot(), "card.mp3", 100), "Card", "X", "P");
        File made = file(music, "made.m4a", 100);
        // made.m4a never enters the library; it reaches the picker only through the voice
        // database, so loadVoices must run before the activity opens.
        VoiceDatabaseHelper.getInstance(context).insertVoiceChecked(new RingtoneEntry(made.getPath(), "Made", "dir", "music", 0));
        VoiceDatabaseHelper.getInstance(context).loadVoices();
        // Expected absent are notes.txt (not an audio format), the 10-byte tiny.mp3 and card.mp3
        // off phone memory; the library track comes before the database entry.
        assertEquals(Arrays.asList("Song", "Made"), titles(songs(open())));
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        add(file(music, "a.mp3", 100), "Alpha", "X", "P");
        add(file(music, "b.mp3", 100), "Beta", "X", "P");
        ControlActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_filter_main_ui)).setText("bet");
        // The lowercase query "bet" still keeps "Beta", so the filter ignores case, and "Alpha"
        // drops out.
        assertEquals(Arrays.asList("Beta"), titles(songs(activity)));
    }

    @Test
    public void aRowPlaysAndStops() throws Exception {
        File a = file(music, "a.mp3", 100);
        add(a, "Alpha", "X", "P");
        ControlActivity activity = open();
        // The first click on a row starts the activity's player on that file and reveals the row's
        // ln_control panel.
        row(list(activity), 0).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(a.getPath(), songs(activity).getPlayingPath());
        assertEquals(View.VISIBLE, row(list(activity), 0).findViewById(R.id.ln_control).getVisibility());
        // A second click on the same row stops playback: the activity drops its player and the
        // adapter's playing path becomes empty.
        row(list(activity), 0).performClick();
        assertNull(activity.mediaPlayer);
        assertEquals("", songs(activity).getPlayingPath());
    }

    @Test
    public void leavingThePickerStopsTheProgressAndReleasesThePlayer() throws Exception {
        add(file(music, "a.mp3", 100), "Alpha", "X", "P");
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        ListFileFragment phone = (ListFileFragment) page(controller.get(), 0);
        row(list(controller.get()), 0).performClick();
        // Runs the posted progress updater once so it is queued on the fragment handler; pause
        // must then remove it.
        ShadowLooper.idleMainLooper();
        assertTrue(phone.handler.hasCallbacks(phone.progressUpdater));
        controller.pause();
        assertFalse(phone.handler.hasCallbacks(phone.progressUpdater));
        // A picker closed before its pages resumed still lets go of the player it made.
        ActivityController<ControlActivity> closed = Robolectric.buildActivity(ControlActivity.class).create();
        MediaPlayer player = closed.get().mediaPlayer;
        closed.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    @Config(shadows = FakeInterstitialAd.Loader.class, instrumentedPackages = "com.google.android.gms.ads")
    public void editShowsTheLoadedAdOnceThenOpensTheEditor() throws Exception {
        // Cleared so the loader callback checked below is the one the newly opened activity
        // registers.
        FakeInterstitialAd.Loader.pending = null;
        add(file(music, "a.mp3", 100), "Alpha", "X", "P");
        ControlActivity activity = open();
        // The constructor argument is false here; the ad loaded at the third edit passes true and
        // is the one that fails to show.
        FakeInterstitialAd ad = new FakeInterstitialAd(false);
        FakeInterstitialAd.Loader.pending.onAdLoaded(ad);
        // The editor opens once the ad closes, and at once on the next edit: the used ad is not
        // shown again. An ad that fails to show opens it too.
        for (int edit = 0; edit < 3; edit++) {
            // On the third pass a fresh ad is loaded that fails to show; the editor must still
            // start.
            if (edit == 2) FakeInterstitialAd.Loader.pending.onAdLoaded(new FakeInterstitialAd(true));
            row(list(activity), 0).findViewById(R.id.row_edit_button).performClick();
            // Lets the ad's dismissal callback or the direct start run before the started intent
            // is read.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("edit " + edit, RingtoneEditActivity.class.getName(), editor == null ? null : editor.intent.getComponent().getClassName());
        }
        // Across three edits the first ad was shown exactly once, on the first edit.
        assertEquals(1, ad.shows);
    }

    @Test
    public void editButtonStartsTheEditorWithThePath() throws Exception {
        File a = file(music, "a.mp3", 100);
        add(a, "Alpha", "X", "P");
        ControlActivity activity = open();
        row(list(activity), 0).findViewById(R.id.row_edit_button).performClick();
        // The editor is started for a result; its data is the file path as a plain string, not a
        // content uri.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals(a.getPath(), intent.getData().toString());
    }

    @Test
    public void setAsRingtoneChangesTheDefault() throws Exception {
        Uri uri = add(file(music, "a.mp3", 100), "Alpha", "X", "P");
        ControlActivity activity = open();
        Dialog menu = menu(activity);
        // All three set actions are offered in the row's option dialog.
        for (int id : new int[]{R.id.dialog_set_ringtone, R.id.dialog_contact, R.id.dialog_set_notification}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        menu.findViewById(R.id.dialog_set_ringtone).performClick();
        // The default ringtone is now the library row's content uri returned by add().
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void setForContactWithoutWriteRightsAsksForThem() throws Exception {
        // Forces API 28 so the write attempt takes that level's code path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // Registered under the "media" authority, so every update through the resolver throws
        // SecurityException; the picker answers with a toast and the manage-write-settings screen.
        Robolectric.buildContentProvider(ReadOnlyMediaStore.class).create("media");
        add(file(music, "a.mp3", 100), "Alpha", "X", "P");
        ControlActivity activity = open();
        menu(activity).findViewById(R.id.dialog_contact).performClick();
        assertEquals(context.getString(R.string.txt_write_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A library that refuses this app's writes, as without the rights to change its rows. */
    public static class ReadOnlyMediaStore extends FakeMediaStore {
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new SecurityException("no write rights");
        }
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        // Forces API 28 so the delete goes through that level's code path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        File a = file(music, "a.mp3", 100);
        add(a, "Alpha", "X", "P");
        add(file(music, "b.mp3", 100), "Beta", "X", "P");
        ControlActivity activity = open();
        menu(activity).findViewById(R.id.dialog_delete).performClick();
        // Confirms in the second dialog; the file must be gone from disk and the row gone from the
        // adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(a.exists());
        assertEquals(Arrays.asList("Beta"), titles(songs(activity)));
    }

    @Test
    public void setTypeStartsFromTheFilesType() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        Uri uri = add(file(music, "a.mp3", 100), "Alpha", "X", "P");
        ContentValues ringtone = new ContentValues();
        ringtone.put("is_ringtone", 1);
        // Marks the row as a ringtone before the picker opens, so the type dialog starts from that
        // flag.
        context.getContentResolver().update(uri, ringtone, null, null);
        ControlActivity activity = open();
        View setType = menu(activity).findViewById(R.id.dialog_settings);
        assertEquals(View.VISIBLE, setType.getVisibility());
        setType.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // OK without touching the choice keeps the ringtone a ringtone (type 5).
        assertEquals(5, songs(activity).items.get(0).type);
    }

    @Test
    public void albumsGroupByNameAndTheDetailListsTheTracks() throws Exception {
        add(file(music, "1.mp3", 100), "One", "X", "P");
        add(file(music, "2.mp3", 100), "Two", "X", "Q");
        add(file(music, "3.mp3", 100), "Three", "Y", "P");
        ControlActivity activity = open();
        // Selects the album tab; page() fetches its fragment through the pager adapter.
        activity.pager.setCurrentItem(1);
        ListAlbumFragment albums = (ListAlbumFragment) page(activity, 1);
        List<String> rows = new ArrayList<>();
        for (AlbumInfo album : albums.adapter.items) rows.add(album.title + " " + album.count + " " + album.artist);
        // Album P holds a track by X and one by Y, so it counts 2 and is listed with artist X; Q
        // holds 1.
        assertEquals(Arrays.asList("P 2 X", "Q 1 X"), rows);
        row(albums.rcView, 0).performClick();
        ShadowLooper.idleMainLooper();
        ListAlbumDetailFrag detail = (ListAlbumDetailFrag) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        assertEquals(Arrays.asList("One", "Three"), titles(detail.adapter));
        // Back pops the album detail and shows the album list again instead of finishing the
        // activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, albums.rcView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void artistsCountTheirAlbumsAndTheDetailListsTheTracks() throws Exception {
        add(file(music, "1.mp3", 100), "One", "X", "P");
        add(file(music, "2.mp3", 100), "Two", "X", "Q");
        add(file(music, "3.mp3", 100), "Three", "X", "Q");
        add(file(music, "4.mp3", 100), "Four", "Y", "P");
        ControlActivity activity = open();
        activity.pager.setCurrentItem(2);
        ListArtistFragment artists = (ListArtistFragment) page(activity, 2);
        List<String> rows = new ArrayList<>();
        for (ArtistItem artist : artists.adapter.items) rows.add(artist.name + " " + artist.audioCount + " " + artist.albumCount);
        // X has three tracks across albums P and Q, so "X 3 2"; Y has one track in one album.
        assertEquals(Arrays.asList("X 3 2", "Y 1 1"), rows);
        row(artists.rcView, 0).performClick();
        ShadowLooper.idleMainLooper();
        ListArtistDetailFrag detail = (ListArtistDetailFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container_artist);
        // The artist detail lists the artist's tracks in title order: One, Three, Two.
        assertEquals(Arrays.asList("One", "Three", "Two"), titles(detail.adapter));
    }

    /**
     * setup drives create, start and resume; idling afterwards runs the work those steps posted to
     * the main looper.
     */
    private ControlActivity open() {
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class, new Intent(context, ControlActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Pager positions: 0 is the phone-memory list, 1 albums, 2 artists.
     */
    private static androidx.fragment.app.Fragment page(ControlActivity activity, int position) {
        return ((ControlActivity.TabPagerAdapter) activity.pager.getAdapter()).getItem(position);
    }

    private static RecyclerView list(ControlActivity activity) {
        return ((ListFileFragment) page(activity, 0)).mRcView;
    }

    private static AudioListAdapter songs(ControlActivity activity) {
        return ((ListFileFragment) page(activity, 0)).adapter;
    }

    /**
     * Idles first so pending layout binds the rows; an unbound position yields no view holder and
     * this throws.
     */
    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the item menu of the first phone-memory row. */
    private static Dialog menu(ControlActivity activity) {
        row(list(activity), 0).findViewById(R.id.row_options_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> titles(AudioListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : adapter.items) titles.add(item.title);
        return titles;
    }

    /**
     * Registers the file with its title, artist and album and returns the row's content uri.
     */
    private Uri add(File file, String title, String artist, String album) {
        return FakeMediaStore.addAudio(context, file, title, artist, album, 3000);
    }

    /**
     * Creates the folder if needed and writes the given number of zero bytes; only the size
     * differs between files, as with the 10-byte tiny.mp3.
     */
    private static File file(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }
}
