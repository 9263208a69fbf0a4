/*
 * Shows one album's audio files as a header with title, count and thumbnail, above a list driven
 * by AudioListAdapter whose rows can play, stop or open options for an item. onCreate registers
 * the fragment as the controller's album-detail listener, and onCreateView asks the controller to
 * select the album. The controller answers through onSongsLoaded, which fills the list and
 * rewrites the header count. Playback state lives in the adapter's playing path: playAudio toggles
 * it and has the host activity play or release, and EventBus reset and refresh events clear it.
 */
package com.th.ringtone.maker.main.album;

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

import unnamed.AlbumDetailListener;
import unnamed.AlbumInfo;
import unnamed.AudioItem;
import unnamed.AudioItemFragment;
import unnamed.PlayerResetEvent;
import unnamed.RefreshEvent;

@SuppressLint("NonConstantResourceId")
public class ListAlbumDetailFrag extends AudioItemFragment
        implements AlbumDetailListener, AudioListAdapter.RowListener {
    public AlbumInfo album;
    public AudioListAdapter adapter;
    public View rootView;
    @BindView(R.id.rc_view) public RecyclerView rcView;
    @BindView(R.id.tv_title) public TextView tvTitle;
    @BindView(R.id.tv_count) public TextView tvCount;
    @BindView(R.id.iv_thumb) public ImageView tvThumb;

    public ListAlbumDetailFrag() {
    }

    /**
     * The no-argument constructor leaves activity and album null, so an instance built that way
     * finishes its host activity in onCreateView.
     */
    public ListAlbumDetailFrag(ControlActivity activity, AlbumInfo album) {
        this.activity = activity;
        this.album = album;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.setAlbumDetailListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Without both an activity and an album there is nothing to show, so the host activity is
        // closed and no view is returned.
        if (activity == null || album == null) {
            getActivity().finish();
            return null;
        }
        // The inflated view is kept across view recreations. It is detached from any old parent so
        // it can be attached again, which skips rebinding and a second album load.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.detail_fragment, container, false);
        ButterKnife.bind(this, rootView);
        bindHeader();
        adapter = new AudioListAdapter(activity, new ArrayList<>(), this);
        rcView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        rcView.setAdapter(adapter);
        // Runs after the adapter exists, since onSongsLoaded drops results while adapter is null.
        controller.selectAlbum(album);
        return rootView;
    }

    public final void bindHeader() {
        tvTitle.setText(album.title);
        String count = album.count > 1 ? album.count + " " + activity.getResources().getString(R.string.audios)
                : album.count + " " + activity.getResources().getString(R.string.audio);
        tvCount.setText(count);
        Glide.with(activity).load(album.thumbPath)
                .centerCrop()
                .placeholder(R.drawable.ic_album_24)
                .into(tvThumb);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop, so events reach this fragment only
        // between the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayerResetEvent event) {
        // A reset stops playback and clears the adapter's playing path, so no row stays marked as
        // playing.
        if (activity != null) {
            activity.releasePlayer();
        }

        if (adapter != null) {
            adapter.clearPlayingPath();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        if (activity != null) {
            activity.releasePlayer();
        }

        if (adapter != null) {
            // A refresh also stops playback, but it clears the mark by setting an empty path
            // instead of calling clearPlayingPath.
            adapter.setPlayingPath("");
        }

    }

    @Override
    public void openEditor() {
        editRingtone();
    }

    @Override
    public void onFileDeleted() {
        super.onFileDeleted();
        adapter.setPlayingPath("");
    }

    @Override
    public void onSongsLoaded(ArrayList<AudioItem> mData) {
        if (adapter != null) {
            // The header count is recomputed from the loaded list rather than album.count, so it
            // matches the rows shown; sizes 0 and 1 use the singular string.
            adapter.setItems(mData);
            String count = mData.size() > 1 ? mData.size() + " " + activity.getResources().getString(R.string.audios)
                    : mData.size() + " " + activity.getResources().getString(R.string.audio);
            tvCount.setText(count);
        }
    }



    @Override
    public void onPlayClick(AudioItem item, int index) {
        selectedItem = item;
        editRingtone();
    }

    @Override
    public void onOptionsClick(AudioItem item, int index) {
        this.selectedItem = item;
        showMenuDialog(item, index);
    }

    @Override
    public void onDataRefresh() {
        if (adapter != null) {
            adapter.clearPlayingPath();
        }
    }

    @Override
    public void onRowClick(AudioItem audio, int position, int lastPlayingPosition) {
        selectedItem = audio;
        playAudio(position, lastPlayingPosition);
    }

    @Override
    public void onListenSelected(int playingPosition) {
        super.onListenSelected(playingPosition);
        // The playing row's index is read before playAudio changes the playing path, so the old
        // row can still be redrawn.
        int lastPlayingPosition = adapter.indexOfPlaying();
        playAudio(playingPosition, lastPlayingPosition);
    }

    @Override
    public void onPlayingRowBound(AudioListAdapter.RowHolder row) {
        // A rebound playing row becomes the row whose progress is updated, and updates restart for
        // it.
        playingItem = row;
        startProgressUpdates();
    }

    // Tapping the playing row again stops it; otherwise the selected item starts playing.
    public final void playAudio(int position, int lastPlayingPosition) {
        // Pending progress updates are cancelled first, so none run against a row that is being
        // changed.
        handler.removeCallbacks(progressUpdater);
        // An empty selected path never counts as a match, so an item without a path always goes to
        // the play branch.
        if (TextUtils.equals(adapter.getPlayingPath(), selectedItem.path) && !TextUtils.isEmpty(selectedItem.path)) {
            activity.releasePlayer();
            adapter.setPlayingPath("");
            adapter.notifyItemChanged(lastPlayingPosition);
            adapter.notifyItemChanged(position);
            return;
        }
        try {
            // The path is marked before playFile. If anything in the try throws, the catch unmarks
            // it, releases the player, redraws the previous row and shows the play_error toast.
            adapter.setPlayingPath(selectedItem.path);
            activity.playFile(selectedItem.path);
            adapter.notifyItemChanged(lastPlayingPosition);
            adapter.notifyItemChanged(position);
            startProgressUpdates();
        } catch (Exception e) {
            adapter.setPlayingPath("");
            activity.releasePlayer();
            adapter.notifyItemChanged(lastPlayingPosition);
            Toast.makeText(activity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btn_back)
    public void OnClickBack() {
        activity.onBackPressed();
    }

}
