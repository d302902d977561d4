package com.belrelor.keepcar.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for the full-screen photos. ViewPager can throw IllegalArgumentException (pointer
 * index out of range) on some multi-touch sequences; such an event is not intercepted instead.
 */
public class HackyViewPager extends ViewPager
{
    public HackyViewPager(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            // Not intercepting leaves the event to the child view, and the exception does not end
            // the touch handling.
            return false;
        }
    }
}
