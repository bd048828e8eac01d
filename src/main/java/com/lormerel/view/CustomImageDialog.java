/*
 * Shows an AlertDialog whose window content is an image layout with one cancel view, whose click
 * action the caller supplies.
 */
package com.lormerel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lormerel.R;

public class CustomImageDialog {

	TextView tx_cancel;
	Context context;
	AlertDialog ad;

	public CustomImageDialog(Context context) {
		super();
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_image_layout);
		tx_cancel = (TextView) window.findViewById(R.id.tx_cancel);

	}

	public void setCancelDialogOnTouchOutside(boolean canTouchOutSide) {
		if (ad != null)
			ad.setCanceledOnTouchOutside(canTouchOutSide);
	}

	public void setCancelButton(View.OnClickListener listener) {
		// The cancel view is made visible only once a listener is given. The null check guards a
		// layout that lacks this view.
		if (tx_cancel != null) {
			tx_cancel.setVisibility(View.VISIBLE);
			tx_cancel.setOnClickListener(listener);
		}
	}

	public void dismiss() {
		if (ad != null)
			ad.dismiss();
	}
}
