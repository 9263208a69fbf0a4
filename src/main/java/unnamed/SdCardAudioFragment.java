/*
 * Lists audio files from the MediaStore whose paths lie under the external storage root. A search
 * box narrows the list by display name, title, artist or album. Tapping a row previews the file,
 * and a 300 ms loop redraws the visible seek bars, timers and play icon. A per-row menu opens the
 * editor, shares, deletes, sets the file as ringtone, notification, alarm or contact tone, picks
 * its type, or shows details. buildQuery builds the selection, queryAudio runs it, and the result
 * is wrapped in a FilteredCursor and handed to the adapter. The menu actions read the row that
 * showMenu stored in clickedPosition, and refreshList does nothing until ScanTask has created the
 * adapter.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SdCardAudioFragment extends AudioItemFragment implements TextWatcher, View.OnClickListener {
    /**
     * Columns read when FeedbackGate is enabled; ARTIST and ALBUM are only here.
     */
    public static final String[] PROJECTION_FULL = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.MediaColumns.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.MediaColumns.DISPLAY_NAME
    };
    /**
     * Fallback projection without ARTIST and ALBUM, used once refreshList has disabled
     * FeedbackGate after an IllegalArgumentException.
     */
    public static final String[] PROJECTION_BASIC = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.MediaColumns.TITLE,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.MediaColumns.DISPLAY_NAME
    };
    public View rootView;
    public ListView listView;
    public String storagePath;
    /**
     * True until the first onResume after the view is built, which then skips refreshList.
     */
    public boolean skipResume = true;
    /**
     * Adapter row index of the last row whose menu, item or edit button was used; every menu
     * action moves the adapter cursor to it before reading columns.
     */
    public int clickedPosition;
    /**
     * Rebuilt by each showMenu call; the menu actions dismiss it through getMenuDialog.
     */
    public Dialog menuDialog;
    public AlertDialog alertDialog;
    public Dialog ringtoneDialog;
    public Dialog infoDialog;
    public RingtoneCursorAdapter adapter = null;
    public TextView emptyHintView;
    public TextView noRecordsView;
    /**
     * Type code sent to MediaUtils.setRingtoneType from the set-as dialog: 0 music, 1 alarm, 2
     * notification, 3 ringtone, matching the radio buttons in createSetAsDialog.
     */
    public int setTarget = 0;
    public EditText searchField;
    public ImageView clearSearchButton;
    public ImageView searchIcon;
    public TextView scanLink;

    public View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMenuDialog().dismiss();
            // Closes the menu and opens the editor.
            openEditor();
        }
    };

    /**
     * Shares the selected row's file through the chooser, with a URI from MediaUtils.getFileUri
     * and the grant flags so the receiving app can open it. The MIME type is always audio/mpeg.
     * Any exception, including one from a null cursor, ends in the un_success toast.
     */
    public View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMenuDialog().dismiss();
            try {
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(getSelectedPosition());

                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                File file = new File(path);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getFileUri(getShareActivity(), file));
                sharingIntent.setType("audio/mpeg");

                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getShareActivity(), R.string.un_success, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts the delete chain: confirmDeleteAction, then confirmDelete picks a title,
     * createDeleteDialog asks, and its OK button calls deleteSelected.
     */
    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMenuDialog().dismiss();
            confirmDeleteAction();
        }
    };

    /**
     * Sets the selected file as the default ringtone with type code 3, then requeries so the row's
     * flags change. On a SecurityException the menu stays open and the write-settings screen is
     * requested. Any other failure closes the menu and shows un_success. With a null or empty
     * cursor the tap does nothing.
     */
    public View.OnClickListener setRingtoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToPosition(getSelectedPosition());
                try {
                    MediaUtils.setAsDefaultRingtone(getRingtoneActivity(), getAdapter().getCursor().getString(getAdapter().getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)), 3, getAdapter());
                    Toast.makeText(getRingtoneToastActivity(), R.string.changed_ringtone_msg, Toast.LENGTH_SHORT).show();
                    refreshList();
                    getMenuDialog().dismiss();
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                    PermissionUtils.requestWriteSettings(getActivity());
                } catch (Exception e) {
                    getMenuDialog().dismiss();
                    Toast.makeText(getRingtoneErrorActivity(), R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Same flow as the ringtone action, but passes type code 2 and shows the notification toast.
     */
    public View.OnClickListener setNotificationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToPosition(getSelectedPosition());
                try {
                    MediaUtils.setAsDefaultRingtone(getNotificationActivity(), getAdapter().getCursor().getString(getAdapter().getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)), 2, getAdapter());
                    Toast.makeText(getNotificationToastActivity(), R.string.changed_noti_toast, Toast.LENGTH_SHORT).show();
                    refreshList();
                    getMenuDialog().dismiss();
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                    PermissionUtils.requestWriteSettings(getActivity());
                } catch (Exception e) {
                    getMenuDialog().dismiss();
                    Toast.makeText(getNotificationErrorActivity(), R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Returns with the menu still open when the contact permission check fails. Otherwise it marks
     * the file with type code 3 and starts ChooseContactActivity with the file's media URI, under
     * request code 2 on this fragment. Exceptions other than SecurityException are dropped
     * silently.
     */
    public View.OnClickListener setContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!PermissionUtils.checkContactPermission(getActivity())) {
                return;
            }
            getMenuDialog().dismiss();
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToPosition(getSelectedPosition());
                String filePath = getAdapter().getCursor().getString(getAdapter().getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                try {
                    MediaUtils.setRingtoneType(getContactActivity(), filePath, 3, getAdapter());
                    Intent chooseContactIntent = new Intent(Intent.ACTION_EDIT, MediaUtils.getMediaUriForPath(getContactIntentActivity(), filePath));
                    chooseContactIntent.setClassName(getContactPackageActivity().getPackageName(), ChooseContactActivity.class.getName());
                    SdCardAudioFragment.this.startActivityForResult(chooseContactIntent, 2);
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                    PermissionUtils.requestWriteSettings(getActivity());
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * Action code 21 makes showActionDialog open the set-as dialog.
     */
    public View.OnClickListener showRingtoneDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMenuDialog().dismiss();
            showAction(21);
        }
    };

    /**
     * Action code 22 makes showActionDialog open the details dialog.
     */
    public View.OnClickListener showInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMenuDialog().dismiss();
            showAction(22);
        }
    };

    /**
     * Does the same toggle as playAt, but for the row in clickedPosition. The same path stops
     * playback; any other path starts it and the progress loop.
     */
    public View.OnClickListener listenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMenuDialog().dismiss();
            getPlayerActivity().initPlayer();
            getHandler().removeCallbacks(getProgressTask());
            try {
                Cursor cursor = adapter.getCursor();
                cursor.moveToPosition(getSelectedPosition());
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if (getAdapter().getPlayingPath().equals(path)) {
                    getAdapter().setPlayingPath("");
                    getPlayerStopActivity().releasePlayer();
                } else {
                    getAdapter().setPlayingPath(path);
                    getPlayerPlayActivity().playFile(path);
                    startProgressUpdates();
                }
            } catch (Exception ex) {
                String path = getAdapter().getPlayingPath();
                getAdapter().setPlayingPath("");
                if (path.toLowerCase().endsWith(".m4a")) {
                    Toast.makeText(getPlayErrorM4aActivity(), getString(R.string.play_error_m4a), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getPlayErrorActivity(), getString(R.string.play_error), Toast.LENGTH_SHORT).show();
                }
            }
            getListView().invalidateViews();
        }
    };

    /**
     * Same flow as the ringtone action, but passes type code 1 and shows the alarm toast.
     */
    public View.OnClickListener setAlarmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToPosition(getSelectedPosition());
                try {
                    MediaUtils.setAsDefaultRingtone(getAlarmActivity(), getAdapter().getCursor().getString(getAdapter().getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)), 1, getAdapter());
                    Toast.makeText(getAlarmToastActivity(), R.string.default_alarm_success_message, Toast.LENGTH_SHORT).show();
                    refreshList();
                    getMenuDialog().dismiss();
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                    PermissionUtils.requestWriteSettings(getActivity());
                } catch (Exception e) {
                    getMenuDialog().dismiss();
                    Toast.makeText(getAlarmErrorActivity(), R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Schedules progressTask. Removing progressTask from it is the only way the progress loop
     * stops.
     */
    public final Handler progressHandler = new Handler();

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            startProgressUpdates();
        }
    };

    /**
     * Neither constructor stores anything; all state comes from the field initialisers. The
     * no-argument form lets the framework recreate the fragment.
     */
    public SdCardAudioFragment(ControlActivity activity) {
    }

    public SdCardAudioFragment() {
    }

    @Override
    public void editRingtone() {
        try {
            // The whole body is in the try, so a null cursor or a failed start is only logged, and
            // awaitingEditResult stays unchanged.
            Cursor cursor = getAdapter().getCursor();
            cursor.moveToPosition(getSelectedPosition());
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // The file path itself becomes the intent data, and the explicit class name sends the
            // intent to RingtoneEditActivity in this package.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filePath));
            intent.setClassName(activity.getPackageName(), RingtoneEditActivity.class.getName());
            // Request code 1. awaitingEditResult is set only if the activity start did not throw.
            getActivity().startActivityForResult(intent, 1);
            awaitingEditResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries the audio content URI in MediaStore's default sort order. The projection is chosen
     * by FeedbackGate, and the selection and its arguments come from buildQuery.
     */
    public final Cursor queryAudio(String selection, String[] args) {
        if (FeedbackGate.isEnabled(getActivity())) {
            return activity.getContentResolver().query(MediaUtils.getAudioContentUri(), PROJECTION_FULL, selection, args, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        } else {
            return activity.getContentResolver().query(MediaUtils.getAudioContentUri(), PROJECTION_BASIC, selection, args, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        }
    }

    /**
     * Progress is the player position in milliseconds, which matches the maximum that bindSeekBar
     * sets from getDuration. When nothing is playing, the bar is left as it is.
     */
    public final void updateSeekBar(IndicatorSeekBar seekBar) {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            seekBar.setProgress(activity.mediaPlayer.getCurrentPosition());
            seekBar.invalidate();
        }
    }

    /**
     * A background scan runs only when storage is MEDIA_MOUNTED. Read-only, shared and every other
     * state show the same sdcard_error dialog.
     */
    public final void scanSdCard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            CharSequence message = getResources().getText(R.string.sdcard_error);
            showErrorDialog(message);
        } else if (state.equals(Environment.MEDIA_SHARED)) {
            CharSequence message = getResources().getText(R.string.sdcard_error);
            showErrorDialog(message);
        } else if (state.equals(Environment.MEDIA_MOUNTED)) {
            new ScanTask().execute();
        } else {
            CharSequence message = getResources().getText(R.string.sdcard_error);
            showErrorDialog(message);
        }
    }

    @Override
    public void startProgressUpdates() {
        // getChildAt counts from the first visible row, so child i is adapter position
        // firstVisible + i. For example, rows 5 to 9 on screen give count 5 and children 0 to 4.
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        int count = lastVisible - firstVisible + 1;
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (view != null) {
                IndicatorSeekBar seekBar = view.findViewById(R.id.seekbar_preview);
                if (seekBar != null) {
                    this.updateSeekBar(seekBar);
                }
                TextView currentTimeView = view.findViewById(R.id.timer_current_preview);
                if (currentTimeView != null) {
                    this.updateElapsedTime(currentTimeView);
                }
                TextView durationView = view.findViewById(R.id.time_size_preview);
                if (durationView != null) {
                    this.showDuration(durationView);
                }
                ImageView iconView = view.findViewById(R.id.row_icon);
                int position = listView.getPositionForView(view);
                // Only the selected row's icon changes. While playback is paused, each 300 ms tick
                // flips its visibility, so it blinks; in any other state it stays visible.
                if (iconView != null && position == this.getSelectedPosition()) {
                    if (ControlActivity.playbackState == ControlActivity.statePaused) {
                        if (iconView.isShown()) {
                            iconView.setVisibility(View.GONE);
                        } else {
                            iconView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    iconView.invalidate();
                }
            }
        }
        // Reposts itself every 300 ms with no stop condition. The loop runs until progressTask is
        // removed from progressHandler, so callers remove it before starting again to keep only one
        // loop pending.
        progressHandler.postDelayed(progressTask, 300L);
    }

    /**
     * Toggles preview playback for an adapter position. Callbacks are removed first, so at most
     * one progress loop is pending. Tapping the row that is already playing clears the playing
     * path and releases the player. Any other row becomes the playing path before playFile and
     * starts the loop.
     */
    public final void playAt(int index) {
        activity.initPlayer();
        progressHandler.removeCallbacks(progressTask);
        try {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(index);
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            if (adapter.getPlayingPath().equals(path)) {
                // already playing
                adapter.setPlayingPath("");
                activity.releasePlayer();
            } else {
                // start playing new file
                adapter.setPlayingPath(path);
                activity.playFile(path);
                startProgressUpdates();
            }
        } catch (Exception e) {
            String path = adapter.getPlayingPath();
            adapter.setPlayingPath("");
            if (path.toLowerCase().endsWith(".m4a")) {
                Toast.makeText(activity, getString(R.string.play_error_m4a), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
            }
        }
        // Redraws rows so that each one picks up the changed playing path.
        listView.invalidateViews();
    }

    public final void updateElapsedTime(TextView textView) {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // Whole seconds, truncated. For example, 3725 s becomes 01:02:05 and 125 s becomes
            // 02:05.
            int currentSec = activity.mediaPlayer.getCurrentPosition() / 1000;
            String formattedTime;
            if (currentSec >= 3600) {
                int hours = currentSec / 3600;
                int minutes = currentSec / 60 % 60;
                int seconds = currentSec % 60;
                formattedTime = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                int minutes = currentSec / 60 % 60;
                int seconds = currentSec % 60;
                formattedTime = String.format(Locale.US, "%02d:%02d", minutes, seconds, Locale.US);
            }
            textView.setText(formattedTime);
            textView.invalidate();
        }
    }

    /**
     * Requeries with the current search text and swaps in a new FilteredCursor. It does nothing
     * before ScanTask has built the adapter, or when there is no storage root.
     */
    public void refreshList() {
        if (adapter == null || storagePath.isEmpty())
            return;
        try {
            Cursor cursor = buildQuery(searchField.getText().toString());
            FilteredCursor filteredCursor = new FilteredCursor(cursor, true);
            adapter.changeCursor(filteredCursor);
        } catch (Exception e) {
            if (!(e instanceof IllegalArgumentException)) throw e;
            if (getActivity() != null) {
                FeedbackGate.setEnabled(activity, false);
                if (adapter != null) {
                    try {
                        Cursor cursor = buildQuery(searchField.getText().toString());
                        FilteredCursor filteredCursor = new FilteredCursor(cursor, true);
                        adapter.changeCursor(filteredCursor);
                    } catch (Exception retryError) {
                        throw retryError;
                    }
                }
            }
        }
        // The hint is shown when the list has four rows or fewer, and hidden from five rows on.
        if (adapter.getCount() > 4) emptyHintView.setVisibility(View.GONE);
        else emptyHintView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDuration(TextView textView) {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // Uses the same formatting as updateElapsedTime, applied to the total duration, and
            // only while playing.
            int totalSec = activity.mediaPlayer.getDuration() / 1000;
            String formattedTime;
            if (totalSec >= 3600) {
                int hours = totalSec / 3600;
                int minutes = totalSec / 60 % 60;
                int seconds = totalSec % 60;
                formattedTime = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                int minutes = totalSec / 60 % 60;
                int seconds = totalSec % 60;
                formattedTime = String.format(Locale.US, "%02d:%02d", minutes, seconds, Locale.US);
            }
            textView.setText(formattedTime);
            textView.invalidate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same view is returned on later calls. It is first detached from its old parent,
        // because a view with a parent cannot be added to another container.
        if (this.finishIfActivityMissing()) return null;
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        storagePath = MediaUtils.getExternalRootPath();
        // Set so the onResume call that follows creation skips refreshList; the scan below fills
        // the list instead.
        skipResume = true;
        rootView = inflater.inflate(R.layout.sdcard_fragment, container, false);
        scanLink = rootView.findViewById(R.id.tv_scan);
        scanLink.setText(Html.fromHtml("<u>" + getResources().getString(R.string.sd_reload) + "</u>"));
        scanLink.setOnClickListener(this);
        listView = rootView.findViewById(R.id.list_view);
        clearSearchButton = rootView.findViewById(R.id.btn_delete_search);
        clearSearchButton.setOnClickListener(this);
        searchIcon = rootView.findViewById(R.id.btn_search);

        searchField = rootView.findViewById(R.id.search_filter_main_ui);
        noRecordsView = rootView.findViewById(R.id.text_no_records);

        TextView tvHideReload = rootView.findViewById(R.id.tv_reload_hide);
        tvHideReload.setText("(" + getResources().getString(R.string.reload_note) + ")");
        emptyHintView = rootView.findViewById(R.id.tv_please);
        // With no storage root, no scan runs, adapter stays null, and refreshList keeps returning
        // early.
        if (!storagePath.isEmpty()) scanSdCard();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ringtoneDialog != null) {
            ringtoneDialog.dismiss();
            ringtoneDialog = null;
        }
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released in super.onPause, so the loop has nothing to follow after a
        // resume.
        progressHandler.removeCallbacks(progressTask);
        // While paused, text changes no longer trigger afterTextChanged.
        if (searchField != null) {
            searchField.removeTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows whenever the box has text; the search icon shows only while it is
        // empty.
        if (s != null && !s.toString().isEmpty()) {
            clearSearchButton.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
        } else {
            clearSearchButton.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        SearchHistory.save(getActivity(), searchField.getText().toString());
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.invalidateViews();
        }
        // The first resume after the view is created skips the refresh
        if (skipResume) {
            skipResume = false;
        } else {
            refreshList();
        }
        if (searchField != null) {
            searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Added here and removed in onPause, so the watcher is attached once per
            // onResume/onPause pair and never stacked.
            searchField.addTextChangedListener(this);
        }
    }

    /**
     * Registering in onStart and unregistering in onStop pairs the calls, so onMessageEvent is
     * delivered only while the fragment is started and it is never registered twice.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Resets the search box and hides the keyboard before requerying with an empty filter.
        if (vId == R.id.btn_delete_search) {
            searchIcon.setVisibility(View.VISIBLE);
            searchField.setHint(getString(R.string.common_str_search));
            searchField.setText("");
            searchField.clearFocus();
            KeyboardUtils.hideKeyboard(activity, searchField.getWindowToken());
            refreshList();
        } else if (vId == R.id.tv_scan) {
            if (adapter == null) {
                searchField.setHint(String.format(activity.getString(R.string.sc_tv_found) + " " + activity.getString(R.string.sc_tv_music) + " 0"));
                return;
            }
            searchField.setText("");
            this.refreshList();
            searchField.setHint(String.format(activity.getString(R.string.sc_tv_found) + " " + activity.getString(R.string.sc_tv_music) + " %1d ", adapter.getCount()));
        }
    }

    /**
     * Delivered on the main thread. It stops playback and the progress loop and clears the playing
     * path before requerying, so no row keeps a stale playing state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        if (activity != null) {
            activity.releasePlayer();
        }
        progressHandler.removeCallbacks(progressTask);
        if (adapter != null) {
            adapter.setPlayingPath("");
        }
        refreshList();
    }

    /**
     * The dialog title comes from the first flag that is set, checked in the order ringtone,
     * alarm, notification, music. A file flagged both as alarm and as music gets del_alarm; a file
     * with no flags gets del_audio.
     */
    public final void confirmDelete() {
        Cursor cursor = getAdapter().getCursor();
        cursor.moveToPosition(getSelectedPosition());
        int ringtone = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
        int alarm = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM));
        int notification = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION));
        int music = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
        CharSequence title;
        if (ringtone != 0) {
            title = getResources().getText(R.string.del_ring);
        } else if (alarm != 0) {
            title = getResources().getText(R.string.del_alarm);
        } else if (notification != 0) {
            title = getResources().getText(R.string.del_noti);
        } else if (music != 0) {
            title = getResources().getText(R.string.del_music);
        } else {
            title = getResources().getText(R.string.del_audio);
        }
        createDeleteDialog(title);
    }

    /**
     * Builds a parameterised selection, with one ? for each argument added in the same order: the
     * extension patterns, the exclusion, the storage path, then the search terms. With extensions
     * mp3 and m4a and root /x, it yields (((( _DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT
     * LIKE ?) AND (_DATA LIKE ?)) with the arguments %.mp3, %.m4a, %espeak-data/scratch% and %/x%.
     */
    public Cursor buildQuery(String query) {
        List<String> lArgs = new ArrayList<>();
        String whereClause = "";
        StringBuilder sb = new StringBuilder();

        String[] exts = AudioExtensions.getExtensions();
        String innerExtClause = "(";
        for (int i = 0; i < exts.length; i++) {
            lArgs.add("%." + exts[i]);
            // The clause starts as "(", so its length is 1 until the first term is added; every
            // later term is joined with OR.
            if (innerExtClause.length() > 1) {
                innerExtClause += " OR ";
            }
            innerExtClause += "(_DATA LIKE ?)";
        }
        whereClause += "(" + innerExtClause + ")) AND (_DATA NOT LIKE ?)";
        lArgs.add("%espeak-data/scratch%");

        // The root is matched anywhere inside _DATA, not only as a prefix.
        String storagePattern = "%" + storagePath + "%";
        whereClause = "(" + whereClause + " AND (_DATA LIKE ?))";
        lArgs.add(storagePattern);

        if (query != null && query.length() > 0) {
            // NFD splits accented letters into a base letter and a combining mark, and the replace
            // then removes every non-ASCII character, so Café becomes Cafe. Each of the four
            // columns is tested against both forms, which gives eight placeholders and eight
            // arguments.
            String noAccentQuery = Normalizer.normalize(query, Normalizer.Form.NFD);
            noAccentQuery = noAccentQuery.replaceAll("[^\\p{ASCII}]", "");

            String likeDiacritics = "%" + query + "%";
            String likeNoDiacritics = "%" + noAccentQuery + "%";
            sb.append("((_DISPLAY_NAME LIKE ?) OR (TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)");
            sb.append(" OR (_DISPLAY_NAME LIKE ?) OR (TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)");
            sb.append(")");
            whereClause += " AND " + sb.toString();

            lArgs.add(likeDiacritics);
            lArgs.add(likeDiacritics);
            lArgs.add(likeDiacritics);
            lArgs.add(likeDiacritics);
            lArgs.add(likeNoDiacritics);
            lArgs.add(likeNoDiacritics);
            lArgs.add(likeNoDiacritics);
            lArgs.add(likeNoDiacritics);
            whereClause = "(" + whereClause + ")";
        }

        return queryAudio(whereClause, lArgs.toArray(new String[lArgs.size()]));
    }

    @Override
    public void onDataRefresh() {
        if (adapter != null) {
            adapter.setPlayingPath("");
        }
        if (listView != null) {
            listView.invalidateViews();
        }
    }

    public final void showActionDialog(int action) {
        // Code 21 opens the set-as dialog, preselecting the file's current type by priority:
        // ringtone 3, then alarm 1, then notification 2, otherwise 0. Any earlier dialog is
        // dismissed first. With a null or empty cursor, no dialog is built.
        if (action == 21) {
            String title;
            int currentType = 0;

            if (ringtoneDialog != null) {
                ringtoneDialog.dismiss();
            }

            Cursor cursor = getAdapter().getCursor();
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToPosition(getSelectedPosition());
                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                int ringtoneFlag = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE));
                int alarmFlag = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM));
                int notificationFlag = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION));
                if (ringtoneFlag != 0) {
                    currentType = 3;
                } else if (alarmFlag != 0) {
                    currentType = 1;
                } else if (notificationFlag != 0) {
                    currentType = 2;
                } else {
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
                }
                ringtoneDialog = createSetAsDialog(title, currentType);
            }
        } else if (action == 22) {
            if (infoDialog != null) {
                infoDialog.dismiss();
            }

            Cursor cursor = getAdapter().getCursor();
            cursor.moveToPosition(getSelectedPosition());
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // Text after the last dot. A path with no dot gives lastIndexOf -1, so the whole path
            // is used.
            String extension = filePath.substring(filePath.lastIndexOf(".") + 1);

            File file = new File(filePath);
            String sizeStr;
            if (file.exists()) {
                // Size in MiB with two decimals in the default locale; 3,145,728 bytes shows as
                // 3.00 M.
                double fileSize = file.length() / (1024.0 * 1024.0);
                sizeStr = String.format(Locale.getDefault(), "%.2f M", fileSize);
            } else {
                sizeStr = "0.00MB";
            }
            infoDialog = createInfoDialog(title, extension, sizeStr, filePath);
        }
    }

    public final void deleteSelectedFile() {
        Cursor cursor = getAdapter().getCursor();
        cursor.moveToPosition(getSelectedPosition());
        // When MediaUtils.deleteAudioFromCursor reports success, nothing more is done here: no
        // redraw and no requery. The fallback deletes the file directly and stops with the
        // del_failed dialog when that fails.
        if (!MediaUtils.deleteAudioFromCursor(activity, cursor)) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            File file = new File(path);
            boolean deleted = file.delete();
            if (!deleted) {
                CharSequence message = getResources().getText(R.string.del_failed);
                showErrorDialog(message);
                return;
            }

            try {
                // The MediaStore row is removed by _ID once the file is gone.
                activity.getContentResolver().delete(Uri.parse(MediaUtils.getAudioContentUri() + "/" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Moves off the first row before the redraw and the requery.
            if (cursor.isFirst()) {
                cursor.moveToNext();
            }
            listView.invalidateViews();
            refreshList();
        }
    }

    public final Dialog createSetAsDialog(String title, int initialChoice) {
        Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_advanced_item);

        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);

        RadioGroup radioGroup = dialog.findViewById(R.id.rad_group_set_file);
        // setTarget starts at the current type, so pressing OK without changing the selection
        // keeps it. check runs before the listener is attached, so the initial selection does not
        // go through it.
        setTarget = initialChoice;
        if (initialChoice == 1) {
            radioGroup.check(R.id.rad_button_alarm);
        } else if (initialChoice == 2) {
            radioGroup.check(R.id.rad_button_notification);
        } else if (initialChoice == 3) {
            radioGroup.check(R.id.rad_button_ringtone);
        } else {
            radioGroup.check(R.id.rad_button_music);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rad_button_music) {
                    setTarget = 0;
                } else if (checkedId == R.id.rad_button_alarm) {
                    setTarget = 1;
                } else if (checkedId == R.id.rad_button_notification) {
                    setTarget = 2;
                } else if (checkedId == R.id.rad_button_ringtone) {
                    setTarget = 3;
                }
            }
        });

        // Applies setTarget to the selected file and requeries. On a SecurityException the dialog
        // stays open and write settings are requested; any other failure closes it with the
        // un_success toast.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cursor = getAdapter().getCursor();
                if (cursor != null && cursor.getCount() >= 1) {
                    cursor.moveToPosition(getSelectedPosition());
                    try {
                        MediaUtils.setRingtoneType(getSetTargetActivity(), getAdapter().getCursor().getString(getAdapter().getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)), setTarget, getAdapter());
                        refreshList();
                        dialog.dismiss();
                    } catch (SecurityException e) {
                        Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                        PermissionUtils.requestWriteSettings(getActivity());
                    } catch (Exception e) {
                        dialog.dismiss();
                        Toast.makeText(getSetTargetToastActivity(), R.string.un_success, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * The maximum is the duration in milliseconds, the same unit updateSeekBar uses for progress.
     * Seeking happens when a touch starts and when it ends; onSeeking does nothing, so dragging
     * does not seek continuously.
     */
    @Override
    public void bindSeekBar(IndicatorSeekBar seekBar) {
        // When nothing is playing, the bar gets no maximum and no listener.
        if (activity.mediaPlayer.isPlaying()) {
            seekBar.setMax(activity.mediaPlayer.getDuration());
            seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {

                @Override
                public void onSeeking(SeekParams seekParams) {

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    seekPlayerActivity().seekPlayer(seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    progressPlayerActivity().seekPlayer(seekBar.getProgress());
                }
            });
            updateSeekBar(seekBar);
        }
    }

    public final Dialog createDeleteDialog(CharSequence title) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_item);
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        titleView.setText(title);

        // Deletes the selected file, then closes both this dialog and the row menu.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
                dialog.dismiss();
                getMenuDialog().dismiss();
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Each line is its label string followed by the value; the format is upper-cased, so mp3 shows
     * as MP3.
     */
    public final Dialog createInfoDialog(String title, String format, String size, String path) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_information_item);
        TextView titleView = dialog.findViewById(R.id.name_file);
        TextView formatView = dialog.findViewById(R.id.type_file);
        TextView sizeView = dialog.findViewById(R.id.size_file);
        TextView pathView = dialog.findViewById(R.id.path_file);
        titleView.setText(getResources().getString(R.string.tv_title) + title);
        formatView.setText(getResources().getString(R.string.tv_format) + format.toUpperCase());
        sizeView.setText(getResources().getString(R.string.tv_size) + size);
        pathView.setText(getResources().getString(R.string.tv_path) + path);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A showing menu is dismissed and replaced. menuDialog is reassigned before the guard, so when
     * the guard returns null, getMenuDialog still gives that new, unshown dialog. The guard checks
     * for a null or empty cursor and for a position below 0 or above the count.
     */
    public final Dialog showMenu(View view) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        menuDialog = new Dialog(activity, R.style.Theme_Dialog);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.setContentView(R.layout.dialog_menu_audio);

        Cursor cursor = adapter.getCursor();
        // getPositionForView accepts a view nested inside a row and returns that row's adapter
        // position.
        clickedPosition = listView.getPositionForView(view);
        if (cursor == null || cursor.getCount() < 1 || clickedPosition < 0 || cursor.getCount() < clickedPosition) {
            return null;
        }
        cursor.moveToPosition(getSelectedPosition());
        TextView title = menuDialog.findViewById(R.id.dialog_title);
        title.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));

        LinearLayout edit = menuDialog.findViewById(R.id.dialog_edit);
        LinearLayout share = menuDialog.findViewById(R.id.dialog_share);
        LinearLayout delete = menuDialog.findViewById(R.id.dialog_delete);
        LinearLayout setRingtone = menuDialog.findViewById(R.id.dialog_set_ringtone);
        LinearLayout setContact = menuDialog.findViewById(R.id.dialog_contact);
        LinearLayout setNotification = menuDialog.findViewById(R.id.dialog_set_notification);
        RelativeLayout setType = menuDialog.findViewById(R.id.dialog_settings);

        TextView playerName = menuDialog.findViewById(R.id.dialog_name);
        playerName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        LinearLayout listen = menuDialog.findViewById(R.id.dialog_listen);
        LinearLayout setAlarm = menuDialog.findViewById(R.id.dialog_alarm);
        TextView info = menuDialog.findViewById(R.id.dialog_info);
        info.setText(Html.fromHtml("<u>" + getResources().getString(R.string.detail) + "</u>"));

        TextView typeLabel = menuDialog.findViewById(R.id.tv_type);
        typeLabel.setText("(" + getString(R.string.type_music) + ", " + getString(R.string.type_ringtone) + ", " + getString(R.string.type_notification) + ", " + getString(R.string.type_alarm) + ")");
        edit.setOnClickListener(openListener);
        share.setOnClickListener(shareListener);
        delete.setOnClickListener(deleteListener);
        setRingtone.setOnClickListener(setRingtoneListener);
        setContact.setOnClickListener(setContactListener);
        setNotification.setOnClickListener(setNotificationListener);
        setType.setOnClickListener(showRingtoneDialogListener);
        setRingtone.setVisibility(View.VISIBLE);
        setNotification.setVisibility(View.VISIBLE);
        setContact.setVisibility(View.VISIBLE);

        // The set-type entry is hidden from Android 10 (API 29) on; the other entries stay
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setType.setVisibility(View.GONE);
        }

        info.setOnClickListener(showInfoListener);
        listen.setOnClickListener(listenListener);
        setAlarm.setOnClickListener(setAlarmListener);
        menuDialog.show();
        return menuDialog;
    }

    /**
     * Opens the row menu for the row that contains the tapped view.
     */
    public class MoreButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showMenu(v);
        }
    }

    /**
     * Runs the initial unfiltered query off the main thread and builds the adapter on it. A failed
     * query returns null, and onPostExecute then leaves the list without an adapter.
     */
    public class ScanTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        public Cursor doInBackground(Void... params) {
            try {
                Cursor cursor = buildQuery("");
                return new FilteredCursor(cursor, true);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            if (cursor == null) {
                return;
            }
            try {
                // From this point refreshList can requery. A SecurityException or
                // IllegalArgumentException while binding leaves the empty hint unchanged.
                adapter = new RingtoneCursorAdapter(scanActivity(), cursor, 0, SdCardAudioFragment.this);
                getListView().setAdapter(getAdapter());
                getListView().setItemsCanFocus(true);
                getListView().setOnItemClickListener(new ItemSelectListener());
            } catch (SecurityException e) {
                return;
            } catch (IllegalArgumentException e) {
                return;
            }
            if (getAdapter().getCount() > 4) {
                getEmptyHintView().setVisibility(View.GONE);
            } else {
                getEmptyHintView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the position of the row it was built for, not that of the tapped view, and plays that
     * row unless the cursor is null or empty.
     */
    public class MenuClickListener implements View.OnClickListener {
        public View itemView;

        public MenuClickListener(View itemView) {
            this.itemView = itemView;
        }

        @Override
        public void onClick(View menuView) {
            Cursor cursor = getAdapter().getCursor();
            setClickedPosition(getListView().getPositionForView(itemView));
            if (cursor == null) return;
            if (cursor.getCount() < 1) return;
            playItem(getClickedPosition());
        }
    }

    /**
     * A tap on a list item plays or stops that position through playAt.
     */
    public class ItemSelectListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            playItem(position);
        }
    }

    /**
     * Uses the same bounds checks as showMenu before moving the cursor to the row and opening the
     * editor.
     */
    public class ItemOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Cursor cursor = getAdapter().getCursor();
            setClickedPosition(getListView().getPositionForView(view));
            if (cursor == null) return;
            if (cursor.getCount() < 1) return;
            if (getClickedPosition() < 0) return;
            if (cursor.getCount() < getClickedPosition()) return;
            cursor.moveToPosition(getSelectedPosition());
            openEditor();
        }
    }

    public void playItem(int position) {
        playAt(position);
    }

    /**
     * This accessor and every other one below that returns ControlActivity give back the same
     * activity field.
     */
    public ControlActivity getShareActivity() {
        return activity;
    }

    public ControlActivity getRingtoneActivity() {
        return activity;
    }

    public ControlActivity getRingtoneToastActivity() {
        return activity;
    }

    public ControlActivity getRingtoneErrorActivity() {
        return activity;
    }

    public ControlActivity getNotificationActivity() {
        return activity;
    }

    public ControlActivity getNotificationToastActivity() {
        return activity;
    }

    public ControlActivity getNotificationErrorActivity() {
        return activity;
    }

    public ControlActivity getContactActivity() {
        return activity;
    }

    public ControlActivity getContactIntentActivity() {
        return activity;
    }

    public ControlActivity getContactPackageActivity() {
        return activity;
    }

    public void showAction(int action) {
        showActionDialog(action);
    }

    public ControlActivity getPlayerActivity() {
        return activity;
    }

    public Runnable getProgressTask() {
        return progressTask;
    }

    public Handler getHandler() {
        return progressHandler;
    }

    public ControlActivity getPlayerStopActivity() {
        return activity;
    }

    public ControlActivity getPlayerPlayActivity() {
        return activity;
    }

    public ControlActivity getPlayErrorM4aActivity() {
        return activity;
    }

    public ControlActivity getPlayErrorActivity() {
        return activity;
    }

    public ControlActivity getAlarmActivity() {
        return activity;
    }

    public ControlActivity getAlarmToastActivity() {
        return activity;
    }

    public ControlActivity getAlarmErrorActivity() {
        return activity;
    }

    public RingtoneCursorAdapter getAdapter() {
        return adapter;
    }

    public void deleteSelected() {
        deleteSelectedFile();
    }

    /**
     * Returns the same value as getClickedPosition.
     */
    public int getSelectedPosition() {
        return clickedPosition;
    }

    public int getSetTarget() {
        return setTarget;
    }

    public ControlActivity getSetTargetActivity() {
        return activity;
    }

    public ControlActivity getSetTargetToastActivity() {
        return activity;
    }

    public ControlActivity scanActivity() {
        return activity;
    }

    public TextView getEmptyHintView() {
        return emptyHintView;
    }

    public ControlActivity seekPlayerActivity() {
        return activity;
    }

    public ControlActivity progressPlayerActivity() {
        return activity;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    /**
     * Stores the row position and returns it unchanged.
     */
    public int setClickedPosition(int position) {
        clickedPosition = position;
        return position;
    }

    public ListView getListView() {
        return listView;
    }

    public Dialog getMenuDialog() {
        return menuDialog;
    }

    public void confirmDeleteAction() {
        confirmDelete();
    }
}
