/*
 * Single callback reporting which Coupons object was selected, and at which position.
 */
package com.lormerel.listner;

import com.lormerel.bean.Coupons;

public interface SelectCouponsListner {
    public void selectCouponsListner(int position, Coupons coupons);
}
