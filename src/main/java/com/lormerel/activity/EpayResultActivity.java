/*
 * Shows the result of a payment, chosen by the int extra "data", and then closes itself after a
 * five-tick countdown. confrimConsum shows the success panel and sets hasConsum only for state 2;
 * every other value shows the failure panel. It then starts a daemon Timer whose ticks reach
 * handler on the main thread. back() stops the timer and finishes, returning RESULT_OK only after
 * a success. back() is reached when the count ends, from the title button, or from the back key.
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
import com.lormerel.common.BasicActivity;

import java.util.Timer;
import java.util.TimerTask;

public class EpayResultActivity extends BasicActivity implements View.OnClickListener {
	RelativeLayout titleView;
	ImageButton view_back;
	TextView main_title_name;

	LinearLayout consum_view_sussces;
	LinearLayout consum_view_faild;
	private final String TAG = EpayResultActivity.class.getSimpleName();
	TimerTask task;
	Timer calculateTimer = new Timer(true);
	// Counts down once per tick and leaves the page when the countdown runs out
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// countLength is 5 and the first tick is immediate. Ticks at 0 to 3 seconds count 5
			// down to 1, and the tick at about 4 seconds closes the page.
			if (recodeLength > 1) {
				recodeLength--;
			} else {
				clearTimer();
				back();
			}
			super.handleMessage(msg);
		}
	};
	int countLength = 5;
	int recodeLength = countLength;
	Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epay_result);
		initView();
		initdata();
	}

	private void initdata() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra the state is 0, which shows the failure panel.
			int code = intent.getIntExtra("data", 0);
			confrimConsum(code);
		}
	}

	private void initView() {
		titleView = (RelativeLayout) findViewById(R.id.e_action_bar);
		view_back = (ImageButton) titleView.findViewById(R.id.action_left);
		main_title_name = (TextView) titleView.findViewById(R.id.main_title_name);
		main_title_name.setText(getString(R.string.e_epay_title));
		consum_view_sussces = (LinearLayout) findViewById(R.id.consum_view_sussces);
		consum_view_faild = (LinearLayout) findViewById(R.id.consum_view_faild);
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

	/**
	 * 显示状态码对应的消费
	 * 
	 * @param payState
	 */
	private void confrimConsum(int payState) {
		try {
			switch (payState) {
			case 1:
				consum_view_sussces.setVisibility(View.GONE);
				consum_view_faild.setVisibility(View.VISIBLE);
				break;
			case 2:
				hasConsum = true;
				consum_view_sussces.setVisibility(View.VISIBLE);
				consum_view_faild.setVisibility(View.GONE);
				break;
			case 3:
				consum_view_sussces.setVisibility(View.GONE);
				consum_view_faild.setVisibility(View.VISIBLE);
				break;
			default:
				consum_view_sussces.setVisibility(View.GONE);
				consum_view_faild.setVisibility(View.VISIBLE);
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
		// The cancelled Timer is replaced by a new daemon Timer, since a cancelled Timer rejects
		// new tasks.
		if (calculateTimer != null) {
			if (task != null) {
				task.cancel();
			}
			calculateTimer.cancel();
			calculateTimer = new Timer(true);
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					// The message is posted from the Timer thread so that the view work and
					// finish() run on the main thread.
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
			// Restores the full count for any later countdown.
			recodeLength = countLength;
		}
	}

	private boolean hasConsum = false;

	private void back() {
		clearTimer();
		// When setResult is not called the caller receives RESULT_CANCELED, so only state 2
		// reports success.
		if (hasConsum) {
			setResult(RESULT_OK);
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
