/*
 * A square screen area built from a centre and a side length, tested for overlap with another.
 */
package com.lormerel.module.gasstation.widget.amap;

import android.graphics.Point;

/**
 * Marker在屏幕上占的方形区域，用于判断两个Marker是否重叠
 */
public class Boundary {

    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * @param center 中心点(屏幕像素)
     * @param size   边长(像素)
     */
    public void initWithCenterAndSize(Point center, int size) {
        // size/2 truncates, so with an odd size the square leans right and down: size 5 at x 100
        // gives left 98 and right 103.
        left = center.x - size / 2;
        top = center.y - size / 2;
        right = left + size;
        bottom = top + size;
    }

    /**
     * 两个区域是否相交
     */
    public boolean isIntersect(Boundary other) {
        // The comparisons are strict, so squares that only share an edge do not intersect.
        return left < other.right && other.left < right
                && top < other.bottom && other.top < bottom;
    }
}
