/*
 * A Scroller that makes every scroll last the same time, the value in duration (900 ms unless
 * setDuration changes it), whatever duration the caller asks for.
 */
package com.pritabex.lima.common;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller
{

    // 이 값을 크게 하면 화면 넘기는데 시간이 오래걸린다.
    private int duration = 900;

    public FixedSpeedScroller(Context context)
    {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator)
    {
        super(context, interpolator);
    }

    /**
     * A new value applies only to scrolls started after this call.
     */
    public void setDuration(int millisecond)
    {
        duration = millisecond;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy)
    {
        // Use the fixed duration instead of the default one
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        // The duration argument is ignored and this.duration is used instead, so a request for 250
        // ms still lasts 900 ms by default.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
