/*
 * Drives phone-number registration in two stages: a verification-code request with a 60-second
 * resend countdown, then a registration submit that first waits for a location fix. The submit
 * path starts with checkInput, which starts the location client. The listener callback then
 * gathers the address and invite code, and regist posts the form on a pool thread. Both network
 * replies come back to the main thread through mHandler. For a code reply it updates the code
 * button; for a successful registration it saves the login data to sp and opens MainActivity. The
 * countdown state, recLen and alreadSign, is shared by runnable, getCode and OnGetSMSCode.
 */
package com.cn.solmevik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn.solmevik.bean.RegResultBean;
import com.cn.solmevik.bean.ResultSmsBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.MyUtils;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private EditText pwdEdt,phoneEdt,codeEdt,inviteCodeEt;
	private TextView regist_btn,getCode, privacy_policy;
	private CheckBox checkBox;
	private TextView title_back;
	private TextView title_center;
	//定位
	public LocationClient mLocationClient;
	/**
	 * Receives each fix from mLocationClient, and every callback sends a registration request, so
	 * the client has to be stopped once a usable address arrives.
	 */
	public MyLocationListener mMyLocationListener;
	
	/**
	 * Form values are copied here by checkInput and read later on the pool thread by
	 * getRegistParam; place is filled by initLocationInfo and inviteCode by initInviteCode just
	 * before regist runs.
	 */
	private String phoneNum,smsCode,password,place,inviteCode;
	
	/**
	 * Message codes for mHandler: REGISTERSING and SMSSING carry the parsed bean in msg.obj, and
	 * REGIST_FAIL carries nothing.
	 */
	private static final int REGISTERSING = 1; //注册
    private static final int SMSSING = 2;      //短信
    private static final int REGIST_FAIL = 3;//注册接口失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeractivity);
		initView();
		initTitleView();
		InitLocation();
	}
	private void initTitleView() {
		title_center = (TextView)findViewById(R.id.title_center_text);
		privacy_policy = (TextView) findViewById(R.id.privacy_policy);
		//用于使TextView显示可点击文字的链接，不用 则不能点击
		privacy_policy.setMovementMethod(LinkMovementMethod.getInstance());


		title_center.setText("注册");
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
	}
	
	/**
	 * Set to 1 when the code request fails, so the countdown stops; getCode puts it back to 0 for
	 * each new request.
	 */
	private int alreadSign = 0;
	/**
	 * Seconds left before the code button can be pressed again; runnable counts it down and
	 * restores 60 at the end.
	 */
	private int recLen = 60;
	/**
	 * Created on the main thread, so the pool-thread replies reach the views only through messages
	 * sent here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTERSING:
				OnRegisted(msg);
				break;
			case SMSSING:

				OnGetSMSCode(msg);
				break;
			case REGIST_FAIL:
				MyUtils.ShowToastShort(getApplicationContext(), "服务器错误");
			default:
				break;
			}
		}
	};

	/**
	 * One countdown tick, which reposts itself every second. With recLen at 60 the first tick
	 * shows 59, and the tick that shows 0 posts once more. That last call re-enables the button
	 * and restores 60, about 60.5 seconds after the click, counting getCode's 500 ms initial
	 * delay.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (recLen <= 0) {
				recLen = 60;
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
				getCode.setTextColor(getResources().getColor(R.color.white));
			} else {
				// 发送失败后停止倒计时
				if (alreadSign != 1) {
					recLen--;
					getCode.setText("重新获取" + "(" + recLen + ")");
					getCode.setTextColor(getResources().getColor(R.color.black));
					mHandler.postDelayed(this, 1000);
				}
			}
		}
	};
	/**
	 * A null bean means the request or parsing gave nothing. A code of 0 is treated as failure and
	 * rolls back the countdown, while any other code leaves the countdown running.
	 */
	private void OnGetSMSCode(Message msg) {
		// 结束线程
		ThreadPools.endThread();
		// 获取服务器的数据
		ResultSmsBean smsResult = (ResultSmsBean) msg.obj;
		if (smsResult == null) {
			MyUtils.ShowToastShort(this, "服务器错误");
		} else {
			if (smsResult.getCode() == 0) {
				MyUtils.ShowToastShort(this, smsResult.getError());
				// 出错则在此将按钮设为可用状态
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
				getCode.setTextColor(getResources().getColor(R.color.white));
				// Stops the countdown and restores its full length so the next request starts
				// again from 60.
				alreadSign = 1;
				mHandler.removeCallbacks(runnable);
				recLen = 60;
			}
		}
	}
	/**
	 * Only a result of 1 counts as success; otherwise the server's error text is shown and the
	 * code field is cleared so a new code must be entered.
	 */
	private void OnRegisted(Message msg) {
		// 结束线程
		ThreadPools.endThread();
		// 获取服务器的数据
		RegResultBean regBean = (RegResultBean) msg.obj;
		// 当获取解析的数据为null
		if (regBean == null) {
			MyUtils.ShowToastShort(this, "服务器错误");
		} else {
			if (regBean.getResult() == 1) {
				restoreLoginInfo(regBean); // 注册成功,把登录信息同步到本地
				GoToMain();
			} else { // 注册错误
				MyUtils.ShowToastShort(this, regBean.getError());
				codeEdt.setText("");
			}
		}
	}
	/**
	 * 注册成功,把登录信息同步到本地
	 * @param regBean
	 */
	private void restoreLoginInfo(RegResultBean regBean) {
		// 取出输入框中的数据，保存在SharedPreferences中
		String phoneVal = phoneEdt.getText().toString().trim();
		// Values are re-read from the fields instead of using phoneNum and password, so they match
		// what checkInput captured only if the fields were not edited in between.
		String firstVal = pwdEdt.getText().toString().trim();
		// commit writes synchronously, so the keys are stored before MainActivity is started.
		SharedPreferences.Editor loginEditor = sp.edit();
		// regname comes from the reply's user record and mid/val from its session pair; check and
		// isLogin mark the stored account as logged in.
		loginEditor.putString("regname", regBean.getM().getUsername());
		loginEditor.putString("username", phoneVal);
		loginEditor.putString("password", firstVal);
		loginEditor.putString("mid", regBean.getSession().getKey()); // mid用于登录
		loginEditor.putString("val", regBean.getSession().getVal());
		loginEditor.putString("check", "true");
		loginEditor.putBoolean("isLogin", true);
		loginEditor.commit();
	}

	/**
	 * This activity is not finished here, so it stays on the back stack below MainActivity.
	 */
	private void GoToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Binds the form fields and routes both buttons to onClick.
	 */
	private void initView() {
		phoneEdt = (EditText) findViewById(R.id.reg_phonenum);
		pwdEdt = (EditText) findViewById(R.id.pwd);
		codeEdt = (EditText) findViewById(R.id.reg_code);
		inviteCodeEt = (EditText) findViewById(R.id.invite_code);
		checkBox = (CheckBox) findViewById(R.id.reg_checkbox);
		regist_btn = (TextView) findViewById(R.id.reg_done);
		getCode = (TextView) findViewById(R.id.reg_getcode);
		getCode.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
	}
	
	/**
	 * 初始化位置信息
	 * @param location
	 */
	private void initLocationInfo(BDLocation location) {
		// StringBuffer.append turns a null address into the text "null", which is non-empty and so
		// also stops the client. An empty address leaves the client running, so with the 10-second
		// scan span another fix arrives and the listener calls regist again.
		StringBuffer sb = new StringBuffer(256);
		sb.append(location.getAddrStr());
		if(!sb.toString().isEmpty()){
			mLocationClient.stop();	
		}
		place = sb.toString();
	}
	/**
	 * 初始化邀请码为空
	 */
	private void initInviteCode() {
		// Starting from empty means a null field still leaves a non-null value, so getRegistParam
		// can call isEmpty directly.
		inviteCode = "";
		if(inviteCodeEt.getText()!=null){
			inviteCode = inviteCodeEt.getText().toString();
		}
	}
	/**
	 * Runs on a pool thread. A null parse result becomes REGIST_FAIL, while any parsed bean goes
	 * to OnRegisted through REGISTERSING, whatever its result code.
	 */
	private void regist() {
		ThreadPools.startThread(new ThreadPool() {
			@Override
			public void start() {
				String backVal = HttpApi.sendDataByHttpClientPost(Contracts.REGISTERURL, getRegistParam(place));
				Log.e("main","registBackVal:"+backVal);
				RegResultBean regBean = JsonTools.regResult(backVal);
				if (regBean == null) {
					mHandler.sendEmptyMessage(REGIST_FAIL);
				} else {
					Log.e("main", "regBean=" + regBean.toString());
					Message msg = mHandler.obtainMessage();
					msg.obj = regBean;
					msg.what = REGISTERSING;
					mHandler.sendMessage(msg);
				}
			}
		});

	}
	/**
	 * 获取注册参数
	 * @param place
	 * @return
	 */
	private HashMap<String, String> getRegistParam(String place) {
		// invite_code is sent only when non-empty, but place is always sent. phone_info is the
		// TelephonyManager device ID, read here on the pool thread.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", phoneNum);
		map.put("password", password);
		map.put("code", smsCode);
		if(!inviteCode.isEmpty()){
			map.put("invite_code", inviteCode);
		}
		map.put("place", place);

		//获取手机信息
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneInfo = tm.getDeviceId();// 获得手机信息
		map.put("phone_info", phoneInfo);
		
		return map;
	}
	/**
	 * 定位的基本配置
	 */
	private void InitLocation() {
		// Only configures the client; no fix is requested until checkInput calls start.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		//可选，默认gcj02，设置返回的定位结果坐标系
		option.setCoorType("bd09ll");
		// A 10 000 ms scan span makes the client report repeatedly until initLocationInfo stops
		// it.
		option.setScanSpan(10*1000);
		option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
		mLocationClient.setLocOption(option);
	}
	/**
	 * 点击注册是要做的检查
	 */
	private void checkInput() {
		// Checks run in order: agreement box, empty fields, password shorter than 6, then
		// connectivity, and only when all pass does registration begin by starting location.
		// Example: a 5-character password with everything else filled shows the length toast and
		// sends nothing.
		phoneNum = phoneEdt.getText().toString().trim();
		smsCode = codeEdt.getText().toString().trim();
		password = pwdEdt.getText().toString().trim();
		// 对输入的数据做检查
		if (checkBox.isChecked()) {
			if (checkInputNull(phoneNum,smsCode,password)) {
				MyUtils.ShowToastShort(this, "请填写必要的注册信息");
			} else if (password.length()<6) { // 对密码的长度做判断
				MyUtils.ShowToastShort(this, "密码长度过短,不要少于6个字符");
			} else {
				if (isConnected()) {
					mLocationClient.start();
				} else {
					MyUtils.ShowToastShort(this, "请先设置网络");
				}
			}
		} else {
			MyUtils.ShowToastShort(this, "请同意协议之后，再提交");
		}
	}
	/**
	 * Inputs arrive already trimmed, so whitespace-only entries count as empty.
	 */
	private boolean checkInputNull(String phoneNum, String smsCode, String password) {
		return phoneNum.length() == 0 || smsCode.length() == 0 || password.length() == 0;
	}
	private boolean isEdtNull(EditText edit) {
		String val = getEdtStr(edit);
		return val.length() == 0;
	}
	private String getEdtStr(EditText edit) {
		String val = edit.getText().toString().trim();
		return val;
	}
	/**
	 * The button is disabled and the countdown started before connectivity is checked, so without
	 * a network the countdown still runs to its end and no request is sent.
	 */
	private void getCode() {
		if (isEdtNull(phoneEdt)) {
			MyUtils.ShowToastShort(this, "请输入手机号");
		} else {
			// 短信是耗时操作，防止用户多次点击此按钮
			getCode.setEnabled(false); // 一开始先把按钮设为不可用状态
			mHandler.postDelayed(runnable, 500);
			// Cleared after posting; the first tick runs 500 ms later, so it sees 0 and keeps
			// counting.
			alreadSign = 0;
			if (isConnected()) {
				getCodeFromNet();
			} else {
				MyUtils.ShowToastShort(this, "请检查网络");
			}
		}
	}
	/**
	 * Reads the phone field from the pool thread and always sends SMSSING, passing a null bean
	 * when parsing fails so OnGetSMSCode can report it.
	 */
	private void getCodeFromNet() {
		ThreadPools.startThread(new ThreadPool() {
			@Override
			public void start() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mobile", getEdtStr(phoneEdt));
				String backVal = HttpApi.sendDataByHttpClientPost(Contracts.SMSURL, map);

				ResultSmsBean smsResult = JsonTools.smsResult(backVal);

				Message msg = mHandler.obtainMessage();
				msg.obj = smsResult;
				msg.what = SMSSING;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 定位信息接收接口
	 *
	 */
	public class MyLocationListener implements BDLocationListener{
		/**
		 * Each fix runs the whole submission: address, then invite code, then a registration
		 * request.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			initLocationInfo(location);
			initInviteCode();
			regist();
		}
	}
	/**
	 * Drops pending countdown ticks and stops location updates when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(runnable);
		mLocationClient.stop();
	}

	/**
	 * title_left closes the screen, reg_getcode requests a code, and reg_done starts the submit
	 * checks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.reg_getcode:
			getCode();
			break;
		case R.id.reg_done:
			checkInput();
			break;
		default:
			break;
		}
	}
}
