/*
 * Shows one artist's tracks: a header with the name, track count and thumbnail, and a list that
 * fills when the controller calls setTracks after selectArtist. Its layout is inflated once and
 * reused on later onCreateView calls. Tapping a row toggles playback through the activity's
 * player. The adapter's playing path is kept in step with the player so the affected rows redraw.
 * The play button and openEditor both open the editor for selectedItem. Between onStart and
 * onStop, EventBus refresh and reset events clear the playing state.
 */
package com.th.ringtone.maker.main.artist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.main.list.AudioListAdapter;
import com.th.ringtone.maker.main.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ArtistDetailListener;
import unnamed.ArtistItem;
import unnamed.AudioItem;
import unnamed.AudioItemFragment;
import unnamed.PlayerResetEvent;
import unnamed.RefreshEvent;

@SuppressLint("NonConstantResourceId")
public class ListArtistDetailFrag extends AudioItemFragment implements ArtistDetailListener, AudioListAdapter.RowListener {
    @BindView(R.id.rc_view)
    public RecyclerView rcView;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_count)
    public TextView tvCount;
    @BindView(R.id.iv_thumb)
    public ImageView tvThumb;
    /**
     * Holds the inflated layout so that later onCreateView calls return the same view instead of
     * inflating again.
     */
    public View rootView;
    public AudioListAdapter adapter;
    public ArtistItem artist;

    /**
     * Leaves artist and activity null, so a fragment created this way finishes its host activity
     * in onCreateView.
     */
    public ListArtistDetailFrag() {
    }

    public ListArtistDetailFrag(ControlActivity controlActivity, ArtistItem artist) {
        this.artist = artist;
        this.activity = controlActivity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent refreshEvent) {
        if (this.adapter != null) {
            this.adapter.setPlayingPath("");
            this.adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerResetEvent event) {
        if (this.activity != null) {
            this.activity.releasePlayer();
        }
        if (this.adapter != null) {
            this.adapter.clearPlayingPath();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers this fragment as the controller's artist-detail listener, which is how
        // setTracks reaches it.
        this.controller.setArtistDetailListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With no artist or activity there is nothing to show, so the host activity is finished
        // and no view is returned.
        if (activity == null || artist == null) {
            getActivity().finish();
            return null;
        }
        // The cached view may still be attached to an earlier container. It is detached first
        // because a View can have only one parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        this.rootView = layoutInflater.inflate(R.layout.detail_fragment, viewGroup, false);
        ButterKnife.bind(this, rootView);
        // The header count first shows the artist's stored audioCount. setTracks later overwrites
        // it with the size of the list actually loaded.
        updateHeader();
        this.adapter = new AudioListAdapter(this.activity, new ArrayList<>(), this);
        this.rcView.setLayoutManager(new WrapContentLinearLayoutManager(this.activity));
        this.rcView.setAdapter(this.adapter);
        // Asks the controller for this artist's tracks. The empty adapter is filled when setTracks
        // is called.
        this.controller.selectArtist(this.artist);
        return this.rootView;
    }

    @OnClick(R.id.btn_back)
    public void OnClickBack() {
        activity.onBackPressed();
    }

    @Override
    public void onPlayingRowBound(AudioListAdapter.RowHolder rowHolder) {
        // Keeps the holder of the playing row so that progress updates draw into it.
        this.playingItem = rowHolder;
        startProgressUpdates();
    }

    @Override
    public void setTracks(ArrayList<AudioItem> tracks) {
        // Ignored until onCreateView has built the adapter, which also means tvCount is already
        // bound.
        if (this.adapter != null) {
            this.adapter.setItems(tracks);
            int size = tracks.size();
            // Uses the same plural rule as the header: 1 gives "1 " + audio, 4 gives "4 " +
            // audios, and 0 falls back to the singular.
            this.tvCount.setText(size > 1 ? String.valueOf(size) + " " + this.activity.getResources().getString(R.string.audios) : String.valueOf(size) + " " + this.activity.getResources().getString(R.string.audio));
        }
    }

    @Override
    public void onDataRefresh() {
        if (this.adapter != null) {
            // Clears the playing marker without redrawing the rows.
            this.adapter.clearPlayingPath();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Keep the two in step so events stop arriving once
        // onStop has run.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPlayClick(AudioItem audioItem, int position) {
        // The play button opens the editor. Playback itself starts only from a row tap
        // (onRowClick).
        this.selectedItem = audioItem;
        editRingtone();
    }

    @Override
    public void onOptionsClick(AudioItem audioItem, int position) {
        this.selectedItem = audioItem;
        showMenuDialog(audioItem, position);
    }

    @Override
    public void openEditor() {
        editRingtone();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateHeader() {
        this.tvTitle.setText(this.artist.name);
        this.tvCount.setText(this.artist.audioCount > 1 ? String.valueOf(this.artist.audioCount) + " " + this.activity.getResources().getString(R.string.audios) : String.valueOf(this.artist.audioCount) + " " + this.activity.getResources().getString(R.string.audio));
        Glide.with(this.activity).load(this.artist.thumbnail).centerCrop().placeholder(R.drawable.ic_assignment_ind_24).into(this.tvThumb);
    }

    // Toggles playback of the selected item: stops it if it is already playing, otherwise starts it.
    private void playTrack(int position, int lastPlayingPosition) {
        // Pending progress updates are cancelled before playback state changes, so the old row
        // stops being updated.
        this.handler.removeCallbacks(this.progressUpdater);
        // Playback starts when the selected path differs from the playing one or is empty. It
        // stops only when the same non-empty path is tapped again. Example: with A playing,
        // tapping B plays B and redraws both rows; tapping B again releases the player.
        if (!TextUtils.equals(this.adapter.getPlayingPath(), this.selectedItem.path) || TextUtils.isEmpty(this.selectedItem.path)) {
            try {
                this.adapter.setPlayingPath(this.selectedItem.path);
                this.activity.playFile(this.selectedItem.path);
                // lastPlayingPosition is the previously playing position (see onListenSelected)
                // and position is the selected one. Both are passed on.
                this.adapter.notifyItemChanged(lastPlayingPosition);
                this.adapter.notifyItemChanged(position);
                startProgressUpdates();
            } catch (Exception e) {
                this.adapter.setPlayingPath("");
                this.activity.releasePlayer();
                Toast.makeText(this.activity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            this.activity.releasePlayer();
            this.adapter.setPlayingPath("");
            this.adapter.notifyItemChanged(lastPlayingPosition);
            this.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onRowClick(AudioItem audioItem, int position, int lastPlayingPosition) {
        this.selectedItem = audioItem;
        playTrack(position, lastPlayingPosition);
    }

    @Override
    public void onFileDeleted() {
        super.onFileDeleted();
        // Clears the playing marker after a file is deleted.
        this.adapter.setPlayingPath("");
    }

    @Override
    public void onListenSelected(int playingPosition) {
        super.onListenSelected(playingPosition);
        // indexOfPlaying gives the row that is playing now, so that row is redrawn along with the
        // chosen one.
        playTrack(playingPosition, this.adapter.indexOfPlaying());
    }
}
