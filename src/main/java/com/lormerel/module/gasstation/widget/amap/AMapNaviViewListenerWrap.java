/*
 * Empty navigation view listener; returning false from the back click leaves back handling to the
 * navigation view.
 */
package com.lormerel.module.gasstation.widget.amap;

import com.amap.api.navi.AMapNaviViewListener;

/**
 * 导航界面监听的空实现，使用者只重写需要的方法
 */
public class AMapNaviViewListenerWrap implements AMapNaviViewListener {

    /**
     * @return false 不处理返回键，交给导航界面
     */
    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    public void onNaviCancel() {
    }
}
