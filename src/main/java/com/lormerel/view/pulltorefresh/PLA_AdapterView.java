package com.lormerel.view.pulltorefresh;

import android.view.View;
import android.widget.Adapter;

/**
 * Parent handed to an XListView item-click callback. XListView is a plain ListView, so this type
 * is not a view itself: it carries the callback interface and gives the listener the list's
 * adapter and items.
 */
public abstract class PLA_AdapterView<T extends Adapter> {

    public interface OnItemClickListener {
        /**
         * @param position list position, counting the list's header as position 0
         */
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public abstract T getAdapter();

    public abstract Object getItemAtPosition(int position);
}
