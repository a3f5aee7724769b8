/*
 * ViewPager meant to sit inside another ViewPager. When asked whether a child can scroll, it
 * answers yes for any nested pager, so a drag over that child is left to the child instead of
 * turning this pager's page. A flag lets callers switch this pager's own paging off, after which
 * it neither intercepts nor consumes touches.
 */
package com.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A {@link android.support.v4.view.ViewPager} which allows horizontal swiping <i>inside</i> a parent {@link android.support.v4.view.ViewPager}.  */
@SuppressLint("ClickableViewAccessibility")
public class NestingViewPager extends ViewPager {

    private boolean pagingEnabled;

    public NestingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paging starts enabled, as in the single-argument constructor.
        this.pagingEnabled = true;
    }

    public NestingViewPager(Context context) {
        super(context);
        this.pagingEnabled = true;
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // The v != this test matters: the pager checks itself with v == this, and answering true
        // there would block its own swipes.
        if (v != this && v instanceof ViewPager) {
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With paging off, returning false lets touches pass to other views instead of moving
		// pages.
		if (this.pagingEnabled) {
	        return super.onTouchEvent(ev);
	    }
	    return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    if (this.pagingEnabled) {
	        return super.onInterceptTouchEvent(ev);
	    }
	    return false;
	}
	
	public void setPagingEnabled(boolean b) {
        this.pagingEnabled = b;
    }
}
