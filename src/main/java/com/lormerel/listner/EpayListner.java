/*
 * Single callback handing an implementer the position and Epayinfo of the item to open.
 */
package com.lormerel.listner;

import com.lormerel.bean.Epayinfo;

public interface EpayListner {
    public void intoEpayPage(int position, Epayinfo epayinfo);
}
