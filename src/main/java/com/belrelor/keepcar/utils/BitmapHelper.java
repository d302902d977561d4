/*
 * Hands out lazily created xUtils BitmapUtils instances kept in static fields, each set to decode
 * as RGB_565. Both getBitmap overloads fill the same field, so whichever runs first fixes the
 * cache path and placeholder images for every later caller; getBitmapLocal keeps its own instance.
 */
package com.belrelor.keepcar.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.belrelor.keepcar.R;
import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper
{
    private static BitmapUtils bitmap;
    private static BitmapUtils bitmapLocal;

    private BitmapHelper()
    {
    }

    public static BitmapUtils getBitmap(Context mContext, String path)
    {
        if (bitmap == null)
        {
            bitmap = new BitmapUtils(mContext, path, 0.3f);
            bitmap.configDefaultLoadingImage(R.drawable.ic_loading);
            bitmap.configDefaultLoadFailedImage(R.drawable.ic_error);
            bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }

        return bitmap;
    }

    /**
     * If the path overload ran first, this returns that instance with its loading and error
     * images, and the context argument is ignored.
     */
    public static BitmapUtils getBitmap(Context mContext)
    {
        if (bitmap == null)
        {
            bitmap = new BitmapUtils(mContext);
            bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        return bitmap;
    }

    public static BitmapUtils getBitmapLocal(Context mContext)
    {
        if (bitmapLocal == null)
        {
            bitmapLocal = new BitmapUtils(mContext);
            bitmapLocal.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        }
        return bitmapLocal;
    }
}
