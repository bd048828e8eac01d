/*
 * Lets a caller fill a CustomDialog with its own views and data.
 */
package com.lormerel.module.gasstation.widget.dialog;

public interface ICustomDialog {
    public void inflateViewAndData(CustomDialog customDialogFragment);
}
