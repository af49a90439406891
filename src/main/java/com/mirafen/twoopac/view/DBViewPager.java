/*
 * ViewPager whose swiping can be turned off. While paging is disabled, both touch handlers return
 * false before reaching ViewPager, so swipes are neither intercepted from children nor handled.
 * setCurrentItem still changes pages.
 */
package com.mirafen.twoopac.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DBViewPager extends ViewPager {
    private boolean isPagingEnabled = true;

    public DBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        isPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
