// Stand-in for the AMap navigation SDK's AMapNaviView (the guidance screen renderer): an empty FrameLayout usable in
// layout XML (<com.amap.api.navi.AMapNaviView .../>); draws nothing. A run taps its back arrow with clickBack().
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    /** The back arrow: the listener may handle it (true); otherwise it is told navigation is cancelled. */
    public void clickBack() {
        if (listener != null && !listener.onNaviBackClick()) {
            listener.onNaviCancel();
        }
    }
}
