/*
 * Single selection callback carrying the chosen position plus the type, content and kamo strings.
 */
package com.lormerel.listner;

public interface KamoDlgSelectListner {

    public void changeSelectListner(int position, String type, String content, String kamo);
}
