/*
 * Two callbacks, each given an item's position and its GasstaionInfo, one for each action offered
 * on that item.
 */
package com.lormerel.listner;

import com.lormerel.bean.GasstaionInfo;

public interface GasStaionListner {

    public void gotoGasListner(int position, GasstaionInfo gasstaionInfo);
    public void takePhoneListner(int position, GasstaionInfo gasstaionInfo);
}
