/*
 * A ContentProvider under authority "media" that keeps an audio table in in-memory SQLite. query,
 * update and delete accept both the table uri and an item uri ending in a numeric id; where() and
 * args() turn that id into a leading "_id = ?" condition. insert fills in the columns MediaStore
 * would derive from the file. Every change notifies observers on the uri, so app code watching it
 * reloads. openFile opens the file path stored in a row.
 */
package com.th.ringtone.maker.testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's MediaStore audio table for tests: authority "media", uris .../audio/media and
 * .../audio/media/<id> of any volume, rows in an in-memory SQLite table. Register it with
 * {@link #register()}, then add rows for files the test wrote with {@link #addAudio}.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate and owned by this provider instance, so each register() starts with an
     * empty table.
     */
    public SQLiteDatabase db;

    public static FakeMediaStore register() {
        // create("media") attaches the provider to that authority, so the app's resolver calls on
        // media uris reach it.
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    /** Adds a music row for a file the test wrote; returns its content uri. */
    public static Uri addAudio(Context context, File file, String title, String artist, String album, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        // The resolver routes this to insert below. The returned uri is the external table uri
        // with the new row id appended.
        return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this object.
        db = SQLiteDatabase.create(null);
        // Column names follow MediaStore's. The defaults make every row music of type audio/mpeg
        // that is not a ringtone, alarm or notification, unless the values say otherwise.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER DEFAULT 0, album TEXT,"
                + " album_id INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1,"
                + " mime_type TEXT DEFAULT 'audio/mpeg', _size INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    /** The row id of an item uri, or null for the table uri. */
    public static String idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        // ".../audio/media/7" gives "7". ".../audio/media" ends in "media" and gives null.
        return last != null && last.matches("\\d+") ? last : null;
    }

    public static String where(Uri uri, String selection) {
        if (idOf(uri) == null) return selection;
        // For item 7 with "artist = ?" this gives "_id = ? AND (artist = ?)". The parentheses keep
        // an OR in the caller's selection from escaping the id test.
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /**
     * The id goes first because where() puts its placeholder first: id "7" with ["Ann"] gives
     * ["7", "Ann"]. For the table uri the caller's args pass through unchanged, null included.
     */
    public static String[] args(Uri uri, String[] selectionArgs) {
        String id = idOf(uri);
        if (id == null) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = id;
        if (n > 0) System.arraycopy(selectionArgs, 0, all, 1, n);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        // Ties the cursor to the queried uri so the notifyChange calls below reach whoever holds
        // it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy so the caller's values are not changed by the columns filled in below.
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.Audio.Media.DATA);
        File file = data == null ? null : new File(data);
        if (file != null && !row.containsKey(MediaStore.Audio.Media.DISPLAY_NAME)) row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        // The default title is the file name without its last extension: "chime.ogg" gives
        // "chime", "a.b.mp3" gives "a.b".
        if (file != null && !row.containsKey(MediaStore.Audio.Media.TITLE)) row.put(MediaStore.Audio.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        String title = row.getAsString(MediaStore.Audio.Media.TITLE);
        if (title != null && !row.containsKey(MediaStore.Audio.Media.TITLE_KEY)) row.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
        // The size is read from disk when the row is inserted. A later write to the file does not
        // update it.
        if (file != null && !row.containsKey(MediaStore.Audio.Media.SIZE)) row.put(MediaStore.Audio.Media.SIZE, file.length());
        // Seconds since the epoch, as MediaStore stores it.
        if (!row.containsKey(MediaStore.Audio.Media.DATE_ADDED)) row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("audio", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        // An insert on the table uri returns that uri with the id appended. An insert on an item
        // uri returns the external table uri with the id appended instead.
        return ContentUris.withAppendedId(idOf(uri) == null ? uri : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = db.update("audio", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = db.delete("audio", where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // A table uri always gets the directory type. An item uri gets its row's mime_type, or
        // null when no row has that id.
        if (idOf(uri) == null) return "vnd.android.cursor.dir/audio";
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** An item's file, for players and RingtoneManager. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only an item uri with an existing row opens. The table uri or a missing id throws
        // FileNotFoundException, and the mode string, such as "r", is parsed into open flags.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (idOf(uri) == null || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
