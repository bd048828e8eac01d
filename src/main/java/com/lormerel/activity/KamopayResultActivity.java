/*
 * Displays the outcome of a payment whose status arrives as the int extra "data", toggling a
 * success or failure panel. On success it starts a one-second Timer whose ticks are posted to the
 * Handler, which counts recodeLength down and then closes the screen with RESULT_OK. On failure
 * the int extra "code" decides which recovery button, leading to the epay, set-password or
 * find-password screen, becomes visible, and a non-empty "errmsg" extra is shown as the reason.
 * Both the back key and the title back button leave through back(), so the result code follows
 * hasConsum.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.common.BasicActivity;
import com.lormerel.tools.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class KamopayResultActivity extends BasicActivity implements View.OnClickListener{

	Button btn_czhi,btn_find_pass,btn_set_pass;
	TextView consum_result_faid_des;
	LinearLayout consum_view_sussces,consum_view_faild;

	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;
	/**
	 * Daemon timer, so it does not keep the process alive; startTimer replaces it because a
	 * cancelled Timer cannot be scheduled again.
	 */
	Timer calculateTimer = new Timer(true);
	/**
	 * Created on the main thread while the activity is constructed, so messages sent from the
	 * timer thread are handled on the UI thread, where finish() is called.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Trace from recodeLength 5 with ticks at 0, 1, 2, 3 and 4 seconds: the first four
			// lower it to 1, the fifth sees 1, stops the timer and leaves, so the success screen
			// closes about four seconds after appearing.
			if(recodeLength>1){//不允许出现负数
				recodeLength = recodeLength - 1;
			}else{
				clearTimer();
				back();
			}
			super.handleMessage(msg);
		}
	};
	int countLength = 5;
	/**
	 * clearTimer restores recodeLength to countLength so a restarted countdown begins from full.
	 */
	int recodeLength = countLength;
	Timer timer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kamopay_result);
		initView();
		initdata();
	}
	
	private boolean hasConsum = false;

	private void initdata(){
		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra yields 0, which matches no case in confrimConsum, so neither panel
			// is toggled, yet the failure branch below still runs.
			int payCode = intent.getIntExtra("data", 0);
			confrimConsum(payCode);
			// 2 means the payment succeeded
			if(payCode!=2){
				// Any Throwable while reading the extras or updating the views is only printed, so
				// the screen stays open.
				try{
				int code = intent.getIntExtra("code",0);
				String as = intent.getStringExtra("errmsg");
				canShowBtn(code, as);
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		}
	}
	private void canShowBtn(int code,String errmsg){
		// At most one button is revealed per code and any other code reveals none, while the
		// message handling below runs in every case.
		switch(code){
		case 40606://余额不足 ，降低提额额度
			btn_czhi.setVisibility(View.VISIBLE);
			break;
		case 80001://,密码 需要设置密码
			btn_set_pass.setVisibility(View.VISIBLE);
			break;
		case 80002://密码 错误请重新输入
			btn_find_pass.setVisibility(View.VISIBLE);
			break;
		}
		// The reason line is hidden outright when errmsg is null or empty, so it never shows the
		// bare prefix.
		if(!CommonUtil.isEmpty(errmsg)){
			consum_result_faid_des.setText("失败原因："+errmsg);
			consum_result_faid_des.setVisibility(View.VISIBLE);
		}else{
			consum_result_faid_des.setVisibility(View.GONE);
		}
	}
	private void initView(){
		titleView = (RelativeLayout)findViewById(R.id.e_action_bar);
		view_back = (ImageButton)titleView.findViewById(R.id.action_left);
		main_title_name = (TextView)titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_epay_title));
		
		btn_set_pass = (Button)findViewById(R.id.btn_set_pass);
		btn_czhi = (Button)findViewById(R.id.btn_czhi);
		btn_find_pass = (Button)findViewById(R.id.btn_find_pass);
		
		consum_result_faid_des = (TextView)findViewById(R.id.consum_result_faid_des);
		consum_view_sussces = (LinearLayout)findViewById(R.id.consum_view_sussces);
		consum_view_faild = (LinearLayout)findViewById(R.id.consum_view_faild);
		view_back.setOnClickListener(this);
		
		btn_set_pass.setOnClickListener(this);
		btn_czhi.setOnClickListener(this);
		btn_find_pass.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_czhi:
			goEpayPage();
			break;
		case R.id.btn_find_pass:
			findPass();
			break;
		case R.id.btn_set_pass:
			setPass();
			break;
		case R.id.action_left:
			back();
			break;
		}

	}
private void goEpayPage(){
	Intent intent = new Intent(mContext, EpayActivity.class);
	startActivity(intent);
	}
private void setPass(){
	Intent intent = new Intent(mContext, SetCustomPassActivity.class);
	startActivity(intent);
	}
private void findPass(){
	Intent intent = new Intent(mContext, FindSafePassActivity.class);
	startActivity(intent);
	}

	private void confrimConsum(int payCode) {
		switch (payCode) {
		case 1:// failed
			try {
				consum_view_sussces.setVisibility(View.GONE);
				consum_view_faild.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:// succeeded
			try {
				// Set before the countdown starts so back() reports RESULT_OK whether the timer or
				// the user closes the screen.
				hasConsum = true;
				consum_view_sussces.setVisibility(View.VISIBLE);
				consum_view_faild.setVisibility(View.GONE);
				startFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	protected void startFinish() {
		
		startTimer();
	}

private void startTimer(){
		if(calculateTimer!=null){
			// Cancels any earlier task and timer first so repeated calls do not run two countdowns
			// at once.
			if(task!=null){
				task.cancel();
			}
			calculateTimer.cancel();
			calculateTimer = new Timer(true);
			task = new TimerTask(){
				@Override
				public void run() {
				        Message message = new Message();
					   handler.sendMessage(message);
				}
			};
			// Zero delay makes the first tick fire at once, then one every second.
			calculateTimer.schedule(task, 0,1000);
		}
	}

	private void clearTimer(){
		// Does nothing if no task was ever scheduled, which also leaves recodeLength as it is.
		if(calculateTimer!=null&&task!=null){
			task.cancel();
			calculateTimer.cancel();
			recodeLength = countLength;
		}
	}
	TimerTask task;
	@Override
	protected void onDestroy() {
		// Stops the timer from scheduling further ticks once the activity is torn down.
		calculateTimer.cancel();
		super.onDestroy();
	}
	private void back(){
		// RESULT_OK is reported only after a success (data 2); otherwise the caller gets the default
		// result.
		if(hasConsum){
			setResult(RESULT_OK);
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		
			// The back key goes through back() so a successful payment still returns RESULT_OK
			// before the default key handling runs.
			case KeyEvent.KEYCODE_BACK:
				back();
		        break;
		}
		return super.onKeyDown(keyCode, event);
		
	}
}
