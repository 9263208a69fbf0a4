/*
 * Static helpers for an Android audio app, with no instances. One group finds the MediaStore audio
 * row for a file path, flags it as music, alarm, notification or ringtone, and mirrors those flags
 * in the app's voice database through VoiceDatabaseHelper. Other groups read durations with
 * MediaMetadataRetriever, work out external storage roots and an app folder on secondary storage,
 * measure the screen, and create, size and place AdMob banner and interstitial ads according to
 * AdConfig flags. Mutable static fields hold state shared between calls. initExternalAppDir fills
 * externalAppDirPath, which buildLocationNote and getExternalRootPath read, so it must run first
 * for those two to see a real path. The screen width caches fill on first use.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.cursoradapter.widget.CursorAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.th.ringtone.maker.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class MediaUtils {
    /**
     * Empty until initExternalAppDir finds or makes the folder on secondary storage. Otherwise
     * that method leaves it empty.
     */
    public static String externalAppDirPath = "";
    /**
     * Holds the last result of getExternalRootPath. That method overwrites it on each call.
     */
    public static String externalRootPath = "";
    /**
     * Built once, when the class loads, from StorageUtils.getStorageDir(). A later change to that
     * directory does not reach this path or tempMp3Path.
     */
    public static String tempWavPath = StorageUtils.getStorageDir() + "/temp.wav";
    public static String tempMp3Path = StorageUtils.getStorageDir() + "/temp.mp3";
    public static boolean convertingOpus;
    /**
     * Compiled once and reused by getStorageRoots to split the primary storage path into segments.
     */
    public static final Pattern slashPattern = Pattern.compile("/");
    public static boolean externalDirsScanned = false;
    /**
     * Zero means not yet measured. This class fills the field only while it is zero, so window or
     * rotation changes after the first call are not picked up.
     */
    public static int cachedScreenWidthDp = 0;
    public static int cachedScreenWidthPx = 0;

    /**
     * The 800 threshold is in physical pixels, not dp. A 1080 px wide screen returns true whatever
     * its density.
     */
    public static boolean isTabletWidth(Activity activity) {
        if (cachedScreenWidthPx == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            cachedScreenWidthPx = displayMetrics.widthPixels;
        }
        if (cachedScreenWidthPx > 800) {
            return true;
        }
        return false;
    }

    public static String buildLocationNote(Context context, boolean onSdCard) {
        String location;
        String packageName = context.getPackageName();
        // Primary storage root, used when onSdCard is false. Both branches get their closing text
        // from a string resource.
        String storagePath = Environment.getExternalStorageDirectory().toString();
        // With onSdCard set, the note uses the secondary-storage app path cut just before the package
        // name, e.g. "/storage/X/Android/data/pkg/ReRingtoneEditor" becomes
        // "/storage/X/Android/data/". When that path is empty only the bracket and resource text
        // remain.
        if (onSdCard) {
            if (externalAppDirPath.contains(packageName)) {
                location = externalAppDirPath.substring(0, externalAppDirPath.indexOf(packageName));
            } else {
                location = externalAppDirPath;
            }
            return "[" + location + context.getResources().getString(R.string.fd_note_location_sdcard);
        }
        return "[" + storagePath + context.getResources().getString(R.string.fd_note_location);
    }

    public static void saveOpaShowTime(Context context, long time) {
        // Preference file and key share one name. commit() writes synchronously
        // on the calling thread.
        SharedPreferences.Editor edit = context.getSharedPreferences("OPA_SHOW_TIME", Context.MODE_PRIVATE).edit();
        edit.putLong("OPA_SHOW_TIME", time);
        edit.commit();
    }

    /**
     * True once more than 120000 ms (two minutes) have passed since the time stored by
     * saveOpaShowTime. With nothing stored the default 0 makes it true. A clock set back before
     * the stored time gives a negative gap and false.
     */
    public static boolean isOpaAdDue(Context context) {
        long lastShown = context.getSharedPreferences("OPA_SHOW_TIME", Context.MODE_PRIVATE).getLong("OPA_SHOW_TIME", 0L);
        if (System.currentTimeMillis() - lastShown > 120000) {
            return true;
        }
        return false;
    }

    /**
     * Uses its own preference file, so this timer and the OPA timer never affect each other.
     */
    public static void saveFullOpenEditorShowTime(Context context, long time) {
        SharedPreferences.Editor edit = context.getSharedPreferences("FULL_OPENEDITOR_SHOW_TIME", Context.MODE_PRIVATE).edit();
        edit.putLong("FULL_OPENEDITOR_SHOW_TIME", time);
        edit.commit();
    }

    /**
     * Same two-minute rule as isOpaAdDue, applied to the time from saveFullOpenEditorShowTime.
     */
    public static boolean isFullOpenEditorAdDue(Context context) {
        long lastShown = context.getSharedPreferences("FULL_OPENEDITOR_SHOW_TIME", Context.MODE_PRIVATE).getLong("FULL_OPENEDITOR_SHOW_TIME", 0L);
        if (System.currentTimeMillis() - lastShown > 120000) {
            return true;
        }
        return false;
    }

    // Type: 0 = music, 1 = alarm, 2 = notification, 3 = ringtone.
    public static void setRingtoneType(Context context, String path, int type, CursorAdapter adapter) {
        // From API 30 the method returns at once, skipping the MediaStore update and the voice
        // database update alike.
        if (Build.VERSION.SDK_INT >= 30) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        // Matches the row whose _data column equals path exactly. With no match MediaStore is left
        // alone, but the app database below is still updated.
        Cursor query = context.getContentResolver().query(getAudioContentUri(), new String[]{"_id"}, "_data=?", new String[]{path}, null);
        if (query != null && query.moveToFirst() && query.getCount() > 0) {
            // Each type from 0 to 3 sets exactly one of the four flags and clears the other three.
            // Any other type puts nothing into contentValues.
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            contentValues.put("is_ringtone", Boolean.TRUE);
                            contentValues.put("is_notification", Boolean.FALSE);
                            contentValues.put("is_alarm", Boolean.FALSE);
                            contentValues.put("is_music", Boolean.FALSE);
                        }
                    } else {
                        contentValues.put("is_ringtone", Boolean.FALSE);
                        contentValues.put("is_notification", Boolean.TRUE);
                        contentValues.put("is_alarm", Boolean.FALSE);
                        contentValues.put("is_music", Boolean.FALSE);
                    }
                } else {
                    contentValues.put("is_ringtone", Boolean.FALSE);
                    contentValues.put("is_notification", Boolean.FALSE);
                    contentValues.put("is_alarm", Boolean.TRUE);
                    contentValues.put("is_music", Boolean.FALSE);
                }
            } else {
                contentValues.put("is_ringtone", Boolean.FALSE);
                contentValues.put("is_notification", Boolean.FALSE);
                contentValues.put("is_alarm", Boolean.FALSE);
                contentValues.put("is_music", Boolean.TRUE);
            }
            long id = query.getInt(query.getColumnIndexOrThrow("_id"));
            Uri withAppendedId = ContentUris.withAppendedId(getAudioContentUri(), id);
            // The row is addressed twice: by the id appended to the URI and again by the _id
            // selection.
            context.getContentResolver().update(withAppendedId, contentValues, "_id = ?", new String[]{String.valueOf(id)});
            // If the adapter's cursor sits on its first row it moves on one row. The cursor is not
            // requeried.
            if (adapter != null && adapter.getCursor().isFirst()) {
                adapter.getCursor().moveToNext();
            }
        }
        if (query != null) {
            query.close();
        }
        // The app's own record, found by the same path, mirrors the flags as 1 or 0 ints and is
        // saved with updateVoice. If no record exists this step is skipped.
        RingtoneEntry entry = VoiceDatabaseHelper.getInstance(context).findByPath(path);
        if (entry != null) {
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            entry.setRingtone(1);
                            entry.setNotification(0);
                            entry.setAlarm(0);
                            entry.setMusic(0);
                        }
                    } else {
                        entry.setRingtone(0);
                        entry.setNotification(1);
                        entry.setAlarm(0);
                        entry.setMusic(0);
                    }
                } else {
                    entry.setRingtone(0);
                    entry.setNotification(0);
                    entry.setAlarm(1);
                    entry.setMusic(0);
                }
            } else {
                entry.setRingtone(0);
                entry.setNotification(0);
                entry.setAlarm(0);
                entry.setMusic(1);
            }
            VoiceDatabaseHelper.getInstance(context).updateVoice(entry);
        }
    }

    // Type: 0 = music, 1 = alarm, 2 = notification, 3 = ringtone.
    public static void setAsDefaultRingtone(Context context, String path, int type, CursorAdapter adapter) {
        ContentValues contentValues = new ContentValues();
        // Unlike setRingtoneType, this runs on every API level. Only the MediaStore flag update
        // below is limited to API levels under 30.
        Cursor query = context.getContentResolver().query(getAudioContentUri(), new String[]{"_id"}, "_data=?", new String[]{path}, null);
        if (query.moveToFirst() && query.getCount() > 0) {
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            contentValues.put("is_ringtone", Boolean.TRUE);
                            contentValues.put("is_notification", Boolean.FALSE);
                            contentValues.put("is_alarm", Boolean.FALSE);
                            contentValues.put("is_music", Boolean.FALSE);
                        }
                    } else {
                        contentValues.put("is_ringtone", Boolean.FALSE);
                        contentValues.put("is_notification", Boolean.TRUE);
                        contentValues.put("is_alarm", Boolean.FALSE);
                        contentValues.put("is_music", Boolean.FALSE);
                    }
                } else {
                    contentValues.put("is_ringtone", Boolean.FALSE);
                    contentValues.put("is_notification", Boolean.FALSE);
                    contentValues.put("is_alarm", Boolean.TRUE);
                    contentValues.put("is_music", Boolean.FALSE);
                }
            } else {
                contentValues.put("is_ringtone", Boolean.FALSE);
                contentValues.put("is_notification", Boolean.FALSE);
                contentValues.put("is_alarm", Boolean.FALSE);
                contentValues.put("is_music", Boolean.TRUE);
            }
            long id = query.getInt(query.getColumnIndexOrThrow("_id"));
            Uri withAppendedId = ContentUris.withAppendedId(getAudioContentUri(), id);
            if (Build.VERSION.SDK_INT < 30) {
                context.getContentResolver().update(withAppendedId, contentValues, "_id = ?", new String[]{String.valueOf(id)});
            }
            // The same row id in path form, taken from column 0. This URI becomes the system
            // default.
            Uri withAppendedPath = Uri.withAppendedPath(getAudioContentUri(), "" + query.getInt(0));
            // Only types 1, 2 and 3 map to a RingtoneManager type; music (0) sets no default.
            // setActualDefaultRingtoneUri writes system settings, so the app needs the
            // write-settings permission.
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, withAppendedPath);
                    }
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, withAppendedPath);
                }
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, withAppendedPath);
            }
            if (adapter != null && adapter.getCursor().isFirst()) {
                adapter.getCursor().moveToNext();
            }
        }
        // Closed before the database work, whether or not a row matched.
        query.close();
        // Mirrors the chosen flag into the app database, the same way setRingtoneType does.
        RingtoneEntry entry = VoiceDatabaseHelper.getInstance(context).findByPath(path);
        if (entry != null) {
            if (type != 0) {
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            entry.setRingtone(1);
                            entry.setNotification(0);
                            entry.setAlarm(0);
                            entry.setMusic(0);
                        }
                    } else {
                        entry.setRingtone(0);
                        entry.setNotification(1);
                        entry.setAlarm(0);
                        entry.setMusic(0);
                    }
                } else {
                    entry.setRingtone(0);
                    entry.setNotification(0);
                    entry.setAlarm(1);
                    entry.setMusic(0);
                }
            } else {
                entry.setRingtone(0);
                entry.setNotification(0);
                entry.setAlarm(0);
                entry.setMusic(1);
            }
            VoiceDatabaseHelper.getInstance(context).updateVoice(entry);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // densityDpi / 160 is the scale factor. At 480 dpi, 16 dp gives round(16 * 3.0) = 48 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public static int getScreenWidthDp(Activity activity) {
        if (cachedScreenWidthDp == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Width in pixels divided by the density factor. For example, 1080 px at density 2.625
            // gives round(411.43) = 411 dp.
            cachedScreenWidthDp = Math.round(displayMetrics.widthPixels / displayMetrics.density);
        }
        return cachedScreenWidthDp;
    }

    public static String formatDuration(long millis) {
        String format;
        try {
            // Whole seconds. Hours appear from 3600 s: 3725000 ms gives "01:02:05", 125000
            // ms gives "02:05". Any exception yields "00:00".
            long seconds = millis / 1000;
            long hours = seconds / 3600;
            // Hours do not wrap: 360000000 ms gives 360000 s and prints as "100:00:00".
            if (seconds >= 3600) {
                format = String.format(Locale.US, "%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
            } else {
                format = String.format(Locale.US, "%02d:%02d", Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
            }
            return format;
        } catch (Exception e) {
            e.printStackTrace();
            return "00:00";
        }
    }

    public static String formatFileDuration(File file) {
        String format;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // The retriever needs the descriptor only while setDataSource runs.
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
            }
            // The duration comes as milliseconds in text; null means the file reports no
            // duration. Formatting follows formatDuration, and any failure, such as an unreadable
            // file or bad number, returns "00:00".
            String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            if (extractMetadata != null) {
                long seconds = Long.parseLong(extractMetadata) / 1000;
                long hours = seconds / 3600;
                if (seconds >= 3600) {
                    format = String.format(Locale.US, "%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
                } else {
                    format = String.format(Locale.US, "%02d:%02d", Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
                }
                return format;
            }
            return "00:00";
        } catch (Exception unused) {
            return "00:00";
        }
    }

    /**
     * Works like formatFileDuration, but the retriever opens the path itself. A missing or
     * unreadable path throws inside the try and yields "00:00".
     */
    public static String formatPathDuration(String path) {
        String format;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            if (extractMetadata != null) {
                long seconds = Long.parseLong(extractMetadata) / 1000;
                long hours = seconds / 3600;
                if (seconds >= 3600) {
                    format = String.format(Locale.US, "%02d:%02d:%02d", Long.valueOf(hours), Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
                } else {
                    format = String.format(Locale.US, "%02d:%02d", Long.valueOf((seconds / 60) % 60), Long.valueOf(seconds % 60));
                }
                return format;
            }
            return "00:00";
        } catch (Exception unused) {
            return "00:00";
        }
    }

    // Cuts the external app directory path down to its first two path segments.
    public static String getExternalRootPath() {
        int pass = 0;
        int slashIndex = 0;
        // Runs exactly two passes (0 and 1), each moving to the next slash after the last one:
        // "/storage/ABCD/Android/data" gives "/storage", then "/storage/ABCD". A pass that finds
        // no slash past index 0 keeps the previous externalRootPath.
        while (pass >= 0) {
            try {
                slashIndex = externalAppDirPath.indexOf("/", slashIndex + 1);
                if (slashIndex > 0) {
                    externalRootPath = externalAppDirPath.substring(0, slashIndex);
                }
                if (pass == 1) {
                    break;
                }
                pass++;
            } catch (Exception unused) {
                // A null externalAppDirPath throws here, and the method ends with an empty result.
                externalRootPath = "";
                break;
            }
        }
        return externalRootPath != null ? externalRootPath : "";
    }

    /**
     * Searches for an app files directory outside primary storage and makes a fixed subfolder
     * inside it. The inner list of files directories is the same on every outer pass. The storage
     * root only takes part through its comparison with the primary path.
     */
    public static void initExternalAppDir(Context context) {
        String primaryPath = Environment.getExternalStorageDirectory().toString();
        String[] storageRoots = getStorageRoots(context);
        for (int i = 0; i < storageRoots.length; i++) {
            for (File file : context.getExternalFilesDirs(null)) {
                if (file != null) {
                    String absolutePath = file.getAbsolutePath();
                    // A directory qualifies only when the current root differs from the primary
                    // storage path and the directory's path does not contain that path.
                    if (!primaryPath.equals(storageRoots[i]) && !absolutePath.contains(primaryPath)) {
                        String folderPath = absolutePath + "/ReRingtoneEditor";
                        File folder = new File(folderPath);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // The first qualifying directory whose subfolder exists, or can be made,
                        // sets the field and ends the method.
                        if (folder.exists()) {
                            externalAppDirPath = folderPath;
                            return;
                        }
                    }
                    // A directory that fails either test, or whose folder could not be made,
                    // clears the field. If no attempt succeeds, the field ends empty.
                    externalAppDirPath = "";
                }
            }
        }
    }

    public static String[] getStorageRoots(Context context) {
        // A set, so duplicate roots collapse and the order of the returned array is unspecified.
        Set hashSet = new HashSet();
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String emulatedTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(emulatedTarget)) {
            // Above API 23, each files directory is cut just before "Android/data". For example,
            // "/storage/ABCD/Android/data/pkg/files" gives "/storage/ABCD/", keeping its trailing
            // slash.
            if (Build.VERSION.SDK_INT > 23) {
                for (File file : context.getExternalFilesDirs(null)) {
                    if (file != null) {
                        String filesDirPath = file.getAbsolutePath();
                        hashSet.add(filesDirPath.substring(0, filesDirPath.indexOf("Android/data")));
                    }
                }
            } else if (TextUtils.isEmpty(externalStorage)) {
                // Older versions use EXTERNAL_STORAGE. Only when that is empty do they fall back
                // to the fixed candidate list.
                hashSet.addAll(Arrays.asList(getSdCardPaths()));
            } else {
                hashSet.add(externalStorage);
            }
        } else {
            String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String[] split = slashPattern.split(primaryPath);
            // The last segment of the primary path counts as a user id only if it parses as an
            // integer. "/storage/emulated/0" gives "0", so the root becomes the target plus "/0".
            // Otherwise the bare target is added.
            String userId = split[split.length - 1];
            boolean numeric = false;
            try {
                Integer.valueOf(userId);
                numeric = true;
            } catch (NumberFormatException unused) {
            }
            if (!numeric) {
                userId = "";
            }
            if (TextUtils.isEmpty(userId)) {
                hashSet.add(emulatedTarget);
            } else {
                hashSet.add(emulatedTarget + File.separator + userId);
            }
        }
        if (!TextUtils.isEmpty(secondaryStorage)) {
            // SECONDARY_STORAGE may list several roots joined by the path separator (":" on
            // Android), and each is added.
            Collections.addAll(hashSet, secondaryStorage.split(File.pathSeparator));
        }
        return (String[]) hashSet.toArray(new String[hashSet.size()]);
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, "com.th.ringtone.maker.provider", file);
        }
        return Uri.fromFile(file);
    }

    public static Uri getAudioContentUri() {
        // Both branches address the "external" audio collection. API 29 and later builds it from
        // the volume name.
        if (Build.VERSION.SDK_INT >= 29) {
            return MediaStore.Audio.Media.getContentUri("external");
        }
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Always returns a URI: if no row matches, the id is 0. It queries the fixed
     * EXTERNAL_CONTENT_URI rather than getAudioContentUri.
     */
    public static Uri getAudioUriForPath(Context context, String path) {
        long id;
        Cursor query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
        if (query == null || !query.moveToFirst()) {
            id = 0;
        } else {
            id = query.getLong(query.getColumnIndex("_id"));
        }
        if (query != null) {
            query.close();
        }
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Unlike getAudioUriForPath, this returns null when no row matches. The finally block closes
     * the cursor on every exit, including exceptions.
     */
    public static Uri getMediaUriForPath(Context context, String path) {
        Cursor query = null;
        try {
            query = context.getContentResolver().query(getAudioContentUri(), new String[]{"_id"}, "_data=?", new String[]{path}, null);
            if (query != null && query.moveToNext()) {
                return Uri.withAppendedPath(getAudioContentUri(), "" + query.getInt(0));
            }
            return null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    public static int resolveThemeAttribute(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attr, typedValue, true);
        // If the theme does not resolve attr, the new TypedValue keeps resourceId 0, so callers
        // get 0.
        return typedValue.resourceId;
    }

    /**
     * API 33 is Android 13; API 30 below is Android 11 (R).
     */
    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * From API 30, deleting media needs the user's consent. createDeleteRequest opens a system
     * dialog, and its outcome returns to the activity with request code 1000. A true result only
     * means the dialog was launched, not that anything was deleted. Below API 30 the method
     * returns false and does nothing.
     */
    public static boolean deleteAudioFromCursor(Activity activity, Cursor cursor) {
        if (Build.VERSION.SDK_INT < 30) {
            return false;
        }
        // The cursor must sit on a row with an _id column. getColumnIndexOrThrow runs before the
        // try, so a missing column throws to the caller.
        long id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        Uri withAppendedId = ContentUris.withAppendedId(getAudioContentUri(), id);
        try {
            ArrayList<Uri> arrayList = new ArrayList<>();
            arrayList.add(withAppendedId);
            activity.startIntentSenderForResult(MediaStore.createDeleteRequest(activity.getContentResolver(), arrayList).getIntentSender(), 1000, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteAudioByPath(Activity activity, String path) {
        if (Build.VERSION.SDK_INT < 30) {
            return false;
        }
        // For a path with no MediaStore row, the request carries the id-0 URI from
        // getAudioUriForPath.
        Uri audioUriForPath = getAudioUriForPath(activity, path);
        try {
            ArrayList<Uri> arrayList = new ArrayList<>();
            arrayList.add(audioUriForPath);
            activity.startIntentSenderForResult(MediaStore.createDeleteRequest(activity.getContentResolver(), arrayList).getIntentSender(), 1000, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint({"SdCardPath"})
    public static String[] getSdCardPaths() {
        return new String[]{"/storage/sdcard0", "/storage/sdcard1", "/storage/extsdcard", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1", "/sdcard2", "/storage/microsd"};
    }

    /**
     * The context is not used; each call builds a plain request with no extras.
     */
    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static void attachBannerAd(ViewGroup viewGroup, AdView adView) {
        try {
            if (AdConfig.adsEnabled && adView != null) {
                // A view can have only one parent, so the ad is detached first. removeAllViews
                // clears every child of the old parent, not just the ad.
                if (adView.getParent() != null) {
                    if (adView.getParent() == viewGroup) {
                        // Already inside this container: nothing changes, visibility included.
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                viewGroup.setVisibility(View.VISIBLE);
                viewGroup.removeAllViews();
                viewGroup.addView(adView);
                return;
            }
            // With ads off or no view the container is hidden. Exceptions are
            // swallowed, leaving the layout as it stood at that point.
            viewGroup.setVisibility(View.GONE);
        } catch (Exception unused) {
        }
    }

    public static boolean configureBannerAd(Activity activity, AdView adView) {
        if (!AdConfig.adsEnabled) {
            return false;
        }
        int screenWidthDp = getScreenWidthDp(activity);
        // Accepts 320 to 1200 dp inclusive. For example, 411 dp sets the unit id and SMART_BANNER
        // size and returns true; 300 dp returns false and leaves adView untouched. An AdView's
        // unit id can be set only once, so the view must not already have one.
        if (screenWidthDp >= 320 && screenWidthDp <= 1200) {
            adView.setAdUnitId(activity.getString(R.string.banner_all_screen));
            adView.setAdSize(AdSize.SMART_BANNER);
            return true;
        }
        return false;
    }

    public static AdView createBannerAd(Context context, String adUnitId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        if (AdConfig.testMode) {
            // Test mode replaces the caller's unit id with the test id from resources.
            adUnitId = context.getString(R.string.banner_test_id);
        }
        AdView adView = new AdView(context);
        // A medium rectangle (300x250) bound to the given context, which ties an Activity context
        // to the view.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        // Created hidden with loading already started; null is returned only for a
        // null context.
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static void loadInterstitialAd(Context context, String adUnitId, final InterstitialAdLoadCallback interstitialLoadCallback, final FullScreenContentCallback contentCallback) {
        // Unlike the banner helpers, this builds its request directly rather than through
        // buildAdRequest. A test-mode flag swaps in a fixed unit id.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (AdConfig.testMode) {
            adUnitId = "ca-app-pub-0000000000000000/0000000000";
        }
        // Both callbacks are used without null checks, so the caller must supply non-null ones.
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialLoadCallback.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The caller's onAdLoaded runs before contentCallback is attached. An ad shown
                // from inside that callback would show without the full-screen callback.
                interstitialLoadCallback.onAdLoaded(interstitialAd);
                interstitialAd.setFullScreenContentCallback(contentCallback);
            }
        });
    }

    public static AdView createBannerAdAppContext(Context context, String adUnitId, AdListener adListener) {
        if (context == null) {
            return null;
        }
        if (AdConfig.testMode) {
            adUnitId = context.getString(R.string.banner_test_id);
        }
        // Same as createBannerAd, but with the standard BANNER size (320x50) and the application
        // context, so the view holds no Activity.
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        if (adListener != null) {
            adView.setAdListener(adListener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    public static void startServiceSafely(Context context, Intent intent) {
        // A null context or intent is ignored. Exceptions from startService itself, such as
        // background start limits, still reach the caller.
        if (context != null && intent != null) {
            context.startService(intent);
        }
    }

    /**
     * Returns raw milliseconds. Empty or missing metadata, an unreadable file, or a value past the
     * int range (about 24.8 days) all give 0.
     */
    public static int readFileDurationMs(File file) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
            }
            String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            if (TextUtils.isEmpty(extractMetadata)) {
                return 0;
            }
            return Integer.parseInt(extractMetadata);
        } catch (Exception unused) {
            return 0;
        }
    }
}
