/*
 * Supplies a LinearLayoutManager for RecyclerView lists whose layout pass logs an
 * IndexOutOfBoundsException instead of letting it propagate out of the layout.
 */
package com.th.ringtone.maker.main.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    // Swallows the index inconsistency RecyclerView may throw while laying out children.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is logged under the tag TAG and not rethrown, so the layout pass ends
            // early at this point.
            Log.e("TAG", "meet a IOOBE in RecyclerView");
        }
    }
}
