/*
 * Long-press callback whose boolean tells Android whether the press was consumed.
 */
package com.lormerel.module.gasstation.ui;

public interface OnItemLongClickListener {
    boolean onLongClick(int position);
}
