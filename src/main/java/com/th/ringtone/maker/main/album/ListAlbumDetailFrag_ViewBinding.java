/*
 * Wires the detail fragment's views and back button for ButterKnife. The constructor fills the
 * fragment's four view fields from the inflated layout and routes back-button clicks to
 * OnClickBack. unbind nulls those fields and detaches the click listener.
 */
package com.th.ringtone.maker.main.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ListAlbumDetailFrag_ViewBinding implements Unbinder {
    public ListAlbumDetailFrag target;

    public View backButton;

    public ListAlbumDetailFrag_ViewBinding(final ListAlbumDetailFrag target, View source) {
        this.target = target;

        // Each lookup throws if the layout lacks the id, and the quoted field description goes
        // into the message.
        target.rcView = Utils.findRequiredViewAsType(source, R.id.rc_view, "field 'rcView'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        target.tvThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'tvThumb'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'OnClickBack'");
        backButton = view;
        // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        ListAlbumDetailFrag target = this.target;
        // unbind may run only once per binding; a second call throws because target was already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcView = null;
        target.tvTitle = null;
        target.tvCount = null;
        target.tvThumb = null;

        backButton.setOnClickListener(null);
        backButton = null;
    }
}
