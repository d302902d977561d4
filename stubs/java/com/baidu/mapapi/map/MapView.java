/* Stand-in for Baidu's map SDK MapView (com.baidu.mapapi.map), written for this project: a plain
 * View with no map tiles. It draws a crosshair at the map centre with the centre's coordinates,
 * and a dot for the device location when the location layer is on. Its BaiduMap holds the state. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MapView extends View {

    /** Metres per pixel at zoom level 0, near the equator. */
    private static final double METRES_PER_PIXEL_ZOOM0 = 156543.0;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** After this the map reports no more status changes. */
    public void onDestroy() {
        map.destroyed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = map.getMapStatus();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(cx - 20, cy, cx + 20, cy, paint);
        canvas.drawLine(cx, cy - 20, cx, cy + 20, paint);
        if (status.target == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        canvas.drawText(String.format(java.util.Locale.US, "%.5f, %.5f",
                status.target.latitude, status.target.longitude), 8, textSize + 8, paint);
        MyLocationData me = map.getLocationData();
        if (map.isMyLocationEnabled() && me != null) {
            // Equirectangular projection around the centre, good enough over a few kilometres.
            double metresPerPixel = METRES_PER_PIXEL_ZOOM0 / Math.pow(2, status.zoom)
                    * Math.cos(Math.toRadians(status.target.latitude));
            double dy = (me.latitude - status.target.latitude) * 111320.0;
            double dx = (me.longitude - status.target.longitude) * 111320.0
                    * Math.cos(Math.toRadians(status.target.latitude));
            float x = (float) (cx + dx / metresPerPixel);
            float y = (float) (cy - dy / metresPerPixel);
            paint.setColor(Color.argb(0x40, 0x1E, 0x90, 0xFF));
            canvas.drawCircle(x, y, (float) Math.max(6, me.accuracy / metresPerPixel), paint);
            paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
            canvas.drawCircle(x, y, 6, paint);
        }
    }
}
