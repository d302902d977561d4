/*
 * Draws the image clipped to a circle whose diameter is the view's smaller side, inside two rings
 * set by the roundedimageview attributes. onDraw paints the outer colour as a full circle, then
 * the inner colour as a circle border_thickness smaller. It then masks the image into a circle a
 * further border_thickness smaller, using two saved layers and SRC_IN. With no drawable set,
 * nothing is drawn at all, the rings included.
 */
package com.belrelor.keepcar.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belrelor.keepcar.R;

/**
 * ImageView drawn as a circle, inside an optional outer and inner ring of border_thickness each,
 * coloured border_outside_color and border_inside_color (transparent when not set).
 */
public class CircleImageView extends ImageView
{
    private int borderThickness;
    private int borderInsideColor = Color.TRANSPARENT;
    private int borderOutsideColor = Color.TRANSPARENT;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint imagePaint = new Paint();

    public CircleImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        borderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
        borderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
        a.recycle();
        init();
    }

    private void init()
    {
        // The image layer is composited onto the circle mask, so only its part inside the circle
        // is kept.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (getDrawable() == null)
        {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        // Example: a 200 by 120 view gives centre (100, 60) and radius 60. With a thickness of 5,
        // the outer colour shows from 55 to 60, the inner colour from 50 to 55, and the image
        // fills radius 50.
        float radius = Math.min(width, height) / 2f;

        // 外圈和内圈边框
        paint.setColor(borderOutsideColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(borderInsideColor);
        canvas.drawCircle(cx, cy, radius - borderThickness, paint);

        // 圆形图片
        int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(cx, cy, radius - 2 * borderThickness, paint);
        // This layer is composited with imagePaint's SRC_IN. After restoreToCount, only image
        // pixels lying over the black mask circle survive, keeping the image's own colours.
        canvas.saveLayer(0, 0, width, height, imagePaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
