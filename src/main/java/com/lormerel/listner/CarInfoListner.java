/*
 * Callbacks reporting, by item position, a request to update or delete a car entry.
 */
package com.lormerel.listner;

public interface CarInfoListner {

    public void updateCarListner(int position);
    public void deleteCarListner(int position);
}
