/*
 * Runs a password recovery screen on the registration layout: it hides the invite code, agreement
 * and bottom line, and relabels the submit button. Asking for a code disables the button and
 * starts a 60-second countdown on mHandler, while a ThreadPools worker posts the phone number to
 * SMSURL. Submitting checks the fields and posts phone, pwd and code to RETURNPWDURL from another
 * worker. Each worker parses the reply into a bean and sends it to mHandler, so each result is
 * handled on the main thread.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.bean.BackPwdBean;
import com.cn.solmevik.bean.ResultSmsBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.MyUtils;

import java.util.HashMap;

/**
 * 修改 上传手机号 和 密码 到后台
 */
public class ComeBackPwdActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText phoneEdt, codeEdt, pwdEdt, inviteCodeEt;
	private LinearLayout xieyiLayout;
	private TextView  getCode, submit, title_back, title_center;
	/**
	 * Set by OnClickSubmit just before ChangePwd starts its worker, which reads these trimmed
	 * values from its own thread.
	 */
	private String phoneNum, smsCode,password;

	/**
	 * CHANGEPWDSING and SMSSING are the message codes that workers post back to mHandler.
	 * alreadySign is 1 when the countdown should stop at its next tick.
	 */
	private static final int CHANGEPWDSING = 1;
	private static final int SMSSING = 2;
	/**
	 * OnClickGetCode resets this to 0 on every request, and OnGetSmsCode sets it to 1 on a code-0
	 * reply.
	 */
	private int alreadSign = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeractivity);
		initView();
		initTitleView();
	}

	private void initView() {
		phoneEdt = (EditText) findViewById(R.id.reg_phonenum);
		pwdEdt = (EditText) findViewById(R.id.pwd);
		codeEdt = (EditText) findViewById(R.id.reg_code);
		submit = (TextView) findViewById(R.id.reg_done);
		submit.setText("提交");
		getCode = (TextView) findViewById(R.id.reg_getcode);
		inviteCodeEt = (EditText) findViewById(R.id.invite_code);
		inviteCodeEt.setVisibility(View.GONE);
		xieyiLayout = (LinearLayout) findViewById(R.id.reg_xieyi);
		xieyiLayout.setVisibility(View.GONE);
		getCode.setOnClickListener(this);
		submit.setOnClickListener(this);
		findViewById(R.id.bottomLine).setVisibility(View.GONE);
	}

	private void initTitleView() {
		title_center = (TextView) findViewById(R.id.title_center_text);
		title_center.setText("找回密码");
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to the
	 * main looper. Worker results and the countdown ticks therefore both run on the UI thread,
	 * where touching views is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGEPWDSING:
				OnChangedPwd(msg);
				break;
			case SMSSING:
				OnGetSmsCode(msg);
				break;
			default:
				break;
			}
		}
	};

	private void OnGetSmsCode(Message msg) {
		// Both result handlers call endThread before reading msg.obj.
		ThreadPools.endThread();
		ResultSmsBean smsResult = (ResultSmsBean) msg.obj;
		// A null bean is reported as a server error, and the countdown started by OnClickGetCode
		// keeps ticking.
		if (smsResult == null)
			MyUtils.ShowToastShort(this, "服务器错误");
		else {
			Log.e("main", "backMsg:" + smsResult.toString());
			// A response code of 0 shows the server's error text and re-enables the button at
			// once. Setting alreadSign to 1 and removing the pending countdown tick stop the
			// countdown, and the count starts over at 60.
			if (smsResult.getCode() == 0) {
				MyUtils.ShowToastShort(this, smsResult.getError());
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
				getCode.setTextColor(getResources().getColor(R.color.white));
				alreadSign = 1;
				mHandler.removeCallbacks(runnable);
				recLen = 60;
			}
		}
	}

	private void OnChangedPwd(Message msg) {
		ThreadPools.endThread();
		BackPwdBean backPwd = (BackPwdBean) msg.obj;
		if (backPwd == null)
			MyUtils.ShowToastShort(this, "服务器错误");
		else {
			Log.e("main", "regVal:" + backPwd.toString());
			// Only result 1 counts as success; it opens LoginActivity without calling finish, so
			// this screen stays on the back stack.
			if (backPwd.getResult() == 1) {
				MyUtils.ShowToastShort(this, backPwd.getSuccess());
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				MyUtils.ShowToastShort(this, backPwd.getError());
				// On failure only the code field is cleared, so the user keeps the phone and
				// password and enters a new code.
				codeEdt.setText("");
			}
		}
	}

	private void OnClickSubmit() {
		phoneNum = getEdtStr(phoneEdt);
		smsCode = getEdtStr(codeEdt);
		password  = getEdtStr(pwdEdt);
		// The empty check runs first and the length check second, both on trimmed text: "abc12" (5
		// chars) is rejected, "abc123" passes.
		if (checkInputNull(phoneNum,smsCode,password))
			MyUtils.ShowToastShort(this, "请填写必要的注册信息");
		else {
				if (password.length() < 6)
					MyUtils
							.ShowToastShort(this, "密码长度过短,不要少于6个字符");
				else {
						ChangePwd();
				}
		}
	}


	private void ChangePwd() {
		// Without a connection only a toast is shown and no request starts.
		if (isConnected()) {
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					// The keys phone, pwd and code are the POST field names; the reply is parsed
					// on the worker and sent as CHANGEPWDSING.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("phone", phoneNum);
					map.put("pwd", password);
					map.put("code", smsCode);
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.RETURNPWDURL, map);
					Log.e("main", "backVal===" + backVal);
					BackPwdBean backPwd = JsonTools.backPwdResult(backVal);
					Log.e("main", "regBean=" + backPwd);
					Message msg = mHandler.obtainMessage();
					msg.obj = backPwd;
					msg.what = CHANGEPWDSING;
					mHandler.sendMessage(msg);
				}
			});
		} else
			MyUtils.ShowToastShort(this, "请先设置网络");
	}

	/**
	 * True if any of the three trimmed inputs is empty; the third argument is the password.
	 */
	private boolean checkInputNull(String phoneVal, String codeVal, String firstVal) {
		return (phoneVal.length() == 0 || codeVal.length() == 0
				|| firstVal.length() == 0 );
	}

	private String getEdtStr(EditText edt) {
		return edt.getText().toString().trim();
	}

	/**
	 * Seconds left in the countdown; the button text shows this value after each decrement.
	 */
	private int recLen = 60;
	// Countdown on the "get code" button, ticking once per second until reset or the code arrives
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Trace from a request: tick 1 turns 60 into 59 and shows "(59)". Tick 60 reaches 0
			// and reposts once more. Tick 61 resets the count to 60 and re-enables the button,
			// about 61 seconds after the tap. If alreadSign is 1 while recLen is positive, the
			// tick does nothing and does not repost, which ends the loop.
			if (recLen <= 0) {
				recLen = 60;
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
				getCode.setTextColor(getResources().getColor(R.color.white));
			} else if (alreadSign != 1) {
				recLen--;
				getCode.setText("重新获取(" + recLen + ")");
				getCode.setTextColor(getResources().getColor(R.color.black));
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private void OnClickGetCode() {
		// Only emptiness is checked; the number's format is left to the server.
		if (phoneEdt.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (isConnected()) {
				// The button is disabled first so repeated taps cannot stack countdowns. The first
				// tick runs a second later on the main thread, so clearing alreadSign after
				// posting still takes effect before it.
				getCode.setEnabled(false);
				mHandler.postDelayed(runnable, 1000);
				alreadSign = 0;
				getCodeFromNet();
		} else
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
	}

	private void getCodeFromNet() {
		ThreadPools.startThread(new ThreadPool() {
			@Override
			public void start() {
				HashMap<String, String> map = new HashMap<String, String>();
				// The phone number is read from the field inside the worker, not from phoneNum.
				map.put("phone", phoneEdt.getText().toString().trim());
				String backVal = HttpApi.sendDataByHttpClientPost(
						Contracts.SMSURL, map);
				ResultSmsBean smsResult = JsonTools.smsResult(backVal);
				Message msg = mHandler.obtainMessage();
				msg.obj = smsResult;
				msg.what = SMSSING;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the runnable does not touch this activity's views after it is
		// destroyed.
		mHandler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		// title_left closes the screen, reg_getcode requests a code and reg_done submits; other
		// ids are ignored.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.reg_getcode:
			OnClickGetCode();
			break;
		case R.id.reg_done:
			OnClickSubmit();
			break;
		}
	}
}
