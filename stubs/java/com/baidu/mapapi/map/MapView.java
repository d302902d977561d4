/* Stand-in for Baidu's map SDK MapView (com.baidu.mapapi.map), written for this project: a plain
 * coloured View with no map tiles. Its BaiduMap holds the state. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * No controls are drawn, so this does nothing, where Baidu's view shows or hides its zoom
     * buttons.
     */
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
}
