/*
 * Fragment that lists audio files, filters them by a search box and plays a preview when a row is
 * tapped. Text typed in mEditText is saved to SearchHistory and passed to the controller as a song
 * filter, and the controller returns matches through showSongs. togglePlayback either stops the
 * current preview or starts the selected file through the activity and records its path in the
 * adapter. When the playing row is rebound, the adapter calls back so progress updates restart on
 * that holder. The text watcher lives from onResume to onPause, and the EventBus subscription from
 * onStart to onStop.
 */
package com.th.ringtone.maker.main.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.main.utils.WrapContentLinearLayoutManager;
import com.th.ringtone.maker.scan.ScanActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AudioItem;
import unnamed.AudioItemFragment;
import unnamed.RefreshEvent;
import unnamed.SearchHistory;
import unnamed.SongListView;

/**
 * Silences the lint warning about switching on R.id values, which onClick does.
 */
@SuppressLint("NonConstantResourceId")
public class ListFileFragment extends AudioItemFragment implements TextWatcher, View.OnClickListener, SongListView, AudioListAdapter.RowListener {

    @BindView(R.id.search_filter_main_ui)
    public EditText mEditText;

    @BindView(R.id.btn_delete_search)
    public ImageView btnDeleteSearch;

    @BindView(R.id.btn_search)
    public ImageView btnSearch;

    @BindView(R.id.tv_please)
    public TextView tvPlease;

    @BindView(R.id.rv_view)
    public RecyclerView mRcView;

    public View rootView;
    public AudioListAdapter adapter = null;

    public ListFileFragment(ControlActivity activity) {
        this.activity = activity;
    }

    /**
     * The framework uses this no-argument constructor when it recreates the fragment, and it sets
     * no activity here.
     */
    public ListFileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the SongListView, so the controller delivers results through
        // showSongs and onDataRefresh.
        controller.setSongListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button replaces the search icon only while the box has text.
        if (s != null && !s.toString().isEmpty()) {
            btnDeleteSearch.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.GONE);
        } else {
            btnDeleteSearch.setVisibility(View.GONE);
            btnSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayClick(AudioItem selectedItem, int selectedIndex) {
        this.selectedItem = selectedItem;
        openEditor();
    }

    @Override
    public void onOptionsClick(AudioItem selectedItem, int selectedIndex) {
        this.selectedItem = selectedItem;
        showMenuDialog(selectedItem, selectedIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (finishIfActivityMissing()) {
            // No view is built when finishIfActivityMissing reports true.
            return null;
        }

        // Reuse the already inflated view, detached from its old parent
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.audio_fragment, container, false);
        ButterKnife.bind(this, rootView);
        btnDeleteSearch.setOnClickListener(this);
        TextView tvScan = rootView.findViewById(R.id.tv_scan);
        tvScan.setOnClickListener(this);
        // The scan link is underlined by wrapping its text in an HTML u tag.
        tvScan.setText(Html.fromHtml("<u>" + getResources().getString(R.string.scan_audio) + "</u>"));
        TextView tvScanHide = rootView.findViewById(R.id.tv_scan_hide);
        tvScanHide.setText("(" + getResources().getString(R.string.scan_hide) + ")");
        // The adapter starts empty; rows only appear once the controller calls showSongs.
        adapter = new AudioListAdapter(activity, new ArrayList<>(), this);
        mRcView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mRcView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Filters are reset with the view, so a new view starts unfiltered until onResume applies
        // the box's text again.
        if (controller != null) controller.resetFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEditText != null) {
            // This pairs with addTextChangedListener in onResume(). Without the removal, each call
            // to onResume() would register this watcher once more.
            mEditText.removeTextChangedListener(this);
        }
    }

    @Override
    public void onListenSelected(int selectedIndex) {
        super.onListenSelected(selectedIndex);
        // The index of the row playing before the toggle is read first, so togglePlayback can
        // refresh both the old row and the new one.
        togglePlayback(selectedIndex, adapter.indexOfPlaying());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete_search:
                mEditText.setText("");
                break;
            case R.id.tv_scan:
                Intent intent = new Intent(activity, ScanActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on every edit, including the empty text set by the clear button, so each
        // intermediate text goes to SearchHistory and to the filter.
        SearchHistory.save(getActivity(), mEditText.getText().toString());

        if (controller != null) {
            controller.setSongFilter(mEditText.getText().toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // RefreshEvent arrives on the main thread; it stops playback and clears the highlight
        // without notifying rows.
        if (activity != null) activity.releasePlayer();

        if (adapter != null) adapter.setPlayingPath("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Edits made while paused are not watched, so the current text is applied to the filter
        // again here.
        if (controller != null && mEditText != null) controller.setSongFilter(this.mEditText.getText().toString());

        if (mEditText != null) {
            // This input type turns off keyboard suggestions for the search box.
            mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEditText.addTextChangedListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so each onStart registers exactly once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showSongs(ArrayList<AudioItem> songs) {
        if (adapter != null) {
            adapter.setItems(songs);
            // The hint stays visible with four or fewer songs; for example, four songs show it and
            // five hide it.
            if (adapter.getItemCount() > 4) {
                tvPlease.setVisibility(View.GONE);
            } else {
                tvPlease.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDataRefresh() {
        // Clears the playing highlight when the controller reports that the data changed.
        if (adapter != null) adapter.clearPlayingPath();
    }

    @Override
    public void editRingtone() {
        super.editRingtone();
    }

    public final void togglePlayback(int position, int oldPosition) {
        // Pending progress callbacks are removed first, so the old row stops updating whichever
        // branch runs.
        handler.removeCallbacks(progressUpdater);
        // An empty path never counts as the same item, even when the adapter's playing path is
        // also empty.
        boolean isSamePlaying = TextUtils.equals(adapter.getPlayingPath(), selectedItem.path) && !TextUtils.isEmpty(selectedItem.path);

        if (isSamePlaying) {
            activity.releasePlayer();
            adapter.setPlayingPath("");
            adapter.notifyItemChanged(oldPosition);
            adapter.notifyItemChanged(position);
        } else {
            try {
                // The path is recorded before playFile, so the rows notified below bind with the
                // new playing state.
                adapter.setPlayingPath(selectedItem.path);
                activity.playFile(selectedItem.path);
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(position);
                startProgressUpdates();
            } catch (Exception e) {
                // If starting playback throws, the path is cleared and the player released, and
                // only the previously playing row is refreshed before the error toast.
                adapter.setPlayingPath("");
                activity.releasePlayer();
                adapter.notifyItemChanged(oldPosition);
                Toast.makeText(activity, getString(R.string.play_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPlayingRowBound(AudioListAdapter.RowHolder playingHolder) {
        // The bound holder becomes the target for progress updates, which restart because a rebind
        // can replace the holder.
        playingItem = playingHolder;
        startProgressUpdates();
    }

    @Override
    public void onRowClick(AudioItem selectedItem, int selectedIndex, int oldPosition) {
        this.selectedItem = selectedItem;
        // oldPosition is the adapter's playing index taken at click time, before any change.
        togglePlayback(selectedIndex, oldPosition);
    }
}
