/*
 * Wraps an AlertDialog that uses a custom layout and offers setters that fill in and reveal its
 * title, message, standalone message and two buttons. The constructor itself shows the dialog, so
 * callers configure it after construction while it is already on screen.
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

public class UpdateDialog {
	
	TextView titleView;
	TextView messageView;
	TextView message_alone;
	LinearLayout buttonLayout;
	View message_alone_line;
	View buttonLayout_line;
	
	Context context;
	Button positiveButton;
	Button negativeButton;
	AlertDialog ad ;
	
	public UpdateDialog( Context ctx)
	{
		context = ctx;
		// show() runs before the content is set, so the AlertDialog builds its default content
		// first and the custom layout set afterwards replaces it. Every view lookup below depends
		// on that layout.
		ad = new AlertDialog.Builder(context).create();
		ad.show();// 显示
		Window window = ad.getWindow();// 获取对话框的window
		window.setContentView(R.layout.update_dialog_layout);
	
		titleView = (TextView)window.findViewById(R.id.title);
		messageView = (TextView)window.findViewById(R.id.message);
		message_alone_line = window.findViewById(R.id.message_alone_line);
		buttonLayout_line = window.findViewById(R.id.buttonLayout_line);
		message_alone = (TextView)window.findViewById(R.id.message_alone);
		buttonLayout = (LinearLayout)window.findViewById(R.id.buttonLayout);
		positiveButton = (Button)window.findViewById(R.id.positiveButton);
		negativeButton = (Button)window.findViewById(R.id.negativeButton);
	}
	
	/**
	 * 设置点击对话框外部是否退出
	 * @param canTouchOutSide true:可以，false不可以
	 */
	public void setCancelDialogOnTouchOutside(boolean canTouchOutSide)
	{
		if ( ad != null)
		{
			ad.setCanceledOnTouchOutside(canTouchOutSide);
		}
	}
	
	public void setCancelable(boolean cancelable)
	{
		if ( ad != null)
		{
			ad.setCancelable(cancelable);
		}
	}
	
	public void setTitle(int resId)
	{
		// Each setter makes its view visible, so a section keeps its layout-defined visibility
		// until its setter is called.
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}
	
	public void setTitle(String title)
	{
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}
	
	public void setMessage(int resId)
	{
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(resId);
	}
	
	public void setMessage(String message)
	{
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}
	public void setMessageAlone(String message)
	{
		message_alone.setVisibility(View.VISIBLE);
		message_alone.setText(message);
	}
	/**
	 * Makes the standalone message the only action: the button row and its divider are hidden, and
	 * taps on the message go to listener.
	 */
	public void setMessageAloneButton(String message,View.OnClickListener listener)
	{
		message_alone.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.GONE);
		buttonLayout_line.setVisibility(View.GONE);
		
		message_alone.setText(message);
		message_alone_line.setVisibility(View.VISIBLE);
		message_alone.setOnClickListener(listener);
	}
	public void setLeftButton(String text,View.OnClickListener listener)
	{
		buttonLayout.setVisibility(View.VISIBLE);
		positiveButton.setOnClickListener(listener);
		// When CommonUtil.isEmpty reports the text as empty, the layout's own label is kept; the
		// listener is attached either way.
		if ( CommonUtil.isEmpty(text) == false)
			positiveButton.setText(text);
	}
	
	public void setRightButton(String text,View.OnClickListener listener)
	{
		buttonLayout.setVisibility(View.VISIBLE);
		negativeButton.setOnClickListener(listener);
		if ( CommonUtil.isEmpty(text) == false)
			negativeButton.setText(text);
	}
	
	public void dismiss()
	{
		// Dismisses the wrapped dialog; this class has no method to show it again.
		ad.dismiss();
	}

}
