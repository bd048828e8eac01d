/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.lormerel.module.gasstation.ui;

public interface OnItemClickListener {
    void onClick(int position);
}
