package com.belrelor.keepcar.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a plain string.
 */
public class ToastUtils
{
    /**
     * Both methods use LENGTH_SHORT. Any Context works, not only an activity.
     */
    public static void showToast(Context context, int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
