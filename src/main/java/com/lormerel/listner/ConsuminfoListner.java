/*
 * Single callback handing an implementer the position and Consuminfo of the item to open.
 */
package com.lormerel.listner;

import com.lormerel.bean.Consuminfo;

public interface ConsuminfoListner {
    public void intoEpayPage(int position, Consuminfo consuminfo);
}
