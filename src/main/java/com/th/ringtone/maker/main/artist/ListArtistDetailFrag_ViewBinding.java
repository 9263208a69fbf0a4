/*
 * Links ListArtistDetailFrag's annotated view fields and its back-button handler to the views of
 * an inflated layout, in the form ButterKnife.bind looks up. The constructor fills each field by
 * view id and fails if a view is missing or has the wrong type. It also routes back-button taps
 * through a debouncing listener. unbind clears the fields and the listener again.
 */
package com.th.ringtone.maker.main.artist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.th.ringtone.maker.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ListArtistDetailFrag_ViewBinding implements Unbinder {
    public ListArtistDetailFrag target;
    public View clickView;

    public ListArtistDetailFrag_ViewBinding(ListArtistDetailFrag target, View source) {
        this.target = target;
        target.rcView = Utils.findRequiredViewAsType(source, R.id.rc_view, "field 'rcView'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        target.tvThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'tvThumb'", ImageView.class);
        // Kept in clickView so that unbind can detach the listener from this exact view.
        View view = Utils.findRequiredView(source, R.id.btn_back, "method 'OnClickBack'");
        this.clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnClickBack();
            }
        });
    }

    @Override
    public void unbind() {
        ListArtistDetailFrag frag = this.target;
        if (frag == null) {
            // Calling unbind a second time is an error, since the target has already been cleared.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            frag.rcView = null;
            frag.tvTitle = null;
            frag.tvCount = null;
            frag.tvThumb = null;
            this.clickView.setOnClickListener(null);
            this.clickView = null;
        }
    }
}
