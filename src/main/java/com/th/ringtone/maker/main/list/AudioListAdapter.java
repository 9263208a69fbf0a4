/*
 * Binds AudioItem rows to a RecyclerView and marks as playing the one row whose path equals
 * playingPath. A normal row shows a type icon and detail line; the playing row shows a pause icon,
 * an accent-colored name and the control row, and its holder is handed to the listener so progress
 * can be drawn into it. Clicks on a row, its options button and its edit button go to the
 * RowListener with the item and its bound position. setPlayingPath does not refresh anything, so
 * callers must notify the affected positions themselves.
 */
package com.th.ringtone.maker.main.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.th.ringtone.maker.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioItem;
import unnamed.ThemeUtils;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {

    public interface RowListener {
        void onPlayClick(AudioItem selectedItem, int selectedIndex);

        void onOptionsClick(AudioItem selectedItem, int selectedIndex);

        void onRowClick(AudioItem selectedItem, int selectedIndex, int lastSelectedIndex);

        /**
         * Called on every bind of the playing row, so it can fire more than once for the same
         * item.
         */
        void onPlayingRowBound(RowHolder boundHolder);
    }

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    public List<AudioItem> items;
    public final Context context;
    public final RowListener listener;
    /**
     * Null or empty means nothing is playing; otherwise it is compared by exact string equality
     * with AudioItem.path.
     */
    public String playingPath;

    public AudioListAdapter(Context context,
                            List<AudioItem> items,
                            RowListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void clearPlayingPath(){
        if (!TextUtils.isEmpty(playingPath)) {
            if (items != null) {
                // The probe item carries only the playing path, so finding it depends on how
                // AudioItem.equals compares items; if nothing matches, playingPath is left
                // unchanged and no row is refreshed.
                int index = items.indexOf(
                        new AudioItem(-1, playingPath, "",
                                "", "",
                                -1, "", -1, "")
                );
                if (index >= 0) {
                    playingPath = "";
                    notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Returns the index of the first item whose path equals playingPath, or -1 when the list is
     * null, the path is empty or no item matches.
     */
    public int indexOfPlaying() {
        int index = -1;
        if (items != null && !TextUtils.isEmpty(playingPath)) {
            for (AudioItem item : items) {
                if (TextUtils.equals(item.path, playingPath)) {
                    index = items.indexOf(item);
                    break;
                }
            }
        }
        return index;
    }

    // Maps the audio type to its row icon
    public final int iconForType(int type) {
        // Types 5, 6 and 7 get ringtone, alarm and notification icons; any other value, such as 3,
        // falls back to the music icon.
        switch (type) {
            case 6:
                return R.drawable.ic_alarm;
            case 7:
                return R.drawable.ic_notification;
            case 5:
                return R.drawable.ic_ringtone;
            default:
                return R.drawable.ic_music;

        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_audio, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The position is captured once here and used by the click listeners below, so they report
        // the position the row had when it was bound.
        final int adapterPosition = holder.getAdapterPosition();
        final AudioItem item = items.get(adapterPosition);

        holder.name.setText(item.name);
        holder.title.setText(item.title);

        if (TextUtils.isEmpty(playingPath)
                || !playingPath.equals(item.path)) {
            // Glide shows the music icon while loading and crops the type icon into the row's
            // image view.
            com.bumptech.glide.Glide.with(context).load(iconForType(item.type)).centerCrop().placeholder(R.drawable.ic_music)
                    .into(holder.icon);
            holder.name.setTextColor(ThemeUtils.getTextColor(context));
            holder.controlRow.setVisibility(View.GONE);
            holder.detailRow.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setImageResource(R.drawable.ic_pause_result);
            holder.name.setTextColor(ThemeUtils.getAccentColor(context));
            holder.controlRow.setVisibility(View.VISIBLE);
            holder.detailRow.setVisibility(View.GONE);
            if (listener != null) {
                // The listener receives the holder so it can update the seek bar and timer views
                // on the playing row.
                listener.onPlayingRowBound(holder);
            }
        }
        holder.duration.setText(item.duration);
        // An empty or null artist or album is shown as "<unknown>".
        String artist = TextUtils.isEmpty(item.artist)
                ? "<unknown>" : item.artist;
        String album = TextUtils.isEmpty(item.album)
                ? "<unknown>" : item.album;
        holder.artist.setText(artist);
        holder.album.setText(album);

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsClick(item, adapterPosition);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onPlayClick(item, adapterPosition);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRowClick(item,
                            adapterPosition,
                            indexOfPlaying());
                }
            }
        });
    }

    public void setItems(List<AudioItem> items) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setPlayingPath(String path) {
        // No notify call is made here; a row only changes appearance after its position is
        // rebound.
        playingPath = path;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    /**
     * Holds the child views of one item_audio row, looked up once per holder.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView title;
        public LinearLayout controlRow;
        public LinearLayout detailRow;

        public TextView timerPreview;
        public TextView sizePreview;
        public ImageView optionsButton;
        public ImageView editButton;
        public IndicatorSeekBar seekBar;

        public TextView artist;
        public TextView album;
        public TextView duration;

        public RowHolder(View row) {
            super(row);
            icon = row.findViewById(R.id.row_icon);
            name = row.findViewById(R.id.row_name);
            title = row.findViewById(R.id.row_title);
            controlRow = row.findViewById(R.id.ln_control);
            detailRow = row.findViewById(R.id.ln_detail);

            // The adapter does not set these preview views or the seek bar; the listener reaches
            // them through onPlayingRowBound.
            timerPreview = row.findViewById(R.id.timer_current_preview);
            sizePreview = row.findViewById(R.id.time_size_preview);
            optionsButton = row.findViewById(R.id.row_options_button);
            editButton = row.findViewById(R.id.row_edit_button);
            seekBar = row.findViewById(R.id.seekbar_preview);

            artist = row.findViewById(R.id.row_artist);
            album = row.findViewById(R.id.row_album);
            duration = row.findViewById(R.id.tv_duration);
        }
    }
}
