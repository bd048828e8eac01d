/*
 * Single callback handing an implementer the position and ReciptAddress of the chosen item.
 */
package com.lormerel.listner;

import com.lormerel.bean.ReciptAddress;

public interface ReciptAddressListner {
    public void intoEpayPage(int position, ReciptAddress reciptAddress);
}
