/*
 * Callbacks reporting, by item position, an address update or delete, or selection of the given
 * ReciptAddress.
 */
package com.lormerel.listner;

import com.lormerel.bean.ReciptAddress;

public interface AddressInfoListner {

    public void updateAddressListner(int position);
    public void deleteAddressListner(int position);
    public void changeSelectListner(int position, ReciptAddress select_address);
}
