/*
 * Loads the audio files the media store reports, plus stored ringtone records whose files exist,
 * into the shared songs list, then derives filtered song lists, album and artist groupings and
 * per-album or per-artist tracks from it. Each derivation runs on an io thread and reaches its
 * listener, if set, on the main thread. A request captures the songs list it started from, and its
 * result is dropped if a refresh has since replaced that list or, for filters, the filter has
 * changed. A finished refresh rebuilds every view that has a listener from the remembered filters
 * and selections.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

@SuppressLint("CheckResult")
public class AudioManager {

    /**
     * Created lazily by getInstance; volatile so a thread that reads it as non-null also sees a
     * fully built object.
     */
    public static volatile AudioManager instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the activity of
     * the first call is the one kept, so later calls ignore their argument.
     */
    public static AudioManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AudioManager.class) {
                if (instance == null) {
                    instance = new AudioManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * The activity is used only to manage the ringtone cursor; the application context serves the
     * content resolver and the ringtone database.
     */
    public final Activity activity;
    public final Context appContext;

    public AudioManager(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /**
     * Each listener may be null; results reach a view only while its listener is set, and
     * onAudioLoaded rebuilds only the views whose listener is set.
     */
    public SongListView songListener;
    public AlbumListener albumListener;
    public AlbumDetailListener albumDetailListener;
    public ArtistListener artistListener;
    public ArtistDetailListener artistDetailListener;

    /**
     * Replaced by a new list on each full load and never changed in place by this class, so a
     * reference captured before an async step tells, by identity, whether a refresh has happened
     * since.
     */
    public ArrayList<AudioItem> songs = new ArrayList<>();
    /**
     * An empty filter means no filtering; the last value is kept so a refresh can rerun the same
     * query.
     */
    public String songFilter = "";
    public String albumFilter = "";
    public String artistFilter = "";

    public void setSongListener(SongListView listener) {
        this.songListener = listener;
    }

    public void setAlbumListener(AlbumListener listener) {
        this.albumListener = listener;
    }

    public void setAlbumDetailListener(AlbumDetailListener listener) {
        this.albumDetailListener = listener;
    }

    public void setArtistListener(ArtistListener listener) {
        this.artistListener = listener;
    }

    public void setArtistDetailListener(ArtistDetailListener listener) {
        this.artistDetailListener = listener;
    }

    /**
     * True from preload until that load ends, successfully or not; while it is set, refresh does
     * nothing.
     */
    public boolean preloading = false;

    /**
     * refresh must run before the flag is set, because refresh returns early once the flag is
     * true; the load's callback, delivered on the main thread, clears it again.
     */
    public void preload() {
        refresh();
        preloading = true;
    }

    /**
     * Clears state only; no load and no listener call happen until the next filter, selection or
     * refresh.
     */
    public void resetFilters() {
        songFilter = "";
        albumFilter = "";
        artistFilter = "";
        selectedAlbum = null;
        selectedArtist = null;
    }

    /**
     * The load runs on an io thread, and onAudioLoaded or onAudioLoadError then runs on the main
     * thread.
     */
    public void refresh() {
        if (preloading) {
            Log.d("Manager", "Tobin: getAllAudio  Đang trong quá trình preLoad ở màn Main, không cần thực hiện nữa");
            return;
        }
        Single.<ArrayList>create(this::loadAllAudio)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAudioLoaded, this::onAudioLoadError);
    }

    /**
     * The filter is stored before the async step so the result check compares against the latest
     * value. The captured list serves the staleness check and the size log, while filterSongs
     * itself copies the current songs field.
     */
    public void setSongFilter(String filter) {
        songFilter = filter;
        ArrayList<AudioItem> songs = this.songs;
        Single.<ArrayList>create(emitter -> filterSongs(filter, songs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifySongListener(songs, filter, list), AudioManager::onSongFilterError);
    }

    public static void onSongFilterError(Throwable e) {
        Log.e("FileManager", "Tobin: filterAudio ", e);
    }

    /**
     * Keeps songs whose lowercased title, or the lowercased SongQuery.toSearchText form of it,
     * contains the lowercased filter; an empty or null filter returns a copy of every song.
     */
    private void filterSongs(String filter, ArrayList cacheData, SingleEmitter<ArrayList> emitter) {
        long start = System.currentTimeMillis();
        ArrayList arrSong = new ArrayList<>();
        ArrayList<AudioItem> cloneSongs = new ArrayList<>(songs);
        if (TextUtils.isEmpty(filter)) {
            arrSong = new ArrayList<>(songs);
        } else {
            for (AudioItem item : cloneSongs) {
                if (SongQuery.toSearchText(item.title).toLowerCase().contains(filter.toLowerCase())
                        || item.title.toLowerCase().contains(filter.toLowerCase())) {
                    arrSong.add(item);
                }
            }
        }
        Log.d("Manager", "Tobin: filterAudio " + " time = " + (System.currentTimeMillis() - start) + " size = " + arrSong.size() + " cacheData " + cacheData.size());
        // The result is passed on only when emitter.isDisposed() returns false.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(arrSong);
        }
    }

    /**
     * Drops stale results: if the user types a and then ab, and the result for a arrives after ab
     * was set, songFilter is ab, the equals check fails and only the result for ab is shown.
     */
    private void notifySongListener(ArrayList cacheData, String filter, ArrayList list) {
        if (cacheData == songs && TextUtils.equals(filter, songFilter)) {
            if (songListener != null) {
                songListener.showSongs(list);
            }
        }
    }

    /**
     * Builds the full song list from the merged media-store and ringtone cursor, stores it in
     * songs and emits that list. A failing row, such as one with a missing column, is logged and
     * skips only that row.
     */
    private void loadAllAudio(SingleEmitter<ArrayList> emitter) {
        long start = System.currentTimeMillis();
        ArrayList<AudioItem> listAudio = new ArrayList<>();
        // An empty filter adds no keyword clause, so every file with a known audio extension and
        // every ringtone record with an existing file is read; try-with-resources closes the
        // merged cursor.
        try (Cursor cursor = queryAudio("")) {
            Log.d("Manager", "Tobin: getAllAudio " + " time = " + (System.currentTimeMillis() - start));
            while (cursor.moveToNext()) {
                try {
                    int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int id = cursor.getInt(idIndex);
                    if (id == -1) {
                        continue;
                    }
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }

                    File file = new File(data);
                    // Rows whose file is gone or shorter than 50 bytes are skipped, so a stale
                    // media-store entry never reaches the list.
                    if (!file.exists() || file.length() < 50) {
                        continue;
                    }
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // Empty artist and album names become MediaStore.UNKNOWN_STRING, so the later
                    // album and artist groupings put them under one named entry.
                    if (TextUtils.isEmpty(artist)) {
                        artist = MediaStore.UNKNOWN_STRING;
                    }
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    if (TextUtils.isEmpty(album)) {
                        album = MediaStore.UNKNOWN_STRING;
                    }

                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    boolean isRingtone = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0;
                    boolean isAlarm = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0;
                    boolean isNotification = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0;

                    // 5 ringtone, 6 alarm, 7 notification, 8 anything else
                    int type;
                    // The first true flag wins: a row marked as both ringtone and alarm gets 5.
                    if (isRingtone) {
                        type = 5;
                    } else {
                        if (isAlarm) {
                            type = 6;
                        } else {
                            if (isNotification) {
                                type = 7;
                            } else {
                                type = 8;
                            }
                        }
                    }

                    int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    String duration = formatDuration(cursor.getLong(durationIndex), data);
                    AudioItem audio = new AudioItem(id, data, title, artist, album, type, displayName, albumId, duration);
                    // Duplicates, judged by AudioItem equality, are kept once; the first row seen
                    // wins.
                    if (!listAudio.contains(audio)) {
                        listAudio.add(audio);
                    }
                } catch (Exception e) {
                    Log.e("FileManager", "Tobin: getAllAudio ", e);
                    e.printStackTrace();
                }
            }
        }
        // A new list object, so every pending request that captured the old list fails its
        // identity check and its result is dropped.
        songs = new ArrayList<>(listAudio);
        Log.i("Manager", "Tobin: getAllAudio " +" time = " + (System.currentTimeMillis() - start) + " size = " + songs.size());
        if (!emitter.isDisposed()) {
            emitter.onSuccess(songs);
        }
    }

    /**
     * Clears preloading, then rebuilds each view with a listener: songs are shown directly when
     * there is no filter or refiltered when there is one, album and artist lists rerun their
     * filters, and the detail views reload their remembered selection, with selectAlbum and
     * selectArtist returning at once when nothing is selected.
     */
    private void onAudioLoaded(ArrayList listAudio) {
        preloading = false;
        if (songListener != null) {
            if (TextUtils.isEmpty(songFilter)) {
                songListener.showSongs(listAudio);
            } else {
                setSongFilter(songFilter);
            }
        }
        if (albumListener != null) {
            filterAlbums(albumFilter);
        }
        if (albumDetailListener != null) {
            selectAlbum(selectedAlbum);
        }
        if (artistListener != null) {
            filterArtists(artistFilter);
        }
        if (artistDetailListener != null) {
            selectArtist(selectedArtist);
        }
    }

    /**
     * Clears preloading so a failed load does not block later refresh calls.
     */
    private void onAudioLoadError(Throwable throwable) {
        preloading = false;
        Log.e("FileManager", "Tobin: getAllAudio ", throwable);
    }

    /**
     * Stores the filter first, then groups on an io thread; notifyAlbums decides on the main
     * thread whether the result is still current.
     */
    public void filterAlbums(String filter) {
        albumFilter = filter;
        ArrayList<AudioItem> songs = this.songs;
        Single.<ArrayList>create(emitter -> loadAlbums(filter, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifyAlbums(songs, filter, list), AudioManager::onAlbumsError);
    }

    public static void onAlbumsError(Throwable e) {
        Log.e("FileManager", "Tobin: initDataAlbum ", e);
    }

    /**
     * Delivers only if songs is still the captured list and albumFilter still equals the filter
     * this result was built for.
     */
    private void notifyAlbums(ArrayList cacheData, String filter, List list) {
        if (cacheData == songs && TextUtils.equals(filter, albumFilter)) {
            if (albumListener != null) {
                albumListener.onAlbumsLoaded(list);
            }
        }
    }

    /**
     * Groups the current songs by album name, keeping only albums whose name, or its
     * SongQuery.toSearchText form, contains the filter ignoring case, and emits the groups sorted
     * by title.
     */
    private void loadAlbums(String albumFilter, SingleEmitter<ArrayList> emitter) {
        long start = System.currentTimeMillis();
        HashMap<String, AlbumInfo> groupAlbum = new HashMap<>();
        // Album art is addressed by appending an album id to this URI, so album id 42 gives this
        // URI followed by /42.
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        ArrayList<AudioItem> cacheSongs = new ArrayList<>(songs);
        for (AudioItem song : cacheSongs) {
            if (!TextUtils.isEmpty(albumFilter)) {
                if (!song.album.toLowerCase().contains(albumFilter.toLowerCase())
                        && !SongQuery.toSearchText(song.album).toLowerCase().contains(albumFilter.toLowerCase())) {
                    continue;
                }
            }
            String albumName = song.album;
            if (TextUtils.isEmpty(albumName)) {
                albumName = MediaStore.UNKNOWN_STRING;
            }
            AlbumInfo album = groupAlbum.get(albumName);
            // The first song of an album fixes its art and artist; each further song only raises
            // the count by one, so three songs in one album mean two increments after
            // construction.
            if (album == null) {
                Uri imageUri = ContentUris.withAppendedId(albumArtUri, song.albumId);
                album = new AlbumInfo(albumName, imageUri, song.artist);
                groupAlbum.put(albumName, album);
            } else {
                album.setSongCount(album.count + 1);
            }
        }

        ArrayList<AlbumInfo> list = new ArrayList<>(groupAlbum.values());
        // String.compareTo orders by UTF-16 code, so the order is case-sensitive: Zebra sorts
        // before apple.
        Collections.sort(list, new AlbumNameComparator());
        Log.d("Manager", "Tobin: initDataAlbum " + " time = " + (System.currentTimeMillis() - start) + " size = " + list.size());
        if (!emitter.isDisposed()) {
            emitter.onSuccess(list);
        }
    }

    /**
     * Error handler used by selectArtist; it prints the stack trace and nothing else.
     */
    public static void onLoadError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Remembered so onAudioLoaded can reload the album detail view after a refresh; null until an
     * album is chosen.
     */
    public AlbumInfo selectedAlbum;

    /**
     * A null album is ignored and the previous selection stays.
     */
    public void selectAlbum(AlbumInfo album) {
        if (album == null) return;

        this.selectedAlbum = album;

        ArrayList<AudioItem> songs = this.songs;
        Single.<ArrayList>create(emitter -> loadAlbumSongs(album, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifyAlbumDetail(songs, list), AudioManager::onAlbumDetailError);
    }

    /**
     * Checks only that songs was not replaced since the request started.
     */
    private void notifyAlbumDetail(ArrayList cacheData, ArrayList list) {
        if (cacheData == songs) {
            if (albumDetailListener != null) {
                albumDetailListener.onSongsLoaded(list);
            }
        }
    }

    /**
     * Reads the media store again rather than the cached songs, and emits the tracks sorted by
     * title.
     */
    private void loadAlbumSongs(AlbumInfo album, SingleEmitter<ArrayList> emitter) {
        long start = System.currentTimeMillis();
        ArrayList<AudioItem> listAudio = new ArrayList<>();
        // The album title becomes the query keyword, which narrows the rows but also matches it in
        // other columns such as a song title; the exact ALBUM comparison below keeps only rows of
        // this album.
        try (Cursor cursor = queryAudio(album.title)) {
            while (cursor.moveToNext()) {
                try {
                    int albumIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                    String albumName = cursor.getString(albumIndex);
                    if (!TextUtils.equals(album.title, albumName)) {
                        continue;
                    }

                    int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int id = cursor.getInt(idIndex);
                    if (id == -1) {
                        continue;
                    }
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }

                    File file = new File(data);
                    if (!file.exists() || file.length() < 50) {
                        continue;
                    }
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    boolean isRingtone = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0;
                    boolean isAlarm = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0;
                    boolean isNotification = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0;
                    int type;
                    if (isRingtone) {
                        type = 5;
                    } else {
                        if (isAlarm) {
                            type = 6;
                        } else {
                            if (isNotification) {
                                type = 7;
                            } else {
                                type = 8;
                            }
                        }
                    }
                    int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    String duration = formatDuration(cursor.getLong(durationIndex), data);
                    AudioItem audio = new AudioItem(id, data, title, artist, albumName, type, displayName, albumId, duration);
                    listAudio.add(audio);
                } catch (Exception e) {
                    Log.e("FileManager", "Tobin: getListAudio ", e);
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(listAudio, new SongTitleComparator());
        Log.d("Manager", "Tobin: initAlbumDetail " + " time = " + (System.currentTimeMillis() - start) + " size = " + listAudio.size());
        if (!emitter.isDisposed()) {
            emitter.onSuccess(listAudio);
        }
    }

    public static void onAlbumDetailError(Throwable e) {
        Log.e("FileManager", "Tobin: initAlbumDetail ", e);
    }

    /**
     * Plays the same role as selectedAlbum, for the artist detail view.
     */
    public ArtistItem selectedArtist;

    /**
     * A null artist is ignored and the previous selection stays.
     */
    public void selectArtist(ArtistItem artist) {
        if (artist == null) return;

        this.selectedArtist = artist;

        ArrayList<AudioItem> songs = this.songs;
        Single.<ArrayList>create(emitter -> loadArtistSongs(artist, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifyArtistDetail(songs, list), AudioManager::onLoadError);
    }

    /**
     * As with the album detail, only the identity of songs is checked.
     */
    private void notifyArtistDetail(ArrayList cacheData, ArrayList list) {
        if (cacheData == songs) {
            if (artistDetailListener != null) {
                artistDetailListener.setTracks(list);
            }
        }
    }

    /**
     * Same approach as loadAlbumSongs: the artist name is the query keyword, and only rows whose
     * ARTIST equals it exactly are kept.
     */
    private void loadArtistSongs(ArtistItem artist, SingleEmitter<ArrayList> emitter) {
        long start = System.currentTimeMillis();
        ArrayList<AudioItem> listAudio = new ArrayList<>();
        try (Cursor cursor = queryAudio(artist.name)) {
            while (cursor.moveToNext()) {
                try {
                    int artistIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    String artistName = cursor.getString(artistIndex);
                    if (!TextUtils.equals(artist.name, artistName)) {
                        continue;
                    }

                    int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int id = cursor.getInt(idIndex);
                    if (id == -1) {
                        continue;
                    }
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    if (TextUtils.isEmpty(data)) {
                        continue;
                    }

                    File file = new File(data);
                    if (!file.exists() || file.length() < 50) {
                        continue;
                    }
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    boolean isRingtone = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0;
                    boolean isAlarm = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0;
                    boolean isNotification = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0;
                    int type;
                    if (isRingtone) {
                        type = 5;
                    } else {
                        if (isAlarm) {
                            type = 6;
                        } else {
                            if (isNotification) {
                                type = 7;
                            } else {
                                type = 8;
                            }
                        }
                    }
                    int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    String duration = formatDuration(cursor.getLong(durationIndex), data);
                    AudioItem audio = new AudioItem(id, data, title, artistName, album, type, displayName, albumId, duration);
                    listAudio.add(audio);
                } catch (Exception e) {
                    Log.e("FileManager", "Tobin: getListAudio ", e);
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(listAudio, new SongTitleComparator());
        Log.d("Manager", "Tobin: initArtistDetail " + " time = " + (System.currentTimeMillis() - start) + " size = " + listAudio.size());
        if (!emitter.isDisposed()) {
            emitter.onSuccess(listAudio);
        }
    }

    /**
     * Stores the filter and groups songs by artist on an io thread; notifyArtists drops the result
     * if songs or the filter changed meanwhile.
     */
    public void filterArtists(String artistFilter) {
        this.artistFilter = artistFilter;
        ArrayList<AudioItem> songs = this.songs;
        Single.<ArrayList>create(emitter -> loadArtists(artistFilter, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifyArtists(songs, artistFilter, list), AudioManager::onArtistsError);
    }

    public static void onArtistsError(Throwable e) {
        Log.e("FileManager", "Tobin: initDataArtist ", e);
    }

    private void notifyArtists(ArrayList cacheData, String artistFilter, ArrayList fetchArtists) {
        if (cacheData == songs && TextUtils.equals(artistFilter, this.artistFilter)) {
            if (artistListener != null) {
                artistListener.setArtists(fetchArtists);
            }
        }
    }

    /**
     * Groups the current songs by artist name, keeping artists whose name, or its
     * SongQuery.toSearchText form, contains the filter ignoring case; each artist's art comes from
     * the album id of its first song.
     */
    private void loadArtists(String artistFilter, SingleEmitter<ArrayList> emitter) {
        long start = System.currentTimeMillis();
        HashMap<String, ArtistItem> groupArtist = new HashMap<>();
        Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
        ArrayList<AudioItem> cacheSongs = new ArrayList<>(songs);
        for (AudioItem song : cacheSongs) {
            if (!TextUtils.isEmpty(artistFilter)) {
                if (!song.artist.toLowerCase().contains(artistFilter.toLowerCase())
                        && !SongQuery.toSearchText(song.artist).toLowerCase().contains(artistFilter.toLowerCase())) {
                    continue;
                }
            }

            String artistName = song.artist;
            if (TextUtils.isEmpty(artistName)) {
                artistName = MediaStore.UNKNOWN_STRING;
            }
            ArtistItem artist = groupArtist.get(artistName);
            if (artist == null) {
                Uri imageUri = ContentUris.withAppendedId(albumArtUri, song.albumId);
                artist = new ArtistItem(artistName, imageUri);
                groupArtist.put(artistName, artist);
            } else {
                artist.setSongCount(artist.audioCount + 1);
            }
            // Every song, the first included, adds its album name to the artist, and update is
            // called after each addition.
            artist.names.add(song.album);
            artist.update();
        }

        ArrayList<ArtistItem> list = new ArrayList<>(groupArtist.values());
        // Case-sensitive order, as for albums.
        Collections.sort(list, new ArtistNameComparator());
        Log.d("Manager", "Tobin: initDataArtist" + " time = " + (System.currentTimeMillis() - start) + " size = " + list.size());
        if (!emitter.isDisposed()) {
            emitter.onSuccess(list);
        }
    }

    // Media store rows merged with the stored ringtone records
    public final Cursor queryAudio(String songFilter) {
        // The ringtone cursor is built first but placed after the media-store rows in the merged
        // result.
        Cursor fileCursor = queryFileCursor(songFilter);
        Cursor mediaCursor;
        try {
            ArrayList<String> selectionArgs = new ArrayList<>();

            // Known audio extensions only, without TTS scratch files and the excluded root path
            String selection = "(";
            // Example: if the extensions were mp3 and ogg, the loop yields ((_DATA LIKE ?) OR
            // (_DATA LIKE ?) with arguments %.mp3 and %.ogg; the length check keeps OR away from
            // the first term, since the string starts as a lone bracket.
            for (String ext : AudioExtensions.getAll()) {
                selectionArgs.add("%." + ext);
                if (selection.length() > 1) {
                    selection += " OR ";
                }
                selection += "(_DATA LIKE ?)";
            }
            // Continuing the example, this gives (((_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA
            // NOT LIKE ?), whose argument is added on the next line.
            selection = "(" + selection + ")) AND (_DATA NOT LIKE ?)";
            selectionArgs.add("%espeak-data/scratch%");
            // The root-path exclusion is added only when MediaUtils reports a non-empty root path.
            if (!MediaUtils.getExternalRootPath().isEmpty()) {
                selectionArgs.add("%" + MediaUtils.getExternalRootPath() + "%");
                selection = "(" + selection + " AND (_DATA NOT LIKE ?))";
            }
            // With a keyword, a row must also contain it in one of the text columns, either as
            // typed or with accents removed.
            if (songFilter != null && songFilter.length() > 0) {
                // NFD splits an accented letter into its base letter and a combining mark, and
                // removing non-ASCII drops the mark: Café becomes Cafe, so the pattern is %Cafe%.
                String keywordNoAccents = "%" + Normalizer.normalize(songFilter, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "") + "%";
                String keyWord = "%" + songFilter + "%";
                selection = "(" + selection
                        + " AND ("
                        + "(_DISPLAY_NAME LIKE ?) OR "
                        + "(TITLE LIKE ?) OR "
                        + "(ARTIST LIKE ?) OR "
                        + "(ALBUM LIKE ?) OR "
                        + "(_DISPLAY_NAME LIKE ?) OR "
                        + "(TITLE LIKE ?) OR "
                        + "(ARTIST LIKE ?) OR "
                        + "(ALBUM LIKE ?) OR "
                        + "(ALBUM_ID LIKE ?) OR "
                        + "(DURATION LIKE ?) "
                        + "))";
                // Arguments are appended in the order their placeholders appear: extensions,
                // scratch path, root path, then four raw keywords and four accent-free ones.
                selectionArgs.add(keyWord);
                selectionArgs.add(keyWord);
                selectionArgs.add(keyWord);
                selectionArgs.add(keyWord);
                selectionArgs.add(keywordNoAccents);
                selectionArgs.add(keywordNoAccents);
                selectionArgs.add(keywordNoAccents);
                selectionArgs.add(keywordNoAccents);
            }

            mediaCursor = queryMediaStore(selection, selectionArgs.toArray(new String[selectionArgs.size()]));
        } catch (SecurityException e) {
            // A SecurityException is passed up without the stack trace that other failures print.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Media-store rows come first and ringtone rows after them.
        return mergeCursors(mediaCursor, fileCursor);
    }

    // Rows for the stored ringtone records whose text matches the filter, accents ignored
    public final Cursor queryFileCursor(String filter) {
        try {
            // An empty or null filter becomes an empty string, which matches every record below.
            if (TextUtils.isEmpty(filter) || filter.length() <= 0) {
                filter = "";
            } else {
                try {
                    filter = Normalizer.normalize(filter, Normalizer.Form.NFD);
                    filter = filter.replaceAll("[^\\p{ASCII}]", "");
                } catch (PatternSyntaxException e) {
                    e.printStackTrace();
                }
            }
            MatrixCursor matrixCursor = new MatrixCursor(SongQuery.COLUMNS);
            // The activity takes over this cursor's lifecycle.
            activity.startManagingCursor(matrixCursor);
            // Iterates over a copy of the stored records; null records and records whose file no
            // longer exists are skipped.
            ArrayList<RingtoneEntry> voices = new ArrayList<>(VoiceDatabaseHelper.getInstance(appContext).getVoices());
            for (RingtoneEntry voice : voices) {
                if (voice == null) {
                    continue;
                }
                boolean exist = new File(voice.getPath()).exists();
                if (!exist) {
                    continue;
                }
                // Uppercasing before stripping accents makes the match case-insensitive: the title
                // café becomes CAFÉ and then CAFE, which contains the filter cafe uppercased to
                // CAFE.
                String title = voice.getTitle().toUpperCase();
                String artist = voice.getArtist().toUpperCase();
                String album = voice.getAlbum().toUpperCase();
                try {
                    title = Normalizer.normalize(title, Normalizer.Form.NFD);
                    title = title.replaceAll("[^\\p{ASCII}]", "");

                    artist = Normalizer.normalize(artist, Normalizer.Form.NFD);
                    artist = artist.replaceAll("[^\\p{ASCII}]", "");

                    album = Normalizer.normalize(album, Normalizer.Form.NFD);
                    album = album.replaceAll("[^\\p{ASCII}]", "");
                } catch (PatternSyntaxException e) {
                    e.printStackTrace();
                }
                if (title.contains(filter.toUpperCase()) || artist.contains(filter.toUpperCase()) || album.contains(filter.toUpperCase()) || filter.isEmpty()) {
                    // Values follow the order of SongQuery.COLUMNS so this cursor lines up with
                    // the media-store cursor in the merge; the first value is the record's index
                    // in the stored list.
                    matrixCursor.addRow(new Object[]{VoiceDatabaseHelper.getInstance(appContext).getVoices().indexOf(voice), voice.getPath(), voice.getTitle(), voice.getArtist(), voice.getAlbum(), voice.getRingtoneFlag(), voice.getAlarmFlag(), voice.getNotificationFlag(), voice.getMusicFlag(), voice.getTitle(), -1, -1});
                }
            }
            return matrixCursor;
        } catch (Exception e) {
            throw e;
        }
    }

    public final Cursor queryMediaStore(String selection, String[] selectionArgs) {
        // Uses the same column projection as the ringtone cursor and sorts rows by title key.
        return appContext.getContentResolver().query(MediaUtils.getAudioContentUri(), SongQuery.COLUMNS, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY);
    }

    /**
     * The rows of the first cursor come before those of the second.
     */
    public final Cursor mergeCursors(Cursor cursor, Cursor cursor2) {
        Cursor[] cursors = {cursor, cursor2};
        return new MergeCursor(cursors);
    }

    // Falls back to reading the duration from the file when the media store has none
    public final String formatDuration(long duration, String path) {
        String formatted;
        // Zero and negative durations both count as missing.
        if (duration <= 0) {
            formatted = MediaUtils.formatPathDuration(path);
        } else {
            formatted = MediaUtils.formatDuration(duration);
        }
        return formatted;
    }

    /**
     * String.compareTo puts uppercase before lowercase, so B sorts before a.
     */
    public static class AlbumNameComparator implements Comparator<AlbumInfo> {
        @Override
        public int compare(AlbumInfo a, AlbumInfo b) {
            return a.title.compareTo(b.title);
        }
    }

    /**
     * Same case-sensitive order, applied to artist names.
     */
    public static class ArtistNameComparator implements Comparator<ArtistItem> {
        @Override
        public int compare(ArtistItem a, ArtistItem b) {
            return a.name.compareTo(b.name);
        }
    }

    /**
     * Same case-sensitive order, applied to song titles.
     */
    public static class SongTitleComparator implements Comparator<AudioItem> {
        @Override
        public int compare(AudioItem a, AudioItem b) {
            return a.title.compareTo(b.title);
        }
    }
}
