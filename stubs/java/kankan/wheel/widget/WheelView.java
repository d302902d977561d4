/* Stand-in for the Android-wheel widget's WheelView (kankan.wheel.widget), written for this
 * project: a plain View that draws its adapter's items as text rows, the current item in the
 * middle row (highlighted) with two neighbours above and below. Changing the current item tells
 * the changing listeners; a tap on a row tells the clicking listeners which item it was; a
 * vertical drag moves the current item one row at a time. */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    /** Rows shown: the current item and two on each side. */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    private int currentItem;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    private final int touchSlop;

    private float downY;
    private float lastY;
    private boolean dragging;
    /** Vertical shift of the rows while dragging, in pixels, within half a row either way. */
    private float dragOffset;

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setFakeBoldText(true);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = Math.max(1, (int) (textSize * 2.2f));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the items to show; the current item stays unless it is past the new end. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.adapter = viewAdapter;
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        dragOffset = 0;
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. An index outside the items is ignored; a change tells the
     * changing listeners (old value, new value).
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widest = 0;
        for (int i = 0; i < itemsCount(); i++) {
            CharSequence text = adapter.getItemText(i);
            if (text != null) {
                widest = Math.max(widest, (int) currentPaint.measureText(text.toString()));
            }
        }
        int width = widest + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        int count = itemsCount();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = currentItem + row;
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            Paint paint = row == 0 ? currentPaint : itemPaint;
            float rowCenter = centerY + row * itemHeight + dragOffset;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text.toString(), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = y;
            lastY = y;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(y - downY) > touchSlop) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (dragging) {
                dragBy(y - lastY);
            }
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                int row = Math.round((y - getHeight() / 2f) / itemHeight);
                int index = currentItem + row;
                if (index >= 0 && index < itemsCount()) {
                    for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                        l.onItemClicked(this, index);
                    }
                }
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            endDrag();
            break;
        default:
            break;
        }
        return true;
    }

    /** Moves the rows by dy pixels; each half row passed moves the current item by one. */
    private void dragBy(float dy) {
        dragOffset += dy;
        float halfRow = itemHeight / 2f;
        while (dragOffset > halfRow && currentItem > 0) {
            dragOffset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (dragOffset < -halfRow && currentItem < itemsCount() - 1) {
            dragOffset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
        dragOffset = Math.max(-halfRow, Math.min(halfRow, dragOffset));
        invalidate();
    }

    private void endDrag() {
        dragging = false;
        dragOffset = 0;
        invalidate();
    }
}
