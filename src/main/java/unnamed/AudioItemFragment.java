/*
 * Lists audio files in the host activity and acts on them. A Handler loop every 100 ms copies the
 * shared media player's position and duration onto the row held in playingItem. Dialogs built from
 * selectedItem or a tapped item let the user share, delete, inspect or set a file as ringtone,
 * notification or alarm through MediaUtils. The menu, advanced and info dialogs share the dialog
 * field and each dismisses a showing one first, while the delete dialog uses its own local
 * instance. onCreate sets activity and controller, which every dialog and player method uses.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.contact.ChooseContactActivity;
import com.th.ringtone.maker.edit.RingtoneEditActivity;
import com.th.ringtone.maker.main.list.AudioListAdapter.RowHolder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AudioItemFragment extends Fragment {

    /**
     * Host activity that owns the shared mediaPlayer and the releasePlayer and seekPlayer calls.
     * onCreate fills it only when it is still null.
     */
    public ControlActivity activity;
    /**
     * Repository from AudioManager.getInstance. notifyDataChanged calls its refresh after a type
     * change or a deletion.
     */
    public AudioManager controller;
    /**
     * Item used by the advanced, info, delete and edit actions. showAdvancedDialog,
     * showFileInfoDialog, deleteFile and editRingtone return early while it is null.
     */
    public AudioItem selectedItem;

    /**
     * Shared by the menu, advanced and info dialogs, so a new one of these replaces a showing one
     * instead of stacking on it.
     */
    public Dialog dialog;
    /**
     * Type code for the advanced dialog. The radio buttons set it to 0 music, 1 alarm, 2
     * notification or 3 ringtone, and OK passes it to MediaUtils.setRingtoneType.
     */
    public int selectedFileType;
    /**
     * Row whose seekBar, sizePreview and timerPreview the loop refreshes. startProgressUpdates
     * does nothing while it is null.
     */
    public RowHolder playingItem;

    /**
     * Set once the editor launches in editRingtone. The next onResume reads it and clears it.
     */
    public boolean awaitingEditResult;
    /**
     * Handler() binds to the looper of the thread that creates the fragment, so progressUpdater
     * runs on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * Runs every 100 ms. It removes its own pending posts first, so calling startProgressUpdates
     * again never stacks parallel loops. Once started it keeps rescheduling even when nothing
     * plays, until onPause removes it; the null checks only skip the UI work.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(progressUpdater);
            if (activity.mediaPlayer != null && playingItem != null) {
                // bindSeekBar calls isPlaying without its own null check, so the mediaPlayer test
                // above must guard it. It runs on every tick, so the max and the listener are set
                // again each time.
                bindSeekBar(playingItem.seekBar);
                showDuration(playingItem.sizePreview);
                updateSeekBar(playingItem.seekBar);
                updateElapsedTime(playingItem.timerPreview);
            }
            handler.postDelayed(progressUpdater, 100);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity set earlier is kept. Otherwise it comes from getActivity() with a cast, which
        // throws ClassCastException unless the host is a ControlActivity.
        if (this.activity == null) {
            this.activity = (ControlActivity) getActivity();
        }
        // Must run before notifyDataChanged can refresh anything, because controller stays null
        // until here.
        this.controller = AudioManager.getInstance(this.activity);
    }

    private void updateSeekBar(IndicatorSeekBar seekBar) {
        // Update SeekBar progress based on media playback
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // Progress is in milliseconds, the same unit as the max that bindSeekBar takes from
            // getDuration.
            seekBar.setProgress(activity.mediaPlayer.getCurrentPosition());
            seekBar.invalidate();
        }
    }

    private void updateElapsedTime(TextView timerText) {
        // Update the play time display based on media playback
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // Integer division truncates to whole seconds, so 125900 ms gives 125 s.
            int elapsedSeconds = activity.mediaPlayer.getCurrentPosition() / 1000;

            String formattedTime;
            // From one hour up the hours field is added. For example 3725 s gives 01:02:05, while
            // 125 s gives 02:05. Below 3600 the % 60 on minutes changes nothing.
            if (elapsedSeconds >= 3600) {
                formattedTime = String.format(Locale.US, "%02d:%02d:%02d", elapsedSeconds / 3600, (elapsedSeconds / 60) % 60, elapsedSeconds % 60);
            } else {
                formattedTime = String.format(Locale.US, "%02d:%02d", (elapsedSeconds / 60) % 60, elapsedSeconds % 60, Locale.US);
            }

            timerText.setText(formattedTime);
            timerText.invalidate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released here, so the loop has nothing to follow after a resume.
        handler.removeCallbacks(progressUpdater);
        activity.releasePlayer();
        // onDataRefresh is empty here. It runs after the player has been released.
        onDataRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the editor launched by editRingtone.
        sendFeedbackIfNeeded();
    }

    /**
     * Does nothing until onCreate has set the repository.
     */
    public void notifyDataChanged() {
        if (controller != null) {
            controller.refresh();
        }
    }

    public void startProgressUpdates() {
        if (playingItem == null) return;
        // Two calls within 100 ms post twice, but the first run removes the other pending post, so
        // only one loop remains.
        handler.postDelayed(progressUpdater, 100);
    }

    // Getting the duration for playback
    public void showDuration(TextView timerText) {

        // Update the playtime display based on the duration of the media.
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            // Only a playing player updates the text, so a paused one leaves the last value shown.
            // For example 59999 ms truncates to 59 and shows 00:59.
            int durationInSeconds = activity.mediaPlayer.getDuration() / 1000;

            String formattedTime;
            if (durationInSeconds >= 3600) {
                formattedTime = String.format(Locale.US, "%02d:%02d:%02d", durationInSeconds / 3600, (durationInSeconds / 60) % 60, durationInSeconds % 60);
            } else {
                formattedTime = String.format(Locale.US, "%02d:%02d", (durationInSeconds / 60) % 60, durationInSeconds % 60, Locale.US);
            }

            timerText.setText(formattedTime);
            timerText.invalidate();
        }
    }

    /**
     * Empty here. deleteFile calls onFileDeleted after a removal, onPause calls onDataRefresh, and
     * the Listen action calls onListenSelected.
     */
    public void onFileDeleted() {}
    public void onDataRefresh() {}
    public void onListenSelected(int position) {}
    public boolean isSelectionMode() { return false; }

    public final void showAdvancedDialog() {
        if (selectedItem == null) return;

        // Closes any dialog held in the shared field so that only one stays on screen.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_advanced_item);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(selectedItem.title);

        RadioGroup radioGroup = dialog.findViewById(R.id.rad_group_set_file);

        // Item types 6, 7 and 5 preselect alarm, notification and ringtone. For example, type 7
        // checks the notification button and sets selectedFileType to 2. Any other type falls back
        // to music, 0.
        switch (selectedItem.type) {

            case 6:
                radioGroup.check(R.id.rad_button_alarm); selectedFileType = 1;
                break;

            case 7:
                radioGroup.check(R.id.rad_button_notification); selectedFileType = 2;
                break;

            case 5:
                radioGroup.check(R.id.rad_button_ringtone); selectedFileType = 3;
                break;

            default:
                radioGroup.check(R.id.rad_button_music); selectedFileType = 0;
                break;
        }


        // Attached after the initial check, so that check does not fire the listener. The switch
        // above sets the starting value by hand instead.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rad_button_music) {
                    selectedFileType = 0;
                } else if (checkedId == R.id.rad_button_alarm) {
                    selectedFileType = 1;
                } else if (checkedId == R.id.rad_button_notification) {
                    selectedFileType = 2;
                } else if (checkedId == R.id.rad_button_ringtone) {
                    selectedFileType = 3;
                }
            }
        });

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A SecurityException leaves the dialog open, shows a toast and sends the user
                    // to the write-settings screen. Any other exception closes the dialog and
                    // shows a failure toast.
                    MediaUtils.setRingtoneType(activity, selectedItem.path, selectedFileType, null);
                    notifyDataChanged();
                    dialog.dismiss();


                } catch (SecurityException e) { Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show();
                    PermissionUtils.openWriteSettings(getActivity());
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(activity, R.string.un_success, Toast.LENGTH_SHORT).show();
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
    }

    public final void showDeleteDialog(final CharSequence title) {
        // A local instance, not the shared field, so other dialogs do not dismiss it.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_item);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is only for display. deleteFile acts on selectedItem.
                deleteFile();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public final void showFileInfoDialog() {
        if (selectedItem == null) return;

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // The text after the last dot becomes the format. "/a/b.mp3" gives "mp3", shown as "MP3".
        // A path with no dot gives lastIndexOf -1, so the whole path is used.
        String type = selectedItem.path.substring(selectedItem.path.lastIndexOf(".") + 1);
        File file = new File(selectedItem.path);
        String fileSize = "0.00MB";

        if (file.exists()) {
            // Bytes are converted to mebibytes. For example 3145728 bytes shows as "3.00 M", with
            // the default locale's decimal separator. A missing file keeps "0.00MB".
            double mb = file.length() * 1.0 / (1024 * 1024);
            fileSize = String.format(Locale.getDefault(), "%.2f M", mb);

        }

        dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_information_item);

        final TextView nameFile = dialog.findViewById(R.id.name_file);
        final TextView formatFile = dialog.findViewById(R.id.type_file);
        final TextView sizeFile = dialog.findViewById(R.id.size_file);
        final TextView pathFile = dialog.findViewById(R.id.path_file);

        nameFile.setText(getResources().getString(R.string.tv_title) + selectedItem.title);
        formatFile.setText(getResources().getString(R.string.tv_format) + type.toUpperCase());
        sizeFile.setText(getResources().getString(R.string.tv_size) + fileSize);
        pathFile.setText(getResources().getString(R.string.tv_path) + selectedItem.path);

        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * When no activity was ever set, this finishes getActivity() and returns true; callers should
     * stop on true.
     */
    public boolean finishIfActivityMissing() {
        // Only a null activity field triggers this. getActivity() may itself be null when the
        // fragment is detached.
        if (this.activity == null) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    public void openEditor() {
        activity.showAdOrEdit();
    }

    /**
     * Builds the action menu for one item. position is only passed on to onListenSelected.
     */
    public void showMenuDialog(final AudioItem item, final int position) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Built for the tapped item. The ringtone, notification, alarm, contact and share actions
        // use item, not selectedItem.
        dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_menu_audio);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(item.title);

        LinearLayout btnEdit = dialog.findViewById(R.id.dialog_edit);
        LinearLayout btnShare = dialog.findViewById(R.id.dialog_share);
        LinearLayout btnDelete = dialog.findViewById(R.id.dialog_delete);
        LinearLayout btnSetRingtone = dialog.findViewById(R.id.dialog_set_ringtone);
        LinearLayout btnSetContact = dialog.findViewById(R.id.dialog_contact);
        LinearLayout btnSetNotification = dialog.findViewById(R.id.dialog_set_notification);
        RelativeLayout btnAdvance = dialog.findViewById(R.id.dialog_settings);
        TextView txtName = dialog.findViewById(R.id.dialog_name);
        LinearLayout dialogListen = dialog.findViewById(R.id.dialog_listen);
        LinearLayout dialogAlarm = dialog.findViewById(R.id.dialog_alarm);
        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
        // Html.fromHtml turns the u tags into underlined text.
        dialogInfo.setText(Html.fromHtml("<u>" + getResources().getString(R.string.detail) + "</u>"));
        TextView txtType = dialog.findViewById(R.id.tv_type);
        txtType.setText("(" + getString(R.string.type_music) + ", " + getString(R.string.type_ringtone) + ", "
                + getString(R.string.type_notification) + ", " + getString(R.string.type_alarm) + ")");
        txtName.setText(item.name);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openEditor();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a URI from MediaUtils.getFileUri with read and write grants. The type is
                // always audio/mpeg whatever the extension. A failure is logged and shown as a
                // toast.
                dialog.dismiss();
                try {
                    File shareFile = new File(item.path);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, MediaUtils.getFileUri(activity, shareFile));
                    share.setType("audio/mpeg");
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CharSequence title;
                // The confirmation text follows the type codes 5 ringtone, 6 alarm and 7
                // notification, with a generic text for any other type.
                if (item.type == 5) title = getResources().getText(R.string.del_ring);
                else if (item.type == 6) title = getResources().getText(R.string.del_alarm);
                else if (item.type == 7)
                    title = getResources().getText(R.string.del_noti);
                else title = getResources().getText(R.string.del_audio);
                openDeleteDialog(AudioItemFragment.this, title);
            }
        });

        btnSetRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Code 3 is the ringtone type, as in the advanced dialog. The list refreshes
                    // only when isAndroidROrLater is false. A SecurityException keeps the dialog
                    // open and opens the write-settings screen.
                    MediaUtils.setAsDefaultRingtone(activity, item.path, 3, null);
                    Toast.makeText(activity, R.string.changed_ringtone_msg, Toast.LENGTH_SHORT).show();
                    if (!MediaUtils.isAndroidROrLater()) {
                        notifyDataChanged();
                    }
                    dialog.dismiss();

                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show(); PermissionUtils.openWriteSettings(getActivity());
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(activity, R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSetContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the file as ringtone type before the contact picker opens, with request
                // code 2. A SecurityException asks for the write-settings permission, as above.
                try {
                    MediaUtils.setRingtoneType(activity, item.path, 3, null);
                    Intent intent = new Intent(Intent.ACTION_EDIT, MediaUtils.getMediaUriForPath(activity, item.path));
                    intent.setClassName(activity.getPackageName(), ChooseContactActivity.class.getName());
                    startActivityForResult(intent, 2);
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show(); PermissionUtils.openWriteSettings(getActivity());
                } catch (Exception e) { e.printStackTrace();
                }
                // Runs after both the success path and every caught exception, so the menu always
                // closes.
                dialog.dismiss();
            }
        });

        btnSetNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Code 2 is the notification type. The refresh rule and error handling are the
                    // same as for the ringtone action.
                    MediaUtils.setAsDefaultRingtone(activity, item.path, 2, null);
                    Toast.makeText(activity, R.string.changed_noti_toast, Toast.LENGTH_SHORT).show();
                    if (!MediaUtils.isAndroidROrLater()) {
                        notifyDataChanged();
                    }
                    dialog.dismiss();

                } catch (SecurityException e) { Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show(); PermissionUtils.openWriteSettings(getActivity());
                } catch (Exception e) { dialog.dismiss();
                    Toast.makeText(activity, R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAdvancedDialog(AudioItemFragment.this);
            }
        });
        // Hidden on API level 29 and up. The voice check below also hides it for a matching path.
        if (Build.VERSION.SDK_INT >= 29)
        { btnAdvance.setVisibility(View.GONE); }

        dialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openFileInfoDialog(AudioItemFragment.this);
            }
        });

        dialogListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListenSelected(position);
                dialog.dismiss();
            }
        });

        dialogAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Code 1 is the alarm type. The refresh rule and error handling are the same
                    // as for the ringtone action.
                    MediaUtils.setAsDefaultRingtone(activity, item.path, 1, null);
                    Toast.makeText(activity, R.string.default_alarm_success_message, Toast.LENGTH_SHORT).show();
                    if (!MediaUtils.isAndroidROrLater()) notifyDataChanged();
                    dialog.dismiss();

                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), getString(R.string.txt_write_settings), Toast.LENGTH_LONG).show(); PermissionUtils.openWriteSettings(getActivity());
                } catch (Exception e) {
                    dialog.dismiss();
                    Toast.makeText(activity, R.string.un_success, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Shown first so that the voice check below is the only thing that hides them.
        btnSetRingtone.setVisibility(View.VISIBLE);
        btnSetNotification.setVisibility(View.VISIBLE);
        btnSetContact.setVisibility(View.VISIBLE);
        // Check if voice data exist other existing data will be hidden
        for (RingtoneEntry voice : new ArrayList<>(VoiceDatabaseHelper.getInstance(activity).getVoices())) {
            if (voice != null && voice.getPath() != null && new File(voice.getPath()).exists()) {
                if (item.path.equals(voice.getPath())) {
                    btnAdvance.setVisibility(View.GONE);
                    btnSetNotification.setVisibility(View.GONE);
                    btnSetRingtone.setVisibility(View.GONE);
                    btnSetContact.setVisibility(View.GONE);
                    dialogAlarm.setVisibility(View.GONE);
                }
            }
        }
        dialog.show();
    }

    public void bindSeekBar(IndicatorSeekBar seekBar) {
        // Getting the duration for playback
        if (this.activity.mediaPlayer.isPlaying()) {
            seekBar.setMax(this.activity.mediaPlayer.getDuration());
            seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams params) {
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    AudioItemFragment.this.activity.seekPlayer(seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                    AudioItemFragment.this.activity.seekPlayer(seekBar.getProgress());
                }
            });
        }
    }

    public void showErrorDialog(CharSequence message) {
        // Not cancelable, so OK is the only way out, and OK finishes the host activity.
        new AlertDialog.Builder(this.activity)
                .setTitle(getResources().getText(R.string.error))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioItemFragment.this.activity.finish();
                    }
                }).setCancelable(false).show();
    }

    private void deleteFile() {
        if (selectedItem == null) return;

        // Tries MediaUtils first. When that returns false, it falls back to File.delete, and if
        // that also fails it shows the error dialog, whose OK finishes the activity.
        boolean deleted = MediaUtils.deleteAudioByPath(activity, selectedItem.path);


        if (!deleted) { deleted = new File(selectedItem.path).delete(); if (!deleted) {
                CharSequence message = getResources().getText(R.string.del_failed);
                showErrorDialog(message);
                return;
            }

            try {
                // After the fallback, this removes the media-store row at the audio content URI
                // plus "/" plus the id. Any failure is only logged, and the player release, hook
                // and refresh still follow.
                activity.getContentResolver().delete(Uri.parse(MediaUtils.getAudioContentUri() + "/" + selectedItem.id), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.releasePlayer();
            onFileDeleted();
            notifyDataChanged();
        }
    }

    public void sendFeedbackIfNeeded() {
        // Sends a message only when an edit was launched and FeedbackGate does not suppress it.
        // The flag is cleared afterwards in every case, so there is at most one message per
        // launch.
        if (awaitingEditResult && !FeedbackGate.isSuppressed(activity)) {
            String subject = getResources().getString(R.string.app_name_ver28) + " ringtonemaker164";
            MailSender.send(activity, 1, "support@mail.example", subject);
        }
        awaitingEditResult = false;
    }

    /**
     * Launched through getActivity() with request code 1, not through this fragment. The flag is
     * set only if the launch call does not throw. Uri.parse of a plain path gives a URI without a
     * scheme.
     */
    public void editRingtone() {
        try {
            if (null == selectedItem) return;
            Uri audioRingtoneUri = Uri.parse(selectedItem.path);
            Intent intent = new Intent(Intent.ACTION_EDIT, audioRingtoneUri);
            intent.setClassName(
                    activity.getPackageName(),
                    RingtoneEditActivity.class.getName()
            );
            getActivity().startActivityForResult(intent, 1);
            awaitingEditResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFileInfoDialog(AudioItemFragment fragment) { fragment.showFileInfoDialog(); }

    public static void openDeleteDialog(AudioItemFragment fragment, CharSequence title) { fragment.showDeleteDialog(title);}

    public static void openAdvancedDialog(AudioItemFragment fragment) { fragment.showAdvancedDialog(); }

    public static void deleteFileStatic(AudioItemFragment fragment) { fragment.deleteFile(); }

    public static void updateSeekBarStatic(AudioItemFragment fragment, IndicatorSeekBar seekBar) { fragment.updateSeekBar(seekBar); }

    public static void updateElapsedTimeStatic(AudioItemFragment fragment, TextView timerText) { fragment.updateElapsedTime(timerText); }
}
