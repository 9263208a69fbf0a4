/*
 * Scans external storage for audio files and records new ones in the app's voice database. On
 * open, a background MediaStore query fills pathList with the audio paths MediaStore already
 * knows. The Scan button starts FileScanRunnable on a new thread, which walks the storage tree and
 * posts each find as message 1 to ScanHandler on the main thread; there each find is sorted
 * against pathList and the two database stores. Message 2 ends the scan, whether the walk or
 * Cancel posts it, and the volatile scanning flag tells the walk to stop and tells the handler to
 * drop late messages.
 */
package com.th.ringtone.maker.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.th.ringtone.maker.BaseActivity;
import com.th.ringtone.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.google.android.gms.ads.AdListener;
import unnamed.AdConfig;
import unnamed.AudioExtensions;
import com.google.android.gms.ads.LoadAdError;
import unnamed.MediaUtils;
import unnamed.VoiceDatabaseHelper;
import unnamed.ScanFinishedTask;
import unnamed.ScannedFile;
import unnamed.RingtoneEntry;

public class ScanActivity extends BaseActivity {
    /**
     * Columns requested from MediaStore audio rows; of these only _data is read back, in
     * MediaQueryTask.
     */
    public static final String[] SCAN_PROJECTION = {"_id", "_data", "title", "artist", "album", "is_ringtone", "is_alarm", "is_notification", "is_music"};
    public AdView adView;
    /**
     * Files found in this scan that neither MediaStore nor either database store knew; it is
     * cleared when a scan starts.
     */
    public List<ScannedFile> foundList = null;
    /**
     * Written on the main thread and read by the walk thread, hence volatile. It is true from the
     * Scan click until message 2 is handled or the screen is destroyed.
     */
    public volatile boolean scanning;
    /**
     * Created with the activity, so it handles messages on the main thread even when the walk
     * thread sends them.
     */
    public Handler handler = new ScanHandler();
    public TextView scanButton = null;
    public TextView countText = null;
    /**
     * MediaStore audio paths, appended to by every MediaQueryTask that completes.
     */
    public ArrayList<String> pathList = null;
    public TextView noteText = null;

