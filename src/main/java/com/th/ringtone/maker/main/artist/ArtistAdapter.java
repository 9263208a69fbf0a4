/*
 * Shows artists as RecyclerView rows, each with the artist name, a track count, an album count and
 * a thumbnail loaded through Glide. The host passes a context, an initial list and a click
 * listener to the constructor. setItems swaps in a copy of a new list and redraws every row. A tap
 * on a row goes to the listener with the item and the position that were captured when that row
 * was last bound.
 */
package com.th.ringtone.maker.main.artist;

import android.content.Context;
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

import unnamed.ArtistItem;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    public final Context context;
    public final OnArtistClickListener listener;
    /**
     * May be null when passed to the constructor, and getItemCount then reports zero rows.
     * setItems always replaces it with a fresh copy.
     */
    public List<ArtistItem> items;

    public interface OnArtistClickListener {
        void onItemClick(ArtistItem artist, int position);
    }

    public static class ArtistViewHolder extends RecyclerView.ViewHolder {
        public TextView artistView;
        public TextView countView;
        public ImageView thumbView;
        public TextView titleView;

        public ArtistViewHolder(View view) {
            super(view);
            // The artist name is shown in the tv_album view and the album-count text in the
            // tv_artist view, as wired in onBindViewHolder.
            this.titleView = (TextView) view.findViewById(R.id.tv_album);
            this.countView = (TextView) view.findViewById(R.id.tv_count);
            this.thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
            this.artistView = (TextView) view.findViewById(R.id.tv_artist);
        }
    }

    public ArtistAdapter(Context context, List<ArtistItem> list, OnArtistClickListener listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        // Read from the holder, not from the position parameter, and captured together with the
        // item for the click handler below.
        int adapterPosition = holder.getAdapterPosition();
        ArtistItem artistItem = this.items.get(adapterPosition);
        holder.titleView.setText(artistItem.name);
        // The plural string is used only when the count is above 1, so 0 and 1 both take the
        // singular: 1 gives "1 " + audio, 3 gives "3 " + audios.
        holder.countView.setText(artistItem.audioCount > 1 ? String.valueOf(artistItem.audioCount) + " " + this.context.getResources().getString(R.string.audios) : String.valueOf(artistItem.audioCount) + " " + this.context.getResources().getString(R.string.audio));
        // The same singular/plural rule applies, and ", " is always appended, so 2 albums gives "2
        // " + albums + ", ".
        holder.artistView.setText((artistItem.albumCount > 1 ? String.valueOf(artistItem.albumCount) + " " + this.context.getResources().getString(R.string.albums) : String.valueOf(artistItem.albumCount) + " " + this.context.getResources().getString(R.string.album)) + ", ");
        // The placeholder icon shows until the thumbnail loads, and it stays if loading fails.
        Glide.with(this.context).load(artistItem.thumbnail).centerCrop().placeholder(R.drawable.ic_assignment_ind_24).into(holder.thumbView);
        // A fresh listener is set on every bind, so a recycled row never keeps the item from its
        // earlier binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(artistItem, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is requested before items are set.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    public void setItems(List<ArtistItem> list) {
        // A copy is taken, so later changes to the caller's list do not reach the adapter
        // unnoticed. Passing null throws from the ArrayList constructor.
        this.items = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
