/*
 * Lists the audio entries recorded by VoiceDatabaseHelper whose files still exist, and lets the
 * user search, preview, edit, share and delete them, or assign them as ringtone, notification or
 * alarm; it also shows banner and interstitial ads. onCreate starts LoadAudioTask, which builds a
 * MatrixCursor through buildFilteredCursor off the main thread and installs an AudioListAdapter.
 * Later changes go through refreshList, which rebuilds the cursor from the current search text.
 * selectedPosition is the shared row index: row listeners and showItemMenu set it, and each menu
 * action moves the adapter cursor to it before reading the DATA path. Playback uses one lazily
 * created MediaPlayer plus the adapter's playingPath, while updateVisibleRows re-posts itself
 * every 300 ms to refresh the visible rows.
 */
package com.th.ringtone.maker.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.th.ringtone.maker.BaseListActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import unnamed.AdConfig;
import unnamed.AudioExtensions;
import unnamed.FeedbackGate;
import unnamed.FilteredCursor;
import unnamed.KeyboardUtils;
import unnamed.MailSender;
import unnamed.MediaUtils;
import unnamed.PermissionUtils;
import unnamed.RingtoneEntry;
import unnamed.SearchHistory;
import unnamed.ThemeUtils;
import unnamed.VoiceDatabaseHelper;

/**
 * Implements TextWatcher for the search field, View.OnClickListener for the back and clear-search
 * buttons, and OnCompletionListener for the single MediaPlayer.
 */
