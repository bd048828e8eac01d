/*
 * Builds an AlertDialog, shows it at once and replaces its window content with a custom layout. It
 * keeps references to the title, message, single-line message and button views so that setters can
 * fill them in later. The dialog is visible as soon as the object exists. Each setter makes its
 * view visible and sets its text or listener on the dialog already showing, and the caller closes
 * it with dismiss.
 */
package com.lormerel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.tools.CommonUtil;

public class CustomDialog {

	TextView titleView, messageView, message_alone;
	LinearLayout buttonLayout;
	Button positiveButton, negativeButton;
	Context context;
	AlertDialog ad;
	View buttonLayout_line, message_alone_line;

	public CustomDialog(Context context) {
		super();
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// The window content is set after show because an AlertDialog installs its own layout when
		// first shown and would replace content set earlier. All the view lookups below depend on
		// this layout.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_normal_layout);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		message_alone_line = window.findViewById(R.id.message_alone_line);
		buttonLayout_line = window.findViewById(R.id.buttonLayout_line);
		message_alone = (TextView) window.findViewById(R.id.message_alone);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
		positiveButton = (Button) window.findViewById(R.id.positiveButton);
		negativeButton = (Button) window.findViewById(R.id.negativeButton);
	}

	public void setCancelDialogOnTouchOutside(boolean canTouchOutSide) {
		if (ad != null)
			ad.setCanceledOnTouchOutside(canTouchOutSide);
	}

	public void setCancelable(boolean cancelable) {
		if (ad != null)
			ad.setCancelable(cancelable);
	}

	public void setTitle(int resId) {
		// Each setter turns its view visible, so a view whose setter is never called keeps the
		// visibility the layout gives it.
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}

	/**
	 * 设置title内容
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	/**
	 * 设置内容
	 * 
	 * @param resId
	 */
	public void setMessage(int resId) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(resId);
	}

	/**
	 * 设置内容
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	public void setMessageAlone(String message) {
		message_alone.setVisibility(View.VISIBLE);
		message_alone.setText(message);
	}

	public void setMessageAloneButton(String message, View.OnClickListener listener) {
		// Switches to a single clickable message line: the button row and its divider are hidden,
		// and the message line and its divider are shown. listener becomes the only action.
		message_alone.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.GONE);
		buttonLayout_line.setVisibility(View.GONE);
		message_alone.setText(message);
		message_alone_line.setVisibility(View.VISIBLE);
		message_alone.setOnClickListener(listener);
	}

	public void setLeftButton(String text, View.OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(listener);
		// An empty text keeps the button's current label, while the listener is set either way.
		if (!CommonUtil.isEmpty(text))
			positiveButton.setText(text);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(listener);
		if (!CommonUtil.isEmpty(text))
			negativeButton.setText(text);
	}

	public void dismiss() {
		// ad is assigned in the constructor, so no null check is needed. Nothing in this class
		// closes the dialog on a button click, so click listeners call this when it should close.
		ad.dismiss();
	}
}
