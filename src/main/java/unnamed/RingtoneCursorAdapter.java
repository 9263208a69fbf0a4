/*
 * Binds each row of a MediaStore audio cursor into a recycled item_audio view. Each bind reads the
 * row's path, title, optional artist and album, and a duration worked out from the file path, then
 * attaches new click listeners from the fragment. Comparing playingPath with the row's path picks
 * which panel and icon the row shows. Changing playingPath has no effect until rows are bound
 * again. The playing row also hands its seek bar to the fragment, but only while the activity
 * holds a player.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.th.ringtone.maker.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;

/**
 * The SD card tab's rows (item_audio) over a MediaStore cursor. The row body plays, the edit
 * button opens the editor and the options button opens the menu, all through the fragment's
 * listeners. The row whose path is playingPath ("" for none) shows the player controls.
 */
public class RingtoneCursorAdapter extends CursorAdapter {
    /**
     * Supplies the row listeners, the activity whose player is checked, and bindSeekBar.
     */
    public final SdCardAudioFragment fragment;
    public final LayoutInflater inflater;
    /**
     * Must never be null, since every bind calls playingPath.equals(path).
     */
    public String playingPath = "";

    public RingtoneCursorAdapter(Context context, Cursor cursor, int flags, SdCardAudioFragment fragment) {
        super(context, cursor, flags);
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself.
        return inflater.inflate(R.layout.item_audio, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // DATA and TITLE must be in the cursor's projection: getColumnIndexOrThrow throws if they
        // are missing, whereas getColumnIndex below returns -1.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        ImageView icon = view.findViewById(R.id.row_icon);
        TextView name = view.findViewById(R.id.row_name);
        // Shows only the last path segment, e.g. /sdcard/Music/a.mp3 gives a.mp3.
        name.setText(new File(path).getName());
        ((TextView) view.findViewById(R.id.row_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
        // ARTIST and ALBUM are only in the full projection.
        int artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        int album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        ((TextView) view.findViewById(R.id.row_artist)).setText(artist < 0 ? "" : cursor.getString(artist));
        ((TextView) view.findViewById(R.id.row_album)).setText(album < 0 ? "" : cursor.getString(album));
        ((TextView) view.findViewById(R.id.tv_duration)).setText(MediaUtils.formatPathDuration(path));
        // Listeners are created on every bind because a recycled view may now show a different
        // row. The body's listener is given this row's view.
        view.findViewById(R.id.row_options_button).setOnClickListener(fragment.new MoreButtonListener());
        view.findViewById(R.id.row_edit_button).setOnClickListener(fragment.new ItemOpenListener());
        view.findViewById(R.id.view_item).setOnClickListener(fragment.new MenuClickListener(view));
        // Matching is by exact full path string.
        boolean playing = playingPath.equals(path);
        // Exactly one of the control and detail panels is visible in any bound row.
        view.findViewById(R.id.ln_control).setVisibility(playing ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ln_detail).setVisibility(playing ? View.GONE : View.VISIBLE);
        if (playing) {
            icon.setImageResource(R.drawable.ic_pause_result);
            name.setTextColor(ThemeUtils.getAccentColor(context));
            // Without a player the playing row still shows its controls, but no seek bar is bound.
            if (fragment.activity.mediaPlayer != null) {
                fragment.bindSeekBar((IndicatorSeekBar) view.findViewById(R.id.seekbar_preview));
            }
        } else {
            icon.setImageResource(typeIcon(cursor));
            name.setTextColor(ThemeUtils.getTextColor(context));
        }
    }

    /**
     * Checks in a fixed order, ringtone then alarm then notification, with music as the fallback.
     * A row flagged as both ringtone and alarm gets the ringtone icon. All three IS_ columns must
     * be in the projection.
     */
    public final int typeIcon(Cursor cursor) {
        if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
            return R.drawable.ic_ringtone;
        } else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
            return R.drawable.ic_alarm;
        } else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
            return R.drawable.ic_notification;
        }
        return R.drawable.ic_music;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    public void setPlayingPath(String playingPath) {
        this.playingPath = playingPath;
    }
}
