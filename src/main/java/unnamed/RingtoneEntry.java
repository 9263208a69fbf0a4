/*
 * Mutable record for one voice_table row. The type flags are ints (0 or 1 as the constructors pass
 * them), and created tells app-made rows from scanned ones. Several getter names return the same
 * field, so callers using different names read the same value. Identity is the path alone: equals
 * and hashCode both use only data, so hash sets and list lookups treat two rows with one path as
 * the same entry, whatever their ids or flags.
 */
package unnamed;

import android.provider.MediaStore;

/**
 * One row of voice_table: a ringtone the app created (is_creat 1) or an audio file a scan found
 * (is_creat 0). Two entries are equal when their paths are.
 */
public class RingtoneEntry {
    /**
     * Set to 0 by the five-argument constructor.
     */
    public int id;
    public String data;
    public String title;
    public String artist;
    public String album;
    /**
     * 1 when the row has this type, 0 otherwise, as the constructors set them.
     */
    public int ringtone;
    public int alarm;
    public int notification;
    // As the table's default: a row is music until it is given another type.
    public int music = 1;
    public int created;

    public RingtoneEntry() {
    }

    /**
     * Arguments follow the field order, so all four type flags can be set explicitly.
     */
    public RingtoneEntry(int id, String data, String title, String artist, String album, int ringtone, int alarm, int notification, int music, int created) {
        this.id = id;
        this.data = data;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.ringtone = ringtone;
        this.alarm = alarm;
        this.notification = notification;
        this.music = music;
        this.created = created;
    }

    /** A file found on storage: a music row. */
    public RingtoneEntry(String data, String title, String artist, String album, int created) {
        // Only the music flag is set and id stays 0; created is passed through unchanged.
        this(0, data, title, artist, album, 0, 0, 0, 1, created);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Same value as getData under another name.
     */
    public String getPath() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getRingtone() {
        return ringtone;
    }

    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    /**
     * getRingtone, getIsRingtone and getRingtoneFlag all return the one field; the alarm,
     * notification and music getters follow the same pattern.
     */
    public int getIsRingtone() {
        return ringtone;
    }

    public int getRingtoneFlag() {
        return ringtone;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public int getIsAlarm() {
        return alarm;
    }

    public int getAlarmFlag() {
        return alarm;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public int getIsNotification() {
        return notification;
    }

    public int getNotificationFlag() {
        return notification;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getIsMusic() {
        return music;
    }

    public int getMusicFlag() {
        return music;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    /** The store the row belongs to, for the list cursor's last column. */
    public String getContentUri() {
        // The same external audio URI for every entry, whatever its fields.
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares paths only, so rows with different ids but one path are equal. Two null paths
        // are equal too.
        if (this == o) return true;
        if (!(o instanceof RingtoneEntry)) return false;
        String other = ((RingtoneEntry) o).data;
        return data == null ? other == null : data.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null path hashes to 0.
        return data == null ? 0 : data.hashCode();
    }
}
