/*
 * Shows the outcome of a verification, chosen by the int extra "data", and then closes itself
 * after a short countdown. initdata passes the code to confrimConsum. That method shows the
 * success or the failure panel, records a failure in hasReVervify and starts a one-second daemon
 * Timer. Each tick goes to handler on the main thread. When the count runs out, back() stops the
 * timer and finishes, setting RESULT_TAG and calling ModelUser.setVerify() only after a success.
 * The title back button and the back key take the same exit.
 */
package com.lormerel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.ModelUser;
import com.lormerel.common.BasicActivity;

import java.util.Timer;
import java.util.TimerTask;

public class EVervifyResultActivity extends BasicActivity implements
		View.OnClickListener {
	/**
	 * Result code returned to the caller when a successful verification page closes.
	 */
	public static final int RESULT_TAG = 2;
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;

	LinearLayout vervify_view_sussces;
	LinearLayout vervify_view_faild;
	private final String TAG=EVervifyResultActivity.class.getSimpleName();
	TimerTask task;
Timer calculateTimer = new Timer(true);
// Counts down once per tick and leaves the page when the countdown runs out
Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
              // countLength is 3 and the first tick fires at once: 3 becomes 2, one second later 2
              // becomes 1, and the third tick, about two seconds in, closes the page.
              if (recodeLength > 1) {
                    recodeLength--;
              }else {
                    clearTimer();
                    back();
              }
              super.handleMessage(msg);
        }
  };
int countLength = 3;
int recodeLength = countLength;
Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vervify_result);
		initView();
		initdata();
	}

	private void initdata() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra reads as 0, which falls to the default branch and shows the failure
			// panel.
			int code = intent.getIntExtra("data", 0);
			confrimConsum(code);
		}
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_vervify_title));
		vervify_view_sussces = (LinearLayout) findViewById(R.id.vervify_view_sussces);
		vervify_view_faild = (LinearLayout) findViewById(R.id.vervify_view_faild);
		view_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			back();
			break;

		default:
			break;
		}

	}

	/*
	 * 显示状态码对应的消费
	 * 
	 * @param resultCode
	 */
	private void confrimConsum(int resultCode) {
		try {
			// Only code 2 counts as success; 1, 3 and any other value set hasReVervify, so back()
			// skips setResult and ModelUser.setVerify().
			switch (resultCode) {
			case 1:
				vervify_view_sussces.setVisibility(View.GONE);
				vervify_view_faild.setVisibility(View.VISIBLE);
				hasReVervify=true;
				break;
			case 2:
				vervify_view_sussces.setVisibility(View.VISIBLE);
				vervify_view_faild.setVisibility(View.GONE);
				break;
			case 3:
				vervify_view_sussces.setVisibility(View.GONE);
				vervify_view_faild.setVisibility(View.VISIBLE);
				hasReVervify=true;
				break;
			default:
				vervify_view_sussces.setVisibility(View.GONE);
				vervify_view_faild.setVisibility(View.VISIBLE);
				hasReVervify=true;
				break;
			}
			startFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void startFinish() {
		startTimer();
	}

	private void startTimer() {
		// A cancelled Timer rejects new tasks, so the old task and timer are cancelled and a fresh
		// daemon Timer is built each time.
		if (calculateTimer != null) {
			if (task != null) {
				task.cancel();
			}
			calculateTimer.cancel();
			calculateTimer = new Timer(true);
			task = new TimerTask() {
				@Override
				public void run() {
					// The tick runs on the Timer thread, so it only posts a message; handler,
					// created with the activity on the main thread, does the view work and
					// finish().
					Message message = new Message();
					handler.sendMessage(message);
				}
			};
			calculateTimer.schedule(task, 0, 1000);
		}
	}
	private void clearTimer() {
		if (calculateTimer != null && task != null) {
			task.cancel();
			calculateTimer.cancel();
			// Restores the full count so any later countdown starts from the beginning.
			recodeLength = countLength;
		}
	}
	private boolean hasReVervify=false;

	private void back() {
		clearTimer();
		if(!hasReVervify){
			setResult(RESULT_TAG);
			ModelUser.setVerify();
		}
		finish();
	}
	

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	

}
