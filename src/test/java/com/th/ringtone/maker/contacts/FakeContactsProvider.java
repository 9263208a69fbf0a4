/*
 * Test content provider for contacts, kept in an in-memory SQLite table. A test adds rows with
 * add() and reads a contact's ringtone back with ringtoneOf(). The app reaches the same table
 * through query(), which first checks the READ_CONTACTS grant, and through update(). Inserting and
 * deleting through the provider always throw.
 */
package com.th.ringtone.maker.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

/**
 * The host's contacts provider for tests: an in-memory table of the rows a test adds, queried
 * with the caller's projection, selection and order (with the READ_CONTACTS grant), and updated
 * by contacts/<_id>.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * Public so tests can reach the table directly.
     */
    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens a database that lives only in memory, so every
        // provider instance starts empty.
        db = SQLiteDatabase.create(null);
        // Only display_name and custom_ringtone have no default. A contact added by add() has a
        // null ringtone until update() sets one.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT,"
                + " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0)");
        return true;
    }

    /** Adds a contact and returns its _id. */
    public long add(String name, int starred, int timesContacted) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Contacts.STARRED, starred);
        values.put(Contacts.TIMES_CONTACTED, timesContacted);
        // Because _id is INTEGER PRIMARY KEY, the insert's row id is the contact's _id.
        return db.insert("contacts", null, values);
    }

    public String ringtoneOf(long id) {
        try (Cursor c = db.rawQuery("SELECT custom_ringtone FROM contacts WHERE _id = ?", new String[]{String.valueOf(id)})) {
            // Gives null both for an unknown id and for a contact whose ringtone is unset.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // As on a device, reading contacts needs the READ_CONTACTS grant.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_CONTACTS");
        }
        // The uri is ignored: every query reads the one table, with the caller's projection,
        // selection and order.
        return db.query("contacts", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // The caller's selection and args are ignored. Only the id in the uri's last segment picks
        // the row, and an unknown id updates nothing and returns 0.
        return db.update("contacts", values, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return Contacts.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
