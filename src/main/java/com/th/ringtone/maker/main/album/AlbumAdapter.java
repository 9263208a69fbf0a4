/*
 * Shows a list of AlbumInfo rows in a RecyclerView. Each row gets the album title, an audio count
 * with singular or plural wording, the artist, and a thumbnail loaded by Glide. A tap reports the
 * album and its position to the optional AlbumClickListener. The list is replaced as a whole
 * through setItems, which copies the input and redraws every row.
 */
package com.th.ringtone.maker.main.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.th.ringtone.maker.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumInfo;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    public interface AlbumClickListener {
        void onItemClick(AlbumInfo item, int position);
    }
    public final Context context;
    public final AlbumClickListener listener;


    /**
     * May be null when the constructor receives null, in which case getItemCount reports zero.
     */
    public List<AlbumInfo> items;

    public AlbumAdapter(Context context, List<AlbumInfo> albums, AlbumClickListener listener) {
        this.context = context;
        this.items = albums;
        this.listener = listener;
    }
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The holder's current adapter position replaces the passed index, and that same value is
        // captured for the click callback.
        position = holder.getAdapterPosition();
        AlbumInfo album = items.get(position);
        holder.title.setText(album.title);
        // Only counts above 1 take the plural string, so 0 and 1 both use the singular; for
        // example, 0 gives "0 " followed by the audio string.
        String text = album.count > 1 ? album.count + " " + context.getResources().getString(R.string.audios) :
                album.count + " " + context.getResources().getString(R.string.audio);
        holder.count.setText(text);
        // A null or empty artist shows as the literal <unknown>, and a comma and space follow in
        // both cases.
        String artist = TextUtils.isEmpty(album.artist) ? "<unknown>, " : album.artist + ", ";
        holder.artist.setText(artist);
        Glide.with(context).load(album.thumbPath)
                .centerCrop()
                .placeholder(R.drawable.ic_album_24)
                .into(holder.thumb);

        int finalPosition = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(album, finalPosition);
                }
            }
        });
    }


    public void setItems(List<AlbumInfo> mData) {
        // Copying means later changes to the caller's list do not change what the adapter shows.
        items = new ArrayList<>(mData);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;
        public TextView artist;
        public ImageView thumb;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_album);
            count = itemView.findViewById(R.id.tv_count);
            thumb = itemView.findViewById(R.id.iv_thumb);
            artist = itemView.findViewById(R.id.tv_artist);
        }
    }
}
