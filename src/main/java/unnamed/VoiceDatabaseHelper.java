/*
 * Stores audio entries in a single SQLite table and caches them in two in-memory lists. A shared
 * counter makes openDatabase and closeDatabase nest. The database is opened on the first open and
 * closed when the count returns to zero. Every operation pairs the two calls, with the close in a
 * finally block. loadVoices reads all rows and deletes those whose file is gone. It fills the
 * created list from rows flagged as created and the voices list from the rest. Successful updates,
 * and every insertVoice call, start a ScanFinishedTask.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceDatabaseHelper extends SQLiteOpenHelper {

    public static VoiceDatabaseHelper instance;
    public SQLiteDatabase database;
    public Context context;


    /**
     * Number of outstanding openDatabase calls; each one must be balanced by exactly one
     * closeDatabase.
     */
    public AtomicInteger openCount = new AtomicInteger();


    /**
     * Filled only by loadVoices; it is the only list findByPath searches.
     */
    public ArrayList<RingtoneEntry> createdVoices = new ArrayList<>();
    public ArrayList<RingtoneEntry> voices = new ArrayList<>();

    /**
     * Column order matters: loadVoices reads the columns by index, from 0 for id to 9 for
     * is_creat.
     */
    public String createTableSql = "CREATE TABLE " + "voice_table" + "(" +
            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
            "data" + " TEXT ," +
            "title" + " TEXT ," +
            "artist" + " TEXT," +
            "album" + " TEXT," +
            "is_ringtone" + " INTEGER DEFAULT 0," +
            "is_alarm" + " INTEGER DEFAULT 0," +
            "is_notification" + " INTEGER DEFAULT 0," +
            "is_music" + " INTEGER DEFAULT 1," +
            "is_creat" + " INTEGER DEFAULT 0 " +
            ")";

    public VoiceDatabaseHelper(Context context) {
        // Database name and schema version 1; onCreate runs only when the file does not exist yet.
        super(context, "ringtone_maker", null, 1);
        this.context = context;
    }

    public static synchronized VoiceDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the shared instance does not hold the caller's
            // context.
            instance = new VoiceDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Finds an entry by data path, using TextUtils.equals so two nulls count as equal. Returns
     * null when the list is empty or nothing matches.
     */
    public RingtoneEntry findByPath(String audioFileName) {
        if (this.createdVoices != null && this.createdVoices.size() > 0) {
            for (RingtoneEntry ringtoneEntry : this.createdVoices)
                if (TextUtils.equals(ringtoneEntry.getData(), audioFileName)) return ringtoneEntry;
            return null;
        }
        return null;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the call that raises the count from 0 to 1 opens the database; later calls reuse
        // the open handle.
        if (openCount.incrementAndGet() == 1)
            database = getWritableDatabase();
        return database;
    }

    public void loadVoices() {

        // Replaces both lists, so lists fetched earlier through the getters keep the old contents.
        voices = new ArrayList<>();
        createdVoices = new ArrayList<>();
        // Newest rows come first, ordered by id descending.
        String query = "SELECT " + "* " + " FROM voice_table " + "ORDER BY " + "id DESC";
        Cursor cursor = null;
        SQLiteDatabase db = openDatabase();

        try {
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                RingtoneEntry voice = new RingtoneEntry();
                voice.setId(cursor.getInt(0));
                String data = cursor.getString(1);
                voice.setData(data);
                voice.setTitle(cursor.getString(2));
                voice.setArtist(cursor.getString(3));
                voice.setAlbum(cursor.getString(4));
                voice.setRingtone(cursor.getInt(5));
                voice.setAlarm(cursor.getInt(6));
                voice.setNotification(cursor.getInt(7));
                voice.setMusic(cursor.getInt(8));
                voice.setCreated(cursor.getInt(9));

                // Rows with a null or missing file are deleted. deleteVoice nests its own open,
                // taking the count from 1 to 2 and back to 1, so the cursor's database stays open.
                if (fileExists(data)) {
                    // Entries flagged as created go only to createdVoices, skipped if already
                    // present. Others go to voices unless contains, which relies on RingtoneEntry
                    // equality, already finds them.
                    if (voices.contains(voice) || voice.getCreated() == 1) {
                        if (!createdVoices.contains(voice) && voice.getCreated() == 1) {
                            createdVoices.add(voice);
                        }

                    } else voices.add(voice);

                } else deleteVoice(voice);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // Balances the open made at the start of the method, even after an exception.
            closeDatabase();
        }
    }

    /**
     * Writes only the four flag columns. Returns false when no row has this id or the update
     * throws.
     */
    public boolean updateVoice(RingtoneEntry voice) {
        boolean updated = true;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("is_ringtone", voice.getRingtone());
            values.put("is_alarm", voice.getAlarm());
            values.put("is_notification", voice.getNotification());
            values.put("is_music", voice.getMusic());
            // Matches the row by id; data, title, artist, album and is_creat are left unchanged.
            long rows = db.update("voice_table", values, "id" + " = ?", new String[]{Integer.toString(voice.getId())});
            if (rows == 0)
                updated = false;
            else {
                updated = true;
                // The scan task starts only when at least one row changed.
                new ScanFinishedTask(context).execute();
            }
        } catch (Exception e) {
            updated = false;
        } finally {
            closeDatabase();
        }
        return updated;
    }


    public long insertVoice(RingtoneEntry voice) {
        long id = -1;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("data", voice.getData());
            values.put("title", voice.getTitle());
            values.put("artist", voice.getArtist());
            values.put("album", voice.getAlbum());
            values.put("is_ringtone", voice.getRingtone());
            values.put("is_alarm", voice.getAlarm());
            values.put("is_notification", voice.getNotification());
            values.put("is_music", voice.getMusic());
            values.put("is_creat", voice.getCreated());
            // insert itself returns -1 on failure, and an exception also leaves -1.
            id = db.insert("voice_table", null, values);
            // Runs after the insert whatever id came back, but not when an exception was thrown.
            new ScanFinishedTask(context).execute();
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return id;
    }

    /**
     * Same row as insertVoice but without starting the scan task.
     */
    public long insertVoiceChecked(RingtoneEntry voice) {
        long id = -1;
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("data", voice.getData());
            values.put("title", voice.getTitle());
            values.put("artist", voice.getArtist());
            values.put("album", voice.getAlbum());
            values.put("is_ringtone", voice.getRingtone());
            values.put("is_alarm", voice.getAlarm());
            values.put("is_notification", voice.getNotification());
            values.put("is_music", voice.getMusic());
            values.put("is_creat", voice.getCreated());
            id = db.insert("voice_table", null, values);
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return id;
    }

    public synchronized void closeDatabase() {
        // Closes the handle only when the last outstanding open is released.
        if (this.openCount.decrementAndGet() == 0) {
            this.database.close();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<RingtoneEntry> getCreatedVoices() {
        return createdVoices;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<RingtoneEntry> getVoices() {
        return voices;
    }

    public int deleteVoice(RingtoneEntry voice) {
        int n = 0;
        SQLiteDatabase db = openDatabase();
        try {
            // Returns the number of rows deleted; stays 0 on no match or an exception.
            n = db.delete("voice_table", "id" + " = ?", new String[]{Integer.toString(voice.getId())});
        } catch (Exception e) {
        } finally {
            closeDatabase();
        }
        return n;
    }

    public final boolean fileExists(String path) {
        // A null path counts as missing, so such rows are deleted by loadVoices.
        return path != null && new File(path).exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
