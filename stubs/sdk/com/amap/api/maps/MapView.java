// Stand-in for the AMap SDK's MapView (a map renderer): an empty FrameLayout usable in layout XML
// (<com.amap.api.maps.MapView .../>) whose AMap keeps markers, camera and overlays in memory and draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Deactivates the own-position source, as the map goes away. */
    public void onDestroy() {
        if (map != null) {
            map.onDestroy();
        }
    }
}
