package com.lormerel.refrshview;

/**
 * The edge a refresh swipe started from.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
