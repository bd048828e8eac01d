/*
 * Shows a plain Dialog with no title bar whose window holds a custom layout with a title, a text
 * field, a single message line and two buttons. Callers set the texts, the field's hint and the
 * click actions after construction, while the dialog is already visible. One overload of
 * setRightButton passes the field's current text to a callback when the button is clicked.
 */
package com.lormerel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.activity.KamoGoingFragement;
import com.lormerel.tools.CommonUtil;

public class CustomEditDialog {

	TextView titleView, message_alone;
	EditText edit_data;
	LinearLayout buttonLayout;
	Button positiveButton, negativeButton;
	Context context;
	Dialog ad;

	public CustomEditDialog(Context context) {
		super();
		this.context = context;
		ad = new Dialog(context);
		// requestWindowFeature must run before any window content exists, so it comes before show
		// and setContentView.
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_edit_layout);
		titleView = (TextView) window.findViewById(R.id.title);
		edit_data = (EditText) window.findViewById(R.id.edit_data);
		message_alone = (TextView) window.findViewById(R.id.message_alone);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
		positiveButton = (Button) window.findViewById(R.id.positiveButton);
		negativeButton = (Button) window.findViewById(R.id.negativeButton);
	}

	public void setCancelDialogOnTouchOutside(boolean canTouchOutSide) {
		if (ad != null)
			ad.setCanceledOnTouchOutside(canTouchOutSide);
	}

	public void setTitle(int resId) {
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
	public void setMessagehint(int resId) {
		// Only the hint is set, not the text, so the field stays empty until the user types.
		edit_data.setVisibility(View.VISIBLE);
		edit_data.setHint(resId);
	}

	/**
	 * 设置内容
	 * 
	 * @param message
	 */
	public void setMessagehint(String message) {
		edit_data.setVisibility(View.VISIBLE);
		edit_data.setHint(message);
	}

	public void setMessageAlone(String message) {
		message_alone.setVisibility(View.VISIBLE);
		message_alone.setText(message);
	}

	public void setLeftButton(String text, View.OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(listener);
		// An empty text keeps the button's current label; the click listener is set in any case.
		if (!CommonUtil.isEmpty(text))
			positiveButton.setText(text);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		edit_data.getText().toString();
		negativeButton.setOnClickListener(listener);
		if (!CommonUtil.isEmpty(text))
			negativeButton.setText(text);
	}
	
	public void setRightButton(String text, final KamoGoingFragement.ViewCallBack listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is read inside the click handler, so the callback gets what the field
				// holds at click time. The dialog stays open unless the callback dismisses it.
				String editData = edit_data.getText().toString();
				listener.viewVallBack(editData);
			}
		});
		if (!CommonUtil.isEmpty(text))
			negativeButton.setText(text);
	}

	public void dismiss() {
		ad.dismiss();
	}
}
