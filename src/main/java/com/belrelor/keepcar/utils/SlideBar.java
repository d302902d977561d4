/*
 * Vertical index bar that splits its height into 27 equal cells, "#" then A to Z, and draws each
 * letter centred in its cell. A touch down or move maps the finger's y to a cell. It then asks the
 * ListView set through setListView, whose adapter must implement IndexListener, for that section's
 * first position, and scrolls there when the position is not negative. setListView must be called
 * before the first touch.
 */
package com.belrelor.keepcar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrelor.keepcar.listener.IndexListener;

/**
 * Vertical bar of section letters ("#" then A to Z). Touching a letter asks the bound list's
 * adapter, as an IndexListener, where that section starts and scrolls the list there.
 */
public class SlideBar extends View
{
    private static final String[] SECTIONS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private ListView listView;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Example: an 810 px bar gives 30 px cells and 21 px text. "A", at i = 1, has its baseline
        // at 60 - 7.5 = 52.5.
        float itemHeight = (float) getHeight() / SECTIONS.length;
        paint.setTextSize(itemHeight * 0.7f);
        for (int i = 0; i < SECTIONS.length; i++)
        {
            // 每个字母画在自己那一格的中间
            canvas.drawText(SECTIONS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.25f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A drag past either end stays on the first or last letter.
                int index = (int) (event.getY() / getHeight() * SECTIONS.length);
                // Example on that 810 px bar: y = 405 gives 405 / 810 * 27 = 13.5, cast to 13,
                // which is "M". y = 900 gives 30, clamped to 26, which is "Z".
                index = Math.max(0, Math.min(SECTIONS.length - 1, index));
                IndexListener indexListener = (IndexListener) listView.getAdapter();
                int position = indexListener.getStartPositionOfSection(SECTIONS[index]);
                // -1: 没有以该字母开头的项
                if (position >= 0)
                {
                    listView.setSelection(position);
                }
                break;
        }
        // Returns true for every action, so the bar keeps receiving the rest of the gesture.
        return true;
    }
}
