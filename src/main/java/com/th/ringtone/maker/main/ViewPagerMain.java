/*
 * A ViewPager that refuses all touch handling while it holds no child views, and otherwise hands
 * touch events to the stock ViewPager behavior unchanged.
 */
package com.th.ringtone.maker.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerMain extends ViewPager {
    public ViewPagerMain(Context context) {
        super(context);
    }

    public ViewPagerMain(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // With no pages added, returning false lets touches pass through rather than reach
        // ViewPager's dragging logic.
        if (getChildCount() == 0)
            return false;
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(motionEvent);
    }

}