@SuppressLint("CutPasteId")
public class RingtonesActivity extends BaseListActivity implements TextWatcher, View.OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Same columns as EXTERNAL_PROJECTION except the final name, which is the internal content URI
     * wrapped in double quotes.
     */
    public static final String[] INTERNAL_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""};

    /**
     * Column names of the MatrixCursor built in buildFilteredCursor, whose rows supply values in
     * exactly this order, the last being the entry's content URI. Reads in this class go through
     * getColumnIndexOrThrow, so renaming a column here makes those lookups throw
     * IllegalArgumentException.
     */
    public static final String[] EXTERNAL_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""};

    /**
     * Static so sendMessageToHandler can reach the current instance's ProgressHandler; set in
     * onCreate and cleared in onDestroy, and while it is null, messages are dropped.
     */
    public static Handler messageHandler;
    /**
     * Values for playState; IDLE keeps its default of 0. playState is static, so it is shared by
     * every instance of this activity.
     */
    public static int PLAYING = 1;
    public static int BLINKING = 2;
    public static int IDLE;
    public static int playState;
    /**
     * Set in onDestroy and read by ProgressHandler through isDestroyedFlag, so a late message does
     * not rebuild the list of a destroyed activity.
     */
    public boolean destroyed;

    public AdView adView;
    public EditText searchInput;
    public TextView searchText;
    public TextView emptyView;
    public ImageView deleteSearchButton;
    public ImageView searchButton;
    /**
     * Row index into the adapter cursor that the item menu, dialogs and delete act on; written by
     * showItemMenu, EditButtonListener and RowClickListener from getPositionForView.
     */
    public int selectedPosition;
    /**
     * True between onResume and onPause; showDeleteConfirmation does nothing while it is false.
     */
    public boolean resumed;
    public Context context;
    public Dialog menuDialog;
    /**
     * Skips the refresh on the first onResume, because onCreate has already started LoadAudioTask.
     */
    public boolean firstResume = true;
    /**
     * Menu action: closes the menu and opens the editor on the selected row's file path.
     */
    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuDialog.dismiss();
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(selectedPosition);
            openEditor(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
        }
    };

    /**
     * Sends the selected file through a share chooser as audio/mpeg, using a URI from
     * MediaUtils.getFileUri with read and write grants; any failure is swallowed, so the user sees
     * nothing.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuDialog.dismiss();
            try {
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(selectedPosition);
                File destFile = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, MediaUtils.getFileUri(asContext(), destFile));
                share.setType("audio/mpeg");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            } catch (Exception e) {
                // ignore
            }
        }
    };

    /**
     * Closes the menu and opens the confirmation dialog, whose title depends on the file's type.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuDialog.dismiss();
            showDeleteConfirmation();
        }
    };

    /**
     * Type code 3 matches the ringtone code used by createSetFileDialog. On SecurityException the
     * menu stays open while the user is sent to grant the write-settings permission; other
     * failures close it with an error toast. An empty list leaves the menu untouched.
     */
    public View.OnClickListener setRingtoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Cursor cursor = adapter.getCursor();
            if (cursor == null || cursor.getCount() < 1) {
                return;
            }
            cursor.moveToPosition(selectedPosition);
            try {
                MediaUtils.setAsDefaultRingtone(asContext(), adapter.getCursor().getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                        , 3, adapter);
                Toast.makeText(RingtonesActivity.this, R.string.changed_ringtone_msg, Toast.LENGTH_SHORT).show();
                refreshList();
                menuDialog.dismiss();

            } catch (SecurityException ss) {
                Toast.makeText(asContext(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                PermissionUtils.requestWriteSettings(RingtonesActivity.this);
            } catch (Exception e) {
                menuDialog.dismiss();
                Toast.makeText(RingtonesActivity.this, R.string.un_success, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same flow as setRingtoneClickListener with type code 2, the notification code in
     * createSetFileDialog.
     */
    public View.OnClickListener setNotificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Cursor cursor = adapter.getCursor();
            if (cursor == null || cursor.getCount() < 1) {
                return;
            }
            cursor.moveToPosition(selectedPosition);
            try {
                MediaUtils.setAsDefaultRingtone(asContext(), adapter.getCursor().getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                        , 2, adapter);
                Toast.makeText(RingtonesActivity.this, R.string.changed_noti_toast, Toast.LENGTH_SHORT).show();
                refreshList();
                menuDialog.dismiss();
            } catch (SecurityException ss) {
                Toast.makeText(asContext(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                PermissionUtils.requestWriteSettings(RingtonesActivity.this);
            } catch (Exception e) {
                menuDialog.dismiss();
                Toast.makeText(RingtonesActivity.this, R.string.un_success, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * If the contacts permission is missing, returns with the menu still open. Otherwise it tags
     * the file as a ringtone (code 3), then opens ChooseContactActivity on the file's media URI
     * with ACTION_EDIT and request code 2.
     */
    public View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!PermissionUtils.checkContactsPermission(RingtonesActivity.this)) {
                return;
            }
            menuDialog.dismiss();
            Cursor cursor = adapter.getCursor();
            if (cursor == null || cursor.getCount() < 1) return;
            cursor.moveToPosition(selectedPosition);
            String filePath = adapter.getCursor().getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            MediaUtils.setRingtoneType(contextOf(RingtonesActivity.this), filePath, 3, adapter);
            try {
                Uri uri = MediaUtils.getMediaUriForPath(contextOf(RingtonesActivity.this), filePath);
                Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                intent.setClassName(getPackageName(), ChooseContactActivity.class.getName());
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                // ignore
            }
        }
    };
    /**
     * Code 21 selects the set-file-type dialog in showDialogForType.
     */
    public View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuDialog.dismiss();
            showDialogFor(RingtonesActivity.this, 21);
        }
    };

    /**
     * Code 22 selects the file information dialog in showDialogForType.
     */
    public View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            menuDialog.dismiss();
            showDialogFor(RingtonesActivity.this, 22);
        }
    };

    /**
     * Plays the row the menu was opened for, or stops it if it is already playing.
     */
    public View.OnClickListener listenClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            menuDialog.dismiss();
            playPositionOf(RingtonesActivity.this, getSelectedPosition());
        }
    };

    /**
     * Same flow as setRingtoneClickListener with type code 1, the alarm code in
     * createSetFileDialog.
     */
    public View.OnClickListener setAlarmClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            Cursor cursor = adapter.getCursor();
            if (cursor == null || cursor.getCount() < 1) {
                return;
            }
            cursor.moveToPosition(selectedPosition);
            try {
                MediaUtils.setAsDefaultRingtone(asContext(), adapter.getCursor().getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                        , 1, adapter);

                Toast.makeText(RingtonesActivity.this, R.string.default_alarm_success_message, Toast.LENGTH_SHORT).show();
                refreshList();
                menuDialog.dismiss();

            } catch (SecurityException ss) {
                Toast.makeText(asContext(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                PermissionUtils.requestWriteSettings(RingtonesActivity.this);
            } catch (Exception e) {
                menuDialog.dismiss();
                Toast.makeText(RingtonesActivity.this, R.string.un_success, Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Bound to the thread that constructs the activity and runs updateRunnable; playAtPosition and
     * stopPlayback remove its pending callbacks before a new loop starts.
     */
    public Handler updateHandler = new Handler();
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateVisibleRows();
        }
    };
    /**
     * Created lazily by ensurePlayer and set to null by releasePlayer, so after stopPlayback the
     * next play builds a fresh player.
     */
    public MediaPlayer mediaPlayer = null;
    public AudioListAdapter adapter = null;
    public Dialog setFileDialog = null;
    public Dialog infoDialog = null;
    /**
     * Type code chosen in the set-file dialog: 0 music, 1 alarm, 2 notification, 3 ringtone.
     */
    public int fileType = 0;
    public AlertDialog alertDialog = null;
    /**
     * Set when the editor is launched and consumed by showFeedbackPrompt on the next resume.
     */
    public boolean pendingEdit = false;
    public InterstitialAd interstitialAd;

    /**
     * Posts an empty message with the given what to the current ProgressHandler, where only what 0
     * has an effect, a list refresh. Before onCreate or after onDestroy the message is dropped.
     */
    public static void sendMessageToHandler(int what) {

        if (messageHandler != null) {
            Message msg = Message.obtain(null, what);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Picks the dialog title from the first set flag in the order ringtone, alarm, notification,
     * music, falling back to a generic audio text. Example: a row with IS_ALARM 1 and
     * IS_NOTIFICATION 1 gets the alarm text.
     */
    public final void showDeleteConfirmation() {

        if (!resumed) return;
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(selectedPosition);
        createDeleteDialog(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0 ? getResources().getText(R.string.del_ring) :
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0 ? getResources().getText(R.string.del_alarm) :
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0 ? getResources().getText(R.string.del_noti) :
                                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0 ? getResources().getText(R.string.del_music) :
                                        getResources().getText(R.string.del_audio));
    }

    /**
     * Builds an in-memory cursor of database entries whose file exists and whose title, artist or
     * album contains the filter, ignoring case and accents. Example: filter "café" becomes "cafe"
     * once NFD splits off the accent and the non-ASCII strip removes it, and uppercased it is
     * "CAFE"; a title "Café Song", normalized the same way to "CAFE SONG", contains it. A null or
     * empty filter matches every entry.
     */
    public Cursor buildFilteredCursor(String filter) {

        String fName = "";
        if (filter != null && filter.length() > 0) {
            fName = filter;

            try {
                fName = Normalizer.normalize(filter, Normalizer.Form.NFD);
                fName = fName.replaceAll("[^\\p{ASCII}]", "");
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
        MatrixCursor cursor = new MatrixCursor(EXTERNAL_PROJECTION);
        // Ties the cursor's lifecycle to the activity's.
        startManagingCursor(cursor);
        List<RingtoneEntry> voices = VoiceDatabaseHelper.getInstance(this).getCreatedVoices();
        // The loop iterates over this copy rather than the helper's own list object.
        voices = new ArrayList<RingtoneEntry>(voices);
        for (RingtoneEntry entry : voices) {
            // Null entries and entries whose file is gone are left out of the list but stay in the
            // database.
            if (entry == null) continue;
            final File f = new File(entry.getPath());
            if (!f.exists()) {
                continue;
            }
            // Upper-casing happens here before accent stripping, while the filter is upper-cased
            // after it; both end as accent-free upper case, so the comparison still matches.
            String title = entry.getTitle().toUpperCase();
            String artist = entry.getArtist().toUpperCase();
            String album = entry.getAlbum().toUpperCase();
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
            // The _ID value is the entry's index in a fresh getCreatedVoices list, found by
            // indexOf for each row added.
            if (title.contains(fName.toUpperCase()) || artist.contains(fName.toUpperCase()) || album.contains(fName.toUpperCase()) || fName.isEmpty())
                cursor.addRow(new Object[]{
                        VoiceDatabaseHelper.getInstance(this).getCreatedVoices().indexOf(entry), entry.getPath(), entry.getTitle(), entry.getArtist()
                        , entry.getAlbum(), entry.getIsRingtone(), entry.getIsAlarm(), entry.getIsNotification(), entry.getIsMusic(), entry.getContentUri()});
        }
        return cursor;
    }

    /**
     * Handles 21 by opening the set-file-type dialog and 22 by opening the info dialog, dismissing
     * any earlier dialog of the same kind first; other codes do nothing.
     */
    public final void showDialogForType(int type) {
        switch (type) {
            case 21:
                if (setFileDialog != null) {
                    setFileDialog.dismiss();
                }

                Cursor cursor = adapter.getCursor();
                if (cursor == null || cursor.getCount() < 1) {
                    return;
                }

                cursor.moveToPosition(selectedPosition);

                String titleFile = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                // Same precedence as the icon and the delete title: ringtone 3, then alarm 1, then
                // notification 2, otherwise music 0. Example: IS_RINGTONE 0 and IS_NOTIFICATION 1
                // give 2, which preselects the notification button.
                int type_set_file = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0 ? 3 :
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0 ? 1 :
                                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0 ? 2 :
                                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0 ? 0 :
                                                0;
                setFileDialog = createSetFileDialog(titleFile, type_set_file);
                break;

            case 22:
                if (infoDialog != null) {
                    infoDialog.dismiss();
                }
                Cursor cursor1 = adapter.getCursor();
                cursor1.moveToPosition(selectedPosition);

                String titleInfo = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String pathInfo = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                // Takes the text after the last dot: "/sdcard/a/tone.mp3" gives "mp3", shown as
                // "MP3". With no dot, lastIndexOf returns -1 and the whole path is taken.
                String extension = pathInfo.substring(pathInfo.lastIndexOf(".") + 1, pathInfo.length());
                String sizeText = "0.00MB";
                File file = new File(pathInfo);
                if (file.exists()) {
                    // Bytes over 1048576 (1024 × 1024), with two decimals: a 3,145,728-byte file
                    // shows "3.00 M". A missing file keeps "0.00MB".
                    double len = (double) file.length();
                    double len_file = len / 1048576.0;
                    sizeText = String.format(Locale.getDefault(), "%.2f M", len_file);
                }
                infoDialog = createInfoDialog(titleInfo, extension, sizeText, pathInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows a dialog whose radio buttons preselect the given type code; OK applies
     * fileType to the selected row through MediaUtils.setRingtoneType, and Cancel only closes it.
     */
    public final Dialog createSetFileDialog(String nameFile, int type) {
        final Dialog dialog = new Dialog(asContext(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_advanced_item);
        TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_dialog_title.setText(nameFile);
        RadioGroup radGroup = (RadioGroup) dialog.findViewById(R.id.rad_group_set_file);
        if (type == 1) {
            radGroup.check(R.id.rad_button_alarm);
        } else if (type == 2) {
            radGroup.check(R.id.rad_button_notification);
        } else if (type == 3) {
            radGroup.check(R.id.rad_button_ringtone);
        } else {
            radGroup.check(R.id.rad_button_music);
        }
        // The listener is attached after the initial check, so preselecting a button does not
        // write fileType. Only a change by the user does; OK without a change keeps this type.
        fileType = type;
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rad_button_music) {
                    fileType = 0;
                } else if (checkedId == R.id.rad_button_alarm) {
                    fileType = 1;
                } else if (checkedId == R.id.rad_button_notification) {
                    fileType = 2;
                } else if (checkedId == R.id.rad_button_ringtone) {
                    fileType = 3;
                }
            }
        });

        // Re-reads the selected row at click time, so it acts on whatever selectedPosition holds
        // then. A SecurityException leaves the dialog open while the write-settings request is
        // shown; other failures close it with an error toast.
        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = adapter.getCursor();
                if (cursor == null || cursor.getCount() < 1) return;
                cursor.moveToPosition(selectedPosition);
                try {
                    MediaUtils.setRingtoneType(asContext(), adapter.getCursor().getString(
                                    cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                            , fileType, adapter);
                    refreshList();
                    dialog.dismiss();
                } catch (SecurityException ss) {
                    Toast.makeText(asContext(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                    PermissionUtils.requestWriteSettings(RingtonesActivity.this);
                } catch (Exception e) {
                    Toast.makeText(RingtonesActivity.this, R.string.un_success, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows the delete confirmation. OK deletes the selected file and closes both this dialog and
     * the item menu, so menuDialog must exist before this dialog is used.
     */
    public final Dialog createDeleteDialog(CharSequence title) {
        final Dialog dialog = new Dialog(asContext(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_item);
        TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_dialog_title.setText(title);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.btn_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentFile();
                dialog.dismiss();
                menuDialog.dismiss();
            }
        });
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Shows read-only file details, each prefixed with its label string, with the type
     * upper-cased.
     */
    public final Dialog createInfoDialog(String titleFile, String type, String aboutSize, String pathFile) {
        final Dialog dialog = new Dialog(asContext(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_information_item);
        TextView tv_name = (TextView) dialog.findViewById(R.id.name_file);
        TextView tv_type = (TextView) dialog.findViewById(R.id.type_file);
        TextView tv_size = (TextView) dialog.findViewById(R.id.size_file);
        TextView tv_path = (TextView) dialog.findViewById(R.id.path_file);
        tv_name.setText(getResources().getString(R.string.tv_title) + titleFile);
        tv_type.setText(getResources().getString(R.string.tv_format) + type.toUpperCase());
        tv_size.setText(getResources().getString(R.string.tv_size) + aboutSize);
        tv_path.setText(getResources().getString(R.string.tv_path) + pathFile);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.btn_close);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses any open item menu, then builds a new one for the row that contains v. Returns
     * null without showing it when the list is empty or the position is negative or past the
     * count, yet selectedPosition is overwritten even then.
     */
    public final Dialog showItemMenu(View v) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        menuDialog = new Dialog(asContext(), R.style.Theme_Dialog);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.setContentView(R.layout.dialog_menu_audio);
        Cursor cursor = adapter.getCursor();
        selectedPosition = getListView().getPositionForView(v);
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }

        if (selectedPosition < 0 || cursor.getCount() < selectedPosition) {
            return null;
        }

        cursor.moveToPosition(getSelectedPosition());

        TextView titleView = (TextView) menuDialog.findViewById(R.id.dialog_title);

        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        titleView.setText(title);

        LinearLayout editView = (LinearLayout) menuDialog.findViewById(R.id.dialog_edit);
        LinearLayout shareView = (LinearLayout) menuDialog.findViewById(R.id.dialog_share);
        LinearLayout delView = (LinearLayout) menuDialog.findViewById(R.id.dialog_delete);
        LinearLayout setRingtoneView = (LinearLayout) menuDialog.findViewById(R.id.dialog_set_ringtone);
        LinearLayout contactsView = (LinearLayout) menuDialog.findViewById(R.id.dialog_contact);
        LinearLayout notificationsView = (LinearLayout) menuDialog.findViewById(R.id.dialog_set_notification);
        RelativeLayout setFileView = (RelativeLayout) menuDialog.findViewById(R.id.dialog_settings);
        LinearLayout listenView = (LinearLayout) menuDialog.findViewById(R.id.dialog_listen);
        TextView tvNameAudio = (TextView) menuDialog.findViewById(R.id.dialog_name);
        try {
            // If reading the name fails, the file-name view keeps its inflated text and the rest
            // of the menu still shows.
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            tvNameAudio.setText(file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout alarmView = (LinearLayout) menuDialog.findViewById(R.id.dialog_alarm);
        TextView tv_info = (TextView) menuDialog.findViewById(R.id.dialog_info);
        String underlinedText = "<u>" + getResources().getString(R.string.detail) + "</u>";
        tv_info.setText(Html.fromHtml(underlinedText));

        ((TextView) menuDialog.findViewById(R.id.tv_type)).setText("(" + getString(R.string.type_music) + ", " + getString(R.string.type_ringtone)
                + ", " + getString(R.string.type_notification) + ", " + getString(R.string.type_alarm) + ")");

        editView.setOnClickListener(editClickListener);
        shareView.setOnClickListener(shareClickListener);
        delView.setOnClickListener(deleteClickListener);
        setRingtoneView.setOnClickListener(setRingtoneClickListener);
        contactsView.setOnClickListener(contactClickListener);
        notificationsView.setOnClickListener(setNotificationClickListener);
        setFileView.setOnClickListener(settingsClickListener);
        // On API level 29 and above, the set-file-type entry is hidden.
        if (Build.VERSION.SDK_INT >= 29) {
            setFileView.setVisibility(View.GONE);
        }
        tv_info.setOnClickListener(infoClickListener);
        listenView.setOnClickListener(listenClickListener);
        alarmView.setOnClickListener(setAlarmClickListener);

        // Extra actions depend on the file's current type
        if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
            // Forced visible only for these types; for other files these entries keep the
            // visibility set in the layout.
            setRingtoneView.setVisibility(View.VISIBLE);
            contactsView.setVisibility(View.VISIBLE);
        } else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0)
            notificationsView.setVisibility(View.VISIBLE);

        menuDialog.show();
        return menuDialog;

    }

    /**
     * Creates the banner only when AdConfig.adsEnabled. A failed load hides the banner, and a
     * successful one shows it and attaches it to the ads container through showAdView.
     */
    public final void loadBannerAd(String unitId) {
        if (AdConfig.adsEnabled) {
            adView = MediaUtils.createBannerAdAppContext(asContext(), unitId, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (getAdView(RingtonesActivity.this) != null) {
                        getAdView(RingtonesActivity.this).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (getAdView(RingtonesActivity.this) != null) {
                        getAdView(RingtonesActivity.this).setVisibility(View.VISIBLE);
                    }
                    showAdOf(RingtonesActivity.this);
                }
            });
        }
    }

    /**
     * The activity itself as a Context, for use inside anonymous listeners.
     */
    public Context asContext() {
        return RingtonesActivity.this;
    }

    public final void loadBanner() {
        loadBannerAd(getString(R.string.banner_bottom_allscreen_0));
    }

    /**
     * Creates the player on first use and registers this activity for completion, which resets row
     * state in onCompletion.
     */
    public final void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * Only mounted external storage starts LoadAudioTask; shared, read-only or any other state
     * shows an error whose OK button finishes the activity.
     */
    public final void loadAudioList() {
        ensurePlayer();
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_SHARED)) {
            showError(getResources().getText(R.string.sdcard_error));
        } else if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            showError(getResources().getText(R.string.sdcard_error));
        } else if (status.equals(Environment.MEDIA_MOUNTED)) {
            new LoadAudioTask().execute();
        } else {
            showError(getResources().getText(R.string.sdcard_error));
        }
    }

    /**
     * Toggles playback for the row at position: if its path is already playing it stops; otherwise
     * that path becomes the playing one, playback starts and the update loop restarts. Pending
     * updates are removed first so the loop is not doubled.
     */
    public final void playAtPosition(int position) {
        ensurePlayer();
        updateHandler.removeCallbacks(updateRunnable);

        try {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            if (adapter.getPlayingPath().equals(dataPath)) {
                stopPlayback();
                return;
            }
            // Set before startPlayback so the failure branch below can report the path that
            // failed.
            adapter.setPlayingPath(dataPath);
            startPlayback(dataPath);
            updateVisibleRows();
            getListView().invalidateViews();
        } catch (Exception e) {
            // Example: if "x.m4a" fails to prepare, playingPath already holds it, so the
            // m4a-specific message appears; the path is then cleared so no row shows as playing.
            String failedPath = adapter.getPlayingPath();
            adapter.setPlayingPath("");
            if (failedPath.toLowerCase().endsWith(".m4a")) {
                Toast.makeText(this, getString(R.string.play_error_m4a), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Deletes the selected row's file. When MediaUtils.deleteAudioByPath returns false, deletes
     * the file directly, removes its MediaStore row by DATA path, stops playback and rebuilds the
     * list; a true result skips all of that. A failed file.delete shows the error dialog, which
     * finishes the activity on OK, though the MediaStore row is still removed.
     */
    public final void deleteCurrentFile() {


        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(selectedPosition);


        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

        boolean recycled = MediaUtils.deleteAudioByPath(this, path);
        if (!recycled) {
            Uri uri = MediaUtils.getAudioContentUri();
            String[] selectionArgs = new String[]{path};
            File file = new File(path);

            if (!file.delete()) {
                showError(getResources().getText(R.string.del_failed));
            }
            // in any case remove it from media DB
            try {
                getContentResolver().delete(uri, MediaStore.Audio.Media.DATA + "=?", selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the first row was deleted, the cursor moves on to the next one before the list
            // is replaced.
            if (cursor.isFirst()) {
                cursor.moveToNext();
            }
            stopPlayback();
            refreshList();

        }
    }

    // Puts the loaded banner into the ads container
    public final void showAdView() {
        MediaUtils.attachBannerAd((LinearLayout) findViewById(R.id.ll_ads), adView);
    }

    /**
     * Replaces the adapter cursor with one rebuilt from the current search text and wrapped in
     * FilteredCursor. An IllegalArgumentException switches a list option off through FeedbackGate
     * and retries once; any other exception is rethrown. Either way the finally block shows the
     * empty view when the adapter has no rows and hides it otherwise, and nothing happens before
     * LoadAudioTask has installed the adapter.
     */
    public final void refreshList() {
        if (adapter != null) {
            try {
                adapter.changeCursor(new FilteredCursor(buildFilteredCursor(searchInput.getText().toString()), true));
            } catch (Exception e) {
                if (e instanceof IllegalArgumentException) {
                    if (context != null) {
                        FeedbackGate.setListOption(context, false);
                        if (adapter != null) {
                            adapter.changeCursor(new FilteredCursor(buildFilteredCursor(searchInput.getText().toString()), true));
                        }
                    }
                } else {
                    // The try only throws unchecked exceptions, so Java allows rethrowing the
                    // caught Exception without declaring it.
                    throw e;
                }
            } finally {
                if (adapter != null && adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Stops the player if it is playing, then releases and drops it; an IllegalStateException is
     * logged, and playState returns to IDLE whether or not the release succeeded.
     */
    public final void releasePlayer() {

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (java.lang.IllegalStateException se) {
            se.printStackTrace();
        } finally {
            playState = IDLE;
        }
    }

    /**
     * Position is in milliseconds. Ignored when no player exists, and an IllegalStateException is
     * only logged.
     */
    public void seekPlayer(int progress) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(progress);
            } catch (java.lang.IllegalStateException se) {
                se.printStackTrace();
            }
        }
    }

    /**
     * Called from bindView for the playing row; needs a non-null mediaPlayer and does nothing
     * unless it is playing. The bar's range is the clip length, so its progress maps directly to
     * seekTo positions at both touch start and touch end.
     */
    public void bindSeekBar(IndicatorSeekBar seekBar) {
        if (mediaPlayer.isPlaying()) {
            // The duration is in milliseconds
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    seekPlayer(seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                    seekPlayer(seekBar.getProgress());
                }
            });
            updateSeekBar(seekBar);
        }
    }

    /**
     * Shows a non-cancelable error dialog whose only button finishes the activity, so an error
     * reported here ends this screen.
     */
    public final void showError(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Runs on the looper of the thread that constructs it, which is onCreate's thread. Code 0
     * refreshes the list unless the activity is destroyed; other codes are ignored.
     */
    public class ProgressHandler extends Handler {
        // Constructor
        public ProgressHandler() {

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (!isDestroyedFlag(RingtonesActivity.this)) {
                        refreshList();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true when a loaded interstitial was shown, in which case the activity finishes from
     * the ad's dismissal callback set in loadInterstitialAd. False leaves finishing to the caller.
     */
    public final boolean showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs on every edit, so each keystroke saves the text to SearchHistory and rebuilds the list.
     */
    @Override
    public void afterTextChanged(Editable s) {

        SearchHistory.save(context, searchInput.getText().toString());
        refreshList();
    }

    /**
     * After a return from the editor, sends the feedback mail through MailSender unless
     * FeedbackGate reports feedback as given. pendingEdit is cleared either way, so this happens
     * at most once per editor launch.
     */
    public final void showFeedbackPrompt() {

        if (pendingEdit && !FeedbackGate.isFeedbackGiven(this)) {
            // Ask for feedback after returning from the editor
            MailSender.sendFeedback(this, 1, "feedback@app.example", getResources().getString(R.string.app_name_ver28) + " ringtonemaker164");
        }

        pendingEdit = false;
    }

    /**
     * Launches RingtoneEditActivity explicitly, with the file path parsed as a URI and request
     * code 1; pendingEdit is set only if the launch did not throw.
     */
    public void openEditor(String filename) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filename));
            intent.setClassName(this, RingtoneEditActivity.class.getName());
            startActivityForResult(intent, 1);
            pendingEdit = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the file through a descriptor instead of a path, prepares it synchronously on the
     * calling thread and starts it. Throws IOException for an unreadable file; with a null player
     * it does nothing.
     */
    public void startPlayback(String dataPath) throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(dataPath);
            FileDescriptor fd = fis.getFD();
            mediaPlayer.setDataSource(fd);
            // The player keeps its own copy of the descriptor once setDataSource returns.
            fis.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playState = PLAYING;
        }
    }

    /**
     * Stops the update loop before releasing the player, then clears playingPath and redraws the
     * rows so no item stays in its playing layout. Works before the adapter exists.
     */
    public final void stopPlayback() {
        updateHandler.removeCallbacks(updateRunnable);
        releasePlayer();
        if (adapter != null) {
            adapter.setPlayingPath("");
            getListView().invalidateViews(); // update items
        }

    }

    /**
     * Max and progress are both in milliseconds; a stopped or missing player leaves the bar
     * untouched.
     */
    public final void updateSeekBar(IndicatorSeekBar seekBar) {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            seekBar.invalidate();
        }
    }

    /**
     * Walks the attached child views from the first to the last visible position, updating the
     * seek bar, elapsed time and total time; on the selected row it makes the icon visible, or in
     * BLINKING state flips its visibility on each tick. It then posts itself again in 300 ms, so
     * the loop runs until removeCallbacks is called. Example: rows 10 to 14 visible give count 5
     * and children 0 to 4.
     */
    public final void updateVisibleRows() {

        int first = getListView().getFirstVisiblePosition();
        int count = getListView().getLastVisiblePosition() - first + 1;
        for (int ix = 0; ix < count; ix++) {
            View child = getListView().getChildAt(ix);
            if (child != null) {
                IndicatorSeekBar seekBar = (IndicatorSeekBar) child.findViewById(R.id.seekbar_preview);
                if (seekBar != null) {
                    updateSeekBar(seekBar);
                }
                TextView currentTime = (TextView) child.findViewById(R.id.timer_current_preview);
                if (currentTime != null) {
                    updateCurrentTime(currentTime);
                }
                TextView timeSize = (TextView) child.findViewById(R.id.time_size_preview);
                if (timeSize != null) {
                    updateDuration(timeSize);

                }
                ImageView icon = (ImageView) child.findViewById(R.id.row_icon);
                // getChildAt indices are relative to the first visible row, so the adapter
                // position is computed back from the view before comparing it with the selection.
                int rowPosition = getListView().getPositionForView(child);
                if (icon != null && rowPosition == getSelectedPosition()) {
                    if (playState == BLINKING) {
                        if (icon.isShown()) {
                            icon.setVisibility(View.GONE);
                        } else {
                            icon.setVisibility(View.VISIBLE);
                        }

                    } else {
                        icon.setVisibility(View.VISIBLE);
                    }
                    icon.invalidate();
                }

            }
        }
        updateHandler.postDelayed(updateRunnable, 300);
    }

    /**
     * Updates only while playing; minutes wrap at 60, which is why the hour form is used from 3600
     * s upward.
     */
    public final void updateCurrentTime(TextView currentTime) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Whole seconds. For example, 3725 s gives "01:02:05" and
            // 125 s gives "02:05".
            int seconds = mediaPlayer.getCurrentPosition() / 1000;
            String timeText = "";

            if (seconds >= 3600) {
                timeText = String.format(
                        Locale.US,
                        "%02d:%02d:%02d",
                        seconds / 3600,
                        seconds / 60 % 60,
                        seconds % 60);
            } else {
                timeText = String.format(
                        Locale.US,
                        "%02d:%02d",
                        seconds / 60 % 60,
                        seconds % 60);
            }
            currentTime.setText(timeText);
            currentTime.invalidate();
        }
    }

    /**
     * Shows the total clip length in the same form as updateCurrentTime: 245000 ms gives 245 s and
     * "04:05", and 3725000 ms gives "01:02:05". A negative length falls back to
     * MediaUtils.formatFileDuration on the playing file.
     */
    public void updateDuration(TextView tv) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int clipDuration = mediaPlayer.getDuration() / 1000;
            String timeDurationDisplay = "";
            if (clipDuration >= 3600) {
                timeDurationDisplay = String.format(Locale.US,
                        "%02d:%02d:%02d",
                        clipDuration / 3600,
                        clipDuration / 60 % 60,
                        clipDuration % 60);
            } else {
                if (clipDuration < 0) {
                    timeDurationDisplay = MediaUtils.formatFileDuration(new File(adapter.getPlayingPath()));
                } else {
                    timeDurationDisplay = String.format(
                            Locale.US,
                            "%02d:%02d",
                            clipDuration / 60 % 60,
                            clipDuration % 60);
                }
            }

            tv.setText(timeDurationDisplay);
            tv.invalidate();
        }
    }

    /**
     * Only request code 1000 with RESULT_OK is handled here: playback stops and the list is
     * rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                stopPlayback();
                refreshList();

            }
        }
    }

    /**
     * Shows the interstitial if one is loaded and leaves finishing to its dismissal callback;
     * otherwise finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (!showInterstitial()) {
            finish();
        }
    }

    /**
     * Clearing goes through searchText, the same view as searchInput, so the text watcher rebuilds
     * the list and swaps the icons back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_search:
                searchText.setText("");
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Called by the player at the end of a clip; clears the playing row and redraws, so the row
     * returns to its detail layout. The player itself is kept for the next play.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adapter != null) {
            adapter.setPlayingPath("");
        }
        playState = IDLE;
        getListView().invalidateViews();
    }

    /**
     * The ProgressHandler is created before anything can message it, and loadAudioList runs before
     * the text watcher is attached. Ads load only on tablet-width screens with ads enabled, and
     * any failures there are swallowed.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ringtones);
        context = this;
        firstResume = true;
        destroyed = false;
        messageHandler = new ProgressHandler();
        deleteSearchButton = (ImageView) findViewById(R.id.btn_delete_search);
        deleteSearchButton.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.btn_search);
        searchInput = (EditText) findViewById(R.id.search_filter_main_ui);
        if (searchInput != null) {
            searchInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        emptyView = (TextView) findViewById(R.id.text_no_audio);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvSaveLocation = (TextView) findViewById(R.id.tv_location);
        String underlinedText = "<u>" + FeedbackGate.getSaveLocation(this) + "</u>";
        tvSaveLocation.setText(Html.fromHtml(underlinedText));
        loadAudioList();
        // Looks up the same id as searchInput, so both fields refer to one view.
        searchText = (TextView) findViewById(R.id.search_filter_main_ui);
        if (searchText != null) {
            searchText.addTextChangedListener(this);
        }
        searchInput.clearFocus();
        KeyboardUtils.hideKeyboard(context, searchInput.getWindowToken());
        if (MediaUtils.isTabletWidth(this)) {
            if (AdConfig.adsEnabled) {
                try {
                    // Interstitial shown when leaving the list, plus the bottom banner
                    loadInterstitialAd();
                    loadBanner();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Marks the activity destroyed first, so a queued ProgressHandler message skips its refresh,
     * then destroys the banner and dismisses open dialogs.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (adView != null) {
            adView.destroy();
        }

        if (setFileDialog != null) {
            setFileDialog.dismiss();
            setFileDialog = null;
        }

        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (menuDialog != null) {
            menuDialog.dismiss();
        }

        // The static handler no longer keeps this destroyed list reachable.
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * Stopping playback here keeps a preview from sounding after the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        resumed = false;

        if (adView != null) {
            adView.pause();
        }
        stopPlayback();
        super.onPause();
    }

    /**
     * Redraws the rows, runs the feedback check, and from the second resume on rebuilds the list
     * from the current search text.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (adView != null) {
            adView.resume();

        }


        showFeedbackPrompt();

        getListView().invalidateViews();
        if (firstResume) {
            firstResume = false;
        } else {
            refreshList();
        }
    }


    /**
     * Shows the clear button and hides the search icon while the text is non-empty, and does the
     * reverse when it is empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && !s.toString().isEmpty()) {
            deleteSearchButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        } else {
            deleteSearchButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Requests an interstitial; the load result stores the ad, or null, in interstitialAd, which
     * showInterstitial checks, and dismissing the shown ad finishes the activity.
     */
    public final void loadInterstitialAd() {
        MediaUtils.loadInterstitialAd(this, getString(R.string.full_open_back_list), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                setInterstitialOf(RingtonesActivity.this, null);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                setInterstitialOf(RingtonesActivity.this, interstitialAd);
            }
        }, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                RingtonesActivity.this.finish();
            }
        });
    }

    /**
     * Static accessors used by the inner listeners and callbacks; each reads, writes or forwards
     * to one member of the given instance.
     */
    public static Context contextOf(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.context;
    }

    public static void showDialogFor(RingtonesActivity ringtonesActivity, int type) {
        ringtonesActivity.showDialogForType(type);
    }

    public static void deleteFile(RingtonesActivity ringtonesActivity) {
        ringtonesActivity.deleteCurrentFile();
    }

    public static void playPositionOf(RingtonesActivity ringtonesActivity, int selectedPosition) {
        ringtonesActivity.playAtPosition(selectedPosition);
    }

    public static Dialog showItemMenuOf(RingtonesActivity ringtonesActivity, View v) {
        return ringtonesActivity.showItemMenu(v);
    }

    public static int getFileType(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.fileType;
    }

    /**
     * Returns the value written, as the other set helpers here do.
     */
    public static int setFileType(RingtonesActivity ringtonesActivity, int fileType) {
        ringtonesActivity.fileType = fileType;
        return fileType;
    }

    public static TextView getEmptyView(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.emptyView;
    }

    public static void refreshRowsOf(RingtonesActivity ringtonesActivity) {
        ringtonesActivity.updateVisibleRows();
    }

    /**
     * Read by ProgressHandler before it refreshes the list.
     */
    public static boolean isDestroyedFlag(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.destroyed;
    }

    public static AdView getAdView(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.adView;
    }

    public static void showAdOf(RingtonesActivity ringtonesActivity) {
        ringtonesActivity.showAdView();
    }

    public static InterstitialAd setInterstitialOf(RingtonesActivity ringtonesActivity, InterstitialAd interstitialAd) {
        ringtonesActivity.interstitialAd = interstitialAd;
        return interstitialAd;
    }

    public static AudioListAdapter getAdapter(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.adapter;
    }

    public static AudioListAdapter setAdapterOf(RingtonesActivity ringtonesActivity, AudioListAdapter audioListAdapter) {
        ringtonesActivity.adapter = audioListAdapter;
        return audioListAdapter;
    }

    public static int getSelectedPositionOf(RingtonesActivity ringtonesActivity) {
        return ringtonesActivity.selectedPosition;
    }

    public static int setSelectedPositionOf(RingtonesActivity ringtonesActivity, int position) {
        ringtonesActivity.selectedPosition = position;
        return position;
    }

    public static void showDeleteConfirmOf(RingtonesActivity ringtonesActivity) {
        ringtonesActivity.showDeleteConfirmation();
    }

    public static void refreshListOf(RingtonesActivity ringtonesActivity) {
        ringtonesActivity.refreshList();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Cursor adapter over the MatrixCursor rows that also tracks playingPath, the DATA path of the
     * clip playing now or "" when none; the row whose path equals it uses the playing layout.
     */
    public class AudioListAdapter extends CursorAdapter {
        public Context adapterContext;
        public LayoutInflater inflater;
        public String playingPath;

        public AudioListAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
            adapterContext = context;
            playingPath = "";
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            ImageView icon = (ImageView) view.findViewById(R.id.row_icon);
            TextView name = (TextView) view.findViewById(R.id.row_name);

            TextView tvTitleAudio = (TextView) view.findViewById(R.id.row_title);
            LinearLayout controlView = (LinearLayout) view.findViewById(R.id.ln_control);
            LinearLayout detailView = (LinearLayout) view.findViewById(R.id.ln_detail);
            TextView currentTime = (TextView) view.findViewById(R.id.timer_current_preview);
            TextView endTime = (TextView) view.findViewById(R.id.time_size_preview);
            ImageView menuButton = (ImageView) view.findViewById(R.id.row_options_button);
            ImageView editButton = (ImageView) view.findViewById(R.id.row_edit_button);
            IndicatorSeekBar seekBar = (IndicatorSeekBar) view.findViewById(R.id.seekbar_preview);
            TextView tvArtist = (TextView) view.findViewById(R.id.row_artist);
            TextView tvAlbum = (TextView) view.findViewById(R.id.row_album);
            View viewItem = view.findViewById(R.id.view_item);
            TextView tvDuration = (TextView) view.findViewById(R.id.tv_duration);
            // The listeners find the row position from the view at click time, so recycled views
            // still act on the row they currently show.
            menuButton.setOnClickListener(new MenuClickListener());
            editButton.setOnClickListener(new EditButtonListener());
            viewItem.setOnClickListener(new RowClickListener(view));
            tvDuration.setText(MediaUtils.formatPathDuration(dataPath));
            File file = new File(dataPath);
            name.setText(file.getName());
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            tvTitleAudio.setText(title);
            // Missing artist or album columns leave those texts unchanged.
            if (FeedbackGate.showArtistAlbum(adapterContext)) {
                try {
                    tvArtist.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                    tvAlbum.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                } catch (IllegalArgumentException e) {
                }
            }
            if (playingPath != null && playingPath.equals(dataPath)) {
                icon.setImageResource(R.drawable.ic_pause_result);
                name.setTextColor(ThemeUtils.playingTextColor(adapterContext));
                controlView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
                updateDuration(endTime);
                bindSeekBar(seekBar);
            } else {
                setTypeIcon(icon, cursor);
                name.setTextColor(ThemeUtils.normalTextColor(adapterContext));
                controlView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Chooses the icon by the first set flag in the order ringtone, alarm, notification,
         * music, using the music icon also when no flag is set. Files that fail
         * AudioExtensions.isSupportedFormat get a grey background on the icon's parent.
         */
        public final void setTypeIcon(ImageView icon, Cursor cursor) {
            if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
                icon.setImageResource(R.drawable.ic_ringtone);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
                icon.setImageResource(R.drawable.ic_alarm);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
                icon.setImageResource(R.drawable.ic_notification);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
                icon.setImageResource(R.drawable.ic_music);
            } else {
                icon.setImageResource(R.drawable.ic_music);
            }

            // Grey background when the file fails the format check
            if (!AudioExtensions.isSupportedFormat(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)))) {
                View v = (View) icon.getParent();
                v.setBackgroundColor(Color.parseColor("#c1bfbd"));
            }
        }

        public String getPlayingPath() {
            return playingPath;
        }

        public void setPlayingPath(String playingPath) {
            this.playingPath = playingPath;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_audio, parent, false);
            return view;
        }
    }

    /**
     * Plays or stops the clicked list item by its adapter position.
     */
    public class ItemSelectListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            playPositionOf(RingtonesActivity.this, position);
        }

    }

    /**
     * Opens the editor for the row that contains the clicked button, after the same bounds checks
     * as showItemMenu.
     */
    public class EditButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Cursor cursor = adapter.getCursor();
            selectedPosition = getListView().getPositionForView(v);
            if (cursor == null || cursor.getCount() < 1) {
                return;
            }
            if (selectedPosition < 0 || cursor.getCount() < selectedPosition) {
                return;
            }
            cursor.moveToPosition(selectedPosition);
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            openEditor(path);
        }
    }

    /**
     * Holds the whole row view, so the position comes from the row rather than from the clicked
     * child; the click then toggles playback of that row.
     */
    public class RowClickListener implements View.OnClickListener {

        public View anchorView;

        public RowClickListener(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        public void onClick(View v) {


            Cursor cursor = adapter.getCursor();
            selectedPosition = getListView().getPositionForView(anchorView);
            if (cursor == null || cursor.getCount() < 1) {
                return;
            }
            playPositionOf(RingtonesActivity.this, getSelectedPosition());
        }
    }

    /**
     * Opens the item menu for the row that contains the options button.
     */
    public class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            showItemMenuOf(RingtonesActivity.this, v);
        }
    }

    /**
     * Builds the initial, unfiltered cursor in the background and installs the adapter on the main
     * thread.
     */
    public class LoadAudioTask extends AsyncTask<Void, Void, Cursor> {
        public LoadAudioTask() {
        }


        @Override
        public Cursor doInBackground(Void... voids) {
            try {
                // The empty filter lists every entry whose file exists.
                return new FilteredCursor(buildFilteredCursor(""), true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);

            // A failed build leaves the list without an adapter and the empty view unchanged.
            if (cursor == null) {
                return;
            }
            // Security and argument errors while installing the adapter are swallowed.
            try {
                setAdapterOf(RingtonesActivity.this, new AudioListAdapter(RingtonesActivity.this, cursor, 0));
                setListAdapter(getAdapter(RingtonesActivity.this));
                getListView().setItemsCanFocus(true);
                getListView().setOnItemClickListener(new ItemSelectListener());
            } catch (SecurityException ex) {
                // ignore

            } catch (IllegalArgumentException iae) {
                // ignore
            }
            // Shows the empty view when no entries were found.
            if (getAdapter(RingtonesActivity.this).getCount() <= 0) {
                getEmptyView(RingtonesActivity.this).setVisibility(View.VISIBLE);
            }

        }
    }
}
