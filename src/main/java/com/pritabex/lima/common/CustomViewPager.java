/*
 * A ViewPager whose swiping between pages stays off until setSwipeEnabled(true) is called.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	private boolean swipeEnabled = false;

	public CustomViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With swiping disabled both touch handlers return false without reaching ViewPager, and any
	 * exception thrown by ViewPager is swallowed and reported as an unhandled event.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		try {
			return swipeEnabled && super.onInterceptTouchEvent(ev);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		try {
			return swipeEnabled ? super.onTouchEvent(ev) : false;
		} catch (final Exception e) {
			return false;
		}
	}

	public void setSwipeEnabled(final boolean enable) {
		swipeEnabled = enable;
	}
}
