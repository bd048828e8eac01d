/*
 * Two driver callbacks, each receiving only the position of the affected item.
 */
package com.lormerel.listner;

public interface DriverInfoListner {

    public void agressDriverListner(int position);
    public void disAgressDriverListner(int position);
}
