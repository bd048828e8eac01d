/*
 * Holds four route-preference flags, set through the constructor or the setters and read through
 * the getters. The class accepts any combination, including highway-first together with
 * avoid-highway.
 */
package com.lormerel.module.gasstation.widget.amap;

/**
 * 路线策略：躲避拥堵、避免收费、高速优先、不走高速(后两者互斥由界面保证)
 */
public class StrategyBean {

    private boolean congestion;         // 躲避拥堵
    private boolean cost;               // 避免收费
    private boolean hightspeed;         // 高速优先
    private boolean avoidhightspeed;    // 不走高速

    /**
     * Arguments follow field order: congestion, cost, highway first, avoid highway. For example,
     * new StrategyBean(true, false, false, true) avoids congestion and highways.
     */
    public StrategyBean(boolean congestion, boolean cost, boolean hightspeed, boolean avoidhightspeed) {
        this.congestion = congestion;
        this.cost = cost;
        this.hightspeed = hightspeed;
        this.avoidhightspeed = avoidhightspeed;
    }

    public boolean isCongestion() {
        return congestion;
    }

    public void setCongestion(boolean congestion) {
        this.congestion = congestion;
    }

    public boolean isCost() {
        return cost;
    }

    public void setCost(boolean cost) {
        this.cost = cost;
    }

    public boolean isHightspeed() {
        return hightspeed;
    }

    public void setHightspeed(boolean hightspeed) {
        this.hightspeed = hightspeed;
    }

    public boolean isAvoidhightspeed() {
        return avoidhightspeed;
    }

    public void setAvoidhightspeed(boolean avoidhightspeed) {
        this.avoidhightspeed = avoidhightspeed;
    }
}
