package com.belrelor.keepcar.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Annotated for API 16 because View.postOnAnimation only exists from Jelly Bean, so callers must
 * check the SDK level before calling.
 */
@TargetApi(16)
public class SDK16
{
    /**
     * Wrapper for Android Jelly Bean's native implementation of postOnAnimation.
     */
    public static void postOnAnimation(View view, Runnable r)
    {
        view.postOnAnimation(r);
    }
}
