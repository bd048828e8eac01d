// Stand-in for the AMap navigation SDK's AMapNaviViewListener: the navigation view's back arrow.
package com.amap.api.navi;

public interface AMapNaviViewListener {

    /** The back arrow was tapped; true means the app handles it. */
    boolean onNaviBackClick();

    /** The back arrow was tapped and the app left it to the view: navigation is to be left. */
    void onNaviCancel();
}
