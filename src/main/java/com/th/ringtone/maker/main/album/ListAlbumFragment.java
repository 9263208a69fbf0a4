/*
 * Lists albums with a search box, and opens an album's detail page in the activity's fragment
 * container when a row is tapped. onCreate registers the fragment as the controller's album
 * listener. Filtering is requested on resume and after every text edit, and the controller returns
 * results through onAlbumsLoaded. While a detail page is open the list and search bar are hidden,
 * and isSelectionMode removes the page and shows them again.
 */
package com.th.ringtone.maker.main.album;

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
import java.util.List;

import unnamed.AlbumInfo;
import unnamed.AlbumListener;
import unnamed.AudioItemFragment;

@SuppressLint("NonConstantResourceId")
public class ListAlbumFragment extends AudioItemFragment
        implements AlbumListener, AlbumAdapter.AlbumClickListener, TextWatcher {
    public View rootView;
    @BindView(R.id.rc_view) public RecyclerView rcView;
    @BindView(R.id.search_filter) public EditText mEditText;
    @BindView(R.id.btn_delete_search) public ImageView btnDelete;
    @BindView(R.id.btn_search) public ImageView btnSearch;
    @BindView(R.id.view_search) public View viewSearch;
    public AlbumAdapter adapter;

    public ListAlbumFragment() {
    }

    public ListAlbumFragment(ControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.setAlbumListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the removal in onPause, since adding the same watcher twice would
        // run afterTextChanged twice per edit.
        if (mEditText != null) {
            mEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEditText.addTextChangedListener(this);
        }

        if (controller != null) {
            // Filtering with the current text on each resume refreshes the album list, including
            // when the box is empty.
            controller.filterAlbums(mEditText.getText().toString());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        if (finishIfActivityMissing()) {
            return null;
        }
        // A view kept from an earlier onCreateView is detached from its old parent and reused,
        // which keeps the adapter and its items.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.album_fragment, container, false);
        ButterKnife.bind(this, rootView);
        adapter = new AlbumAdapter(activity, new ArrayList<>(), this);
        rcView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        rcView.setAdapter(adapter);
        return rootView;
    }



    @Override
    public void onAlbumsLoaded(List<AlbumInfo> mData) {
        if (adapter != null) {
            // setItems copies the list, so the controller may keep changing its own.
            adapter.setItems(mData);
        }
    }

    @Override
    public void onItemClick(AlbumInfo item, int position) {
        // The detail fragment replaces whatever sits in the activity's container. The list stays
        // in this fragment's own view and is only hidden.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainerView, new ListAlbumDetailFrag(activity, item)).commit();

        rcView.setVisibility(View.INVISIBLE);
        viewSearch.setVisibility(View.INVISIBLE);
    }

    // Closes an open album detail page before falling back to the default handling.
    @Override
    public boolean isSelectionMode() {
        // Returning true reports that this call handled the request by closing the detail page.
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment detail = fm.findFragmentById(R.id.fragmentContainerView);
        if (detail instanceof ListAlbumDetailFrag) {
            fm.beginTransaction().remove(detail).commit();
            rcView.setVisibility(View.VISIBLE);
            viewSearch.setVisibility(View.VISIBLE);
            return true;
        }
        return super.isSelectionMode();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only while there is text, and the search icon only while the box
        // is empty, so exactly one of the two is visible.
        btnDelete.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        btnSearch.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (controller != null) {
            // Runs once per edit. This includes the clear done by OnClickDelete, which filters
            // with an empty string.
            controller.filterAlbums(mEditText.getText().toString());
        }
    }

    @OnClick(R.id.btn_delete_search)
    public void OnClickDelete() {
        // While the watcher is registered, clearing the text passes through it, which resets the
        // buttons and filters again.
        mEditText.setText("");
    }

}
