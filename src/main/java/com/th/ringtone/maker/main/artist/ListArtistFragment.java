/*
 * Lists artists above a search box that narrows the list. Each text change sends the full query to
 * the controller's filterArtists, and the controller's results come back through setArtists into
 * ArtistAdapter. Tapping an artist puts a ListArtistDetailFrag into container_artist and hides the
 * list and search bar. isSelectionMode removes that page and shows them again. The layout is
 * inflated once and reused, and the text watcher is attached in onResume and detached in onPause.
 */
package com.th.ringtone.maker.main.artist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.ringtone.maker.ControlActivity;
import com.th.ringtone.maker.R;
import com.th.ringtone.maker.main.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import unnamed.ArtistItem;
import unnamed.ArtistListener;
import unnamed.AudioItemFragment;

@SuppressLint("NonConstantResourceId")
public class ListArtistFragment extends AudioItemFragment implements ArtistListener, ArtistAdapter.OnArtistClickListener, TextWatcher {
    @BindView(R.id.rc_view)
    public RecyclerView rcView;
    @BindView(R.id.search_filter)
    public EditText mEditText;
    @BindView(R.id.btn_delete_search)
    public ImageView btnDelete;
    @BindView(R.id.btn_search)
    public ImageView btnSearch;
    @BindView(R.id.view_search)
    public View viewSearch;
    /**
     * The cached layout, returned again by later onCreateView calls.
     */
    public View rootView;
    public ArtistAdapter adapter;

    public ListArtistFragment() {
    }

    /**
     * Only this constructor sets activity; the no-argument one leaves it unset.
     */
    public ListArtistFragment(ControlActivity controlActivity) {
        this.activity = controlActivity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registers this fragment as the controller's artist listener, which is how setArtists
        // reaches it.
        this.controller.setArtistListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // When the superclass check returns true, no view is built.
        if (finishIfActivityMissing()) {
            return null;
        }
        // The reused view is detached from any earlier parent first, because a View can have only
        // one parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        this.rootView = layoutInflater.inflate(R.layout.artist_fragment, viewGroup, false);
        ButterKnife.bind(this, rootView);
        // The adapter starts empty and is filled by setArtists.
        this.adapter = new ArtistAdapter(this.activity, new ArrayList<>(), this);
        this.rcView.setLayoutManager(new WrapContentLinearLayoutManager(this.activity));
        this.rcView.setAdapter(this.adapter);
        return this.rootView;
    }

    @OnClick(R.id.btn_delete_search)
    public void OnClickDelete() {
        // Clearing the text fires the watcher while the fragment is resumed, which refilters with
        // "" and swaps the button icons.
        this.mEditText.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The text listener is added here and removed in onPause, so each onResume adds it once.
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEditText.addTextChangedListener(this);
        }
        if (controller != null && mEditText != null) {
            // Filters with the current text straight away, because edits made while the watcher
            // was detached produced no filter call.
            controller.filterArtists(mEditText.getText().toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEditText != null) {
            mEditText.removeTextChangedListener(this);
        }
    }

    @Override
    public void setArtists(ArrayList<ArtistItem> artists) {
        if (adapter != null) {
            // Ignored until onCreateView has created the adapter.
            this.adapter.setItems(artists);
        }
    }

    // Closes an open artist detail page and shows the list again; returns true if it did.
    @Override
    public boolean isSelectionMode() {
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentById(R.id.container_artist);
        if (!(fragment instanceof ListArtistDetailFrag)) {
            // When no detail page is shown, the superclass decides the result.
            return super.isSelectionMode();
        }
        supportFragmentManager.beginTransaction().remove(fragment).commit();
        supportFragmentManager.popBackStack();
        rcView.setVisibility(View.VISIBLE);
        viewSearch.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onItemClick(ArtistItem artist, int position) {
        // replace keeps at most one detail page in the container. The list and search bar are made
        // INVISIBLE rather than GONE, so they keep their layout space.
        this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_artist, new ListArtistDetailFrag(this.activity, artist)).commit();
        rcView.setVisibility(View.INVISIBLE);
        viewSearch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Empty text shows the search icon and hides the delete button; any text shows the delete
        // button and hides the search icon.
        btnDelete.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
        btnSearch.setVisibility(TextUtils.isEmpty(charSequence) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit and filters with the whole current text, not just the changed
        // part.
        if (controller != null && mEditText != null) {
            controller.filterArtists(mEditText.getText().toString());
        }
    }
}