    /**
     * Matches path against the created-voices store. An entry counts only when its path is
     * non-null and its file still exists on disk, so records for deleted files never match. The
     * list is copied before iterating.
     */
    public final boolean isPathInFirstStore(String path) {
        ArrayList<RingtoneEntry> arrayList = new ArrayList<>(VoiceDatabaseHelper.getInstance(this).getCreatedVoices());
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i) != null && arrayList.get(i).getPath() != null && new File(arrayList.get(i).getPath()).exists() && path.equals(arrayList.get(i).getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isPathInFirstStore, run against the getVoices store, the one message 1 deletes
     * from.
     */
    public final boolean isPathInSecondStore(String path) {
        ArrayList<RingtoneEntry> arrayList = new ArrayList<>(VoiceDatabaseHelper.getInstance(this).getVoices());
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i) != null && arrayList.get(i).getPath() != null && new File(arrayList.get(i).getPath()).exists() && path.equals(arrayList.get(i).getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * path must be non-null. The list may hold duplicates, since each MediaStore query appends to
     * it.
     */
    public final boolean isPathScanned(String path) {
        // Linear scan, so each find costs time in proportion to pathList's size; the == check
        // short-circuits when the same String object is passed.
        for (int i = 0; i < this.pathList.size(); i++) {
            if (path == this.pathList.get(i) || path.equals(this.pathList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Message 1 carries a ScannedFile from the walk and message 2 ends the scan; any other code
     * goes to Handler's default handling.
     */
    @SuppressLint("HandlerLeak")
    public class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    super.handleMessage(message);
                    return;
                }
                // Only the first message 2 of a scan counts; it also stops the walk.
                if (!ScanActivity.this.scanning) return;
                ScanActivity.this.scanning = false;
                // The final count is foundList's size, that is, only files that were new to
                // MediaStore and to both stores.
                ScanActivity.this.countText.setText(String.format(ScanActivity.this.getString(R.string.sc_tv_found) + " %1d ", ScanActivity.this.foundList.size()) + " " + ScanActivity.this.getString(R.string.sc_files));
                ScanActivity.this.scanButton.setText(ScanActivity.this.getString(R.string.common_str_done));
                // After a scan the button becomes Done and leaves the screen, so this screen
                // instance starts no second scan.
                ScanActivity.this.scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ScanActivity.this.onBackPressed();
                    }
                });
                if (ScanActivity.this.foundList.size() > 0) {
                    ScanActivity.this.noteText.setText(ScanActivity.this.getString(R.string.cs_ye_file));
                } else {
                    ScanActivity.this.noteText.setText(ScanActivity.this.getString(R.string.cs_no_file));
                }
                // Starts another MediaStore query in the background; its rows are appended to
                // pathList once it completes.
                ScanActivity.this.startFileScanIfMounted();
                if (!ScanActivity.this.foundList.isEmpty()) {
                    // Each found file that pathList does not hold is stored as a "music" entry
                    // named after its parent folder, for example /sdcard/Ringtones/a.mp3 gets the
                    // folder Ringtones. A file that is gone from disk gets "<unknown>".
                    for (ScannedFile scannedFile : new ArrayList<>(ScanActivity.this.foundList)) {
                        if (!ScanActivity.this.isPathScanned(scannedFile.getPath())) {
                            File file = new File(scannedFile.getPath());
                            String folderName = "<unknown>";
                            if (file.exists()) {
                                folderName = file.getParentFile().getName();
                            }
                            VoiceDatabaseHelper.getInstance(ScanActivity.this).insertVoiceChecked(new RingtoneEntry(scannedFile.getPath(), scannedFile.getName(), folderName, "music", 0));
                        }
                    }
                }
                new ScanFinishedTask(ScanActivity.this).execute();
                super.handleMessage(message);
                return;
            }
            // A find posted after the scan ended (Cancel, or the screen left) is dropped.
            if (!ScanActivity.this.scanning) return;
            ScannedFile scannedFile = (ScannedFile) message.obj;
            TextView textView = ScanActivity.this.countText;
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(ScanActivity.this.getString(R.string.sc_tv_found) + " %1d ", ScanActivity.this.foundList.size()));
            sb.append(" ");
            sb.append(ScanActivity.this.getString(R.string.sc_files));
            sb.append(" \n");
            sb.append(scannedFile.getPath());
            textView.setText(sb.toString());
            // A find has three outcomes. If MediaStore already lists it, the matching voices-store
            // records whose files exist are deleted. If the created-voices store holds it, it is
            // only logged. Otherwise, unless the voices store holds it, it joins foundList and the
            // media scanner is asked to index it.
            if (ScanActivity.this.isPathScanned(scannedFile.getPath())) {
                for (RingtoneEntry ringtoneRecord : new ArrayList<>(VoiceDatabaseHelper.getInstance(ScanActivity.this).getVoices())) {
                    if (ringtoneRecord != null && ringtoneRecord.getPath() != null && new File(ringtoneRecord.getPath()).exists() && scannedFile.getPath().equals(ringtoneRecord.getPath())) {
                        VoiceDatabaseHelper.getInstance(ScanActivity.this).deleteVoice(ringtoneRecord);
                    }
                }
            } else if (ScanActivity.this.isPathInFirstStore(scannedFile.getPath())) {
                StringBuilder logText = new StringBuilder();
                logText.append("Alex: checkFileCreat = ");
                logText.append(scannedFile.getPath());
                Log.d("Scan", logText.toString());
            } else if (!ScanActivity.this.isPathInSecondStore(scannedFile.getPath())) {
                ScanActivity.this.foundList.add(scannedFile);
                // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the system media scanner to
                // add this file to MediaStore.
                ScanActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(scannedFile.getPath()))));
            }
            super.handleMessage(message);
        }
    }

    /**
     * Builds a LIKE filter with one pattern per extension from AudioExtensions, joined with OR. It
     * excludes espeak scratch paths and, when getExternalRootPath is non-empty, any path
     * containing that root. With extensions mp3 and wav and an empty root, the selection is
     * (((_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT LIKE ?) with the arguments %.mp3, %.wav
     * and %espeak-data/scratch%.
     */
    public Cursor queryAudioFiles() {
        ArrayList<String> arrayList = new ArrayList<>();
        String extensionClause = "(";
        for (String extension : AudioExtensions.getExtensions()) {
            arrayList.add("%." + extension);
            // The clause starts as "(" with length 1, so OR goes only between terms and never
            // before the first.
            if (extensionClause.length() > 1) {
                extensionClause = extensionClause + " OR ";
            }
            extensionClause = extensionClause + "(_DATA LIKE ?)";
        }
        String selection = "(" + extensionClause + ")) AND (_DATA NOT LIKE ?)";
        // The argument order must match the ? order in the selection: the extensions first, then
        // the scratch pattern, then the root pattern appended below.
        arrayList.add("%espeak-data/scratch%");
        if (!MediaUtils.getExternalRootPath().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("%");
            sb.append(MediaUtils.getExternalRootPath());
            sb.append("%");
            selection = "(" + selection + " AND (_DATA NOT LIKE ?))";
            arrayList.add(sb.toString());
        }
        return queryMedia(selection, arrayList.toArray(new String[arrayList.size()]));
    }

    /**
     * Runs queryAudioFiles off the main thread, then appends every _data value to pathList back on
     * the main thread.
     */
    public class MediaQueryTask extends AsyncTask<Void, Void, Cursor> {
        public MediaQueryTask() {
        }

        @Override
        public void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // A bad row stops the loop but keeps the paths read so far, and the cursor
                        // is closed either way.
                        pathList.add(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }

        @Override
        public Cursor doInBackground(Void... params) {
            try {
                // Any query exception yields null, which onPostExecute skips, leaving pathList
                // unchanged.
                return queryAudioFiles();
            } catch (Exception e) {
                return null;
            }
        }
    }

    // Breadth-first walk of external storage, posting each audio file to the handler.
    public class FileScanRunnable implements Runnable {
        @Override
        public void run() {
            // If the scan ended before the thread started, nothing is walked and no message 2 is
            // sent.
            if (!ScanActivity.this.scanning) {
                ScanActivity.this.handler.removeCallbacks(this);
                return;
            }
            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The queue holds directories that are still to be listed.
            LinkedList<File> linkedList = new LinkedList<>();
            File[] listFiles = new File(absolutePath).listFiles();
            // An unreadable root ends the scan at once, so the UI still reaches its done state.
            if (listFiles == null) {
                ScanActivity.this.handler.sendEmptyMessage(2);
                return;
            }
            int i;
            for (i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    linkedList.add(listFiles[i]);
                } else if (AudioExtensions.isAudioFile(listFiles[i].getName()) && listFiles[i].length() > 512) {
                    ScannedFile scannedFile = new ScannedFile();
                    scannedFile.setName(listFiles[i].getName());
                    scannedFile.setPath(listFiles[i].getAbsolutePath());
                    ScanActivity.this.handler.sendMessage(ScanActivity.this.handler.obtainMessage(1, scannedFile));
                }
            }
            // The flag is checked before each directory, so Cancel or onDestroy stops the walk
            // within one directory listing.
            while (ScanActivity.this.scanning && !linkedList.isEmpty()) {
                File file = linkedList.removeFirst();
                if (file.isDirectory()) {
                    listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (i = 0; i < listFiles.length; i++) {
                            if (listFiles[i].isDirectory()) {
                                linkedList.add(listFiles[i]);
                            } else if (AudioExtensions.isAudioFile(listFiles[i].getName()) && listFiles[i].length() > 512) {
                                ScannedFile scannedFile = new ScannedFile();
                                scannedFile.setName(listFiles[i].getName());
                                scannedFile.setPath(listFiles[i].getAbsolutePath());
                                ScanActivity.this.handler.sendMessage(ScanActivity.this.handler.obtainMessage(1, scannedFile));
                            }
                        }
                    }
                } else if (AudioExtensions.isAudioFile(file.getName()) && file.length() > 512) {
                    ScannedFile scannedFile = new ScannedFile();
                    scannedFile.setName(file.getName());
                    scannedFile.setPath(file.getAbsolutePath());
                    ScanActivity.this.handler.sendMessage(ScanActivity.this.handler.obtainMessage(1, scannedFile));
                }
            }
            // Sent after every completed or stopped walk; if Cancel or onDestroy already cleared
            // scanning, the handler drops it.
            ScanActivity.this.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        this.scanning = false;
        // pathList must exist before startFileScanIfMounted, since the query's results are
        // appended to it.
        this.pathList = new ArrayList<>();
        // The query is asynchronous; its onPostExecute runs on the main thread after onCreate
        // returns.
        startFileScanIfMounted();
        this.noteText = (TextView) findViewById(R.id.tv_note_scan);
        this.foundList = new ArrayList<>();
        this.scanButton = (TextView) findViewById(R.id.btn_scan);
        this.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a scan and turns the button into Cancel. Cancel posts
                // the same message 2 a finished walk sends.
                foundList.clear();
                scanButton.setText(ScanActivity.this.getString(android.R.string.cancel));
                scanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handler.sendEmptyMessage(2);
                    }
                });
                // scanning is set before the thread starts so that the walk's first check passes.
                scanning = true;
                new Thread(new FileScanRunnable()).start();
            }
        });
        this.countText = (TextView) findViewById(R.id.tv_count);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanActivity.this.onBackPressed();
            }
        });
        // Any exception while setting up the banner is ignored, so the screen opens without an ad.
        if (AdConfig.adsEnabled) {
            try {
                callAds();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the screen stops a running walk; its late finds and done message are dropped.
        this.scanning = false;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * onPause and onResume forward the lifecycle to the banner when one was created.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Returns the activity itself, used as the Context given to the banner.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Queries the audio collection from MediaUtils, sorted by title_key.
     */
    public final Cursor queryMedia(String selection, String[] selectionArgs) {
        return getContentResolver().query(MediaUtils.getAudioContentUri(), SCAN_PROJECTION, selection, selectionArgs, "title_key");
    }

    public final void callAds() {
        loadBannerAd(getString(R.string.banner_bottom_allscreen_0));
    }

    public final void startFileScanIfMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state runs the query; the read-only and shared states fail the
        // final equals check as well.
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && !externalStorageState.equals(Environment.MEDIA_SHARED) && externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            new MediaQueryTask().execute();
        }
    }

    public final void loadBannerAd(String adUnitId) {
        if (AdConfig.adsEnabled) {
            // On failure the banner is set to GONE. On load it becomes VISIBLE and is placed into
            // ll_ads.
            this.adView = MediaUtils.createBannerAdAppContext(getContext(), adUnitId, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    attachAdView();
                }
            });
        }
    }

    /**
     * Called from onAdLoaded, so the banner is placed in ll_ads only after it loads.
     */
    public final void attachAdView() {
        MediaUtils.attachBannerAd((LinearLayout) findViewById(R.id.ll_ads), this.adView);
    }
}
