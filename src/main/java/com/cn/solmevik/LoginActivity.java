/*
 * Runs the app's sign-in in two ways: a username and password form, or QQ and Sina Weibo
 * authorization through ShareSDK. In both, the server request runs on a ThreadPools worker, the
 * reply is parsed into a RegResultBean and posted to mHandler on the main thread. A result of 1
 * opens MainActivity and saves the session into the inherited sp preferences; any other result
 * shows a failure dialog. ShareSDK callbacks first go through handler, which uses this class as
 * its Callback, and handleMessage then starts the follow-up server post.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.cn.solmevik.bean.RegResultBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.DrRequestUser;

import java.util.HashMap;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,Handler.Callback{
	private TextView logBut,regBut;
	private TextView titleSet,forgetPwd,login_sina,login_qq;
	private EditText userName,pwdVal;
	/**
	 * The wait dialog is shown before each request and closed when a result arrives, or when
	 * authorization errs or is cancelled.
	 */
	private DrRequestUser requestUser;
	/**
	 * Created in onCreate with this activity as its Callback, so messages sent from the ShareSDK
	 * listener end up in handleMessage below.
	 */
	private Handler handler;
	/**
	 * Created while the activity is being constructed, so it uses the main thread's looper; worker
	 * threads post login results here to touch views and start activities.
	 */
	private Handler mHandler = new Handler(){
        @SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	switch(msg.what){
        	case LOGINSING:
        		ThreadPools.endThread();
        		RegResultBean regBean = (RegResultBean) msg.obj;
        		// A null bean, for example from a reply that did not parse, skips both success and
        		// the failure dialog; only the wait dialog is closed.
        		if (regBean!=null) {
        			Log.e("main", "regVal====" + regBean.toString());
        			// Only a result of 1 counts as success; every other value shows the failure
        			// dialog.
        			if (regBean.getResult() == 1) {
            			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				        startActivity(intent);
				        // The session key and value go under "mid" and "val"; "isLogin" set to
				        // true makes initView refill the form on the next launch.
				        SharedPreferences.Editor loginEditor = sp.edit();
            			loginEditor.putString("regname",regBean.getM().getUsername());
            			// The name and password are read from the fields when the reply is
            			// handled, not taken from the values that were sent.
            			loginEditor.putString("username", userName.getText().toString().trim());
            			loginEditor.putString("password", pwdVal.getText().toString().trim());
            			loginEditor.putString("mid", regBean.getSession().getKey());
            			loginEditor.putString("val", regBean.getSession().getVal());
            			loginEditor.putString("check", "true");
            			loginEditor.putBoolean("isLogin", true);
            			loginEditor.commit();
            		}else{
            			showDialog();
            		}
				}
        		// Runs for success, failure and null alike, so the wait dialog never outlives the
        		// request.
        		requestUser.closeDialog();
        		break;
        	case SDK_LOGINSING:
        		ThreadPools.endThread();
        		RegResultBean regSdkBean = (RegResultBean) msg.obj;
        		if (regSdkBean!=null) {
        			Log.e("main", "regVal====" + regSdkBean.toString());
        			if (regSdkBean.getResult() == 1) {
            			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
				        startActivity(intent);
				        SharedPreferences.Editor loginEditor = sp.edit();
            			// The SDK path stores the server's username under both name keys and sets
            			// "isSdkLogin" rather than "isLogin", so the form is not prefilled
            			// afterwards.
            			loginEditor.putString("username", regSdkBean.getM().getUsername().trim());
            			loginEditor.putString("mid", regSdkBean.getSession().getKey());
            			loginEditor.putString("val", regSdkBean.getSession().getVal());
            			loginEditor.putString("regname",regSdkBean.getM().getUsername().trim());
            			loginEditor.putBoolean("isSdkLogin", true);
            			loginEditor.commit();
            		}else{
            			showDialog();
            		}
				}
        		requestUser.closeDialog();
        		break;
        	}
        };
    };
	/**
	 * Codes for mHandler. SDK_LOGINSING equals MSG_AUTH_CANCEL, but they go to different handlers,
	 * so they never collide.
	 */
	private static final int LOGINSING=0x01;
	private static final int SDK_LOGINSING = 0x02;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestUser = new DrRequestUser(this);
		handler = new Handler(this);
		setContentView(R.layout.loginactivity);
		TextView titleCenterText = (TextView) findViewById(R.id.title_center_text);
		titleCenterText.setBackgroundResource(R.drawable.index_icon);
		initView();
	}
	
	/**
	 * The dialog is not cancelable, so it closes only through its OK button.
	 */
	private void showDialog() {
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.login_fail_dialog, null);
        final Dialog dialog = new Dialog(this,R.style.loginDialogTheme);
        dialog.setCancelable(false);

        TextView btn_ok = (TextView) viewDialog.findViewById(R.id.login_right_sure);
        btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        dialog.dismiss();
                }
        });
        dialog.setContentView(viewDialog);
        dialog.show();
	}

	private void initView(){
		login_qq = (TextView) findViewById(R.id.login_qq);
		login_sina = (TextView) findViewById(R.id.login_sina);
		userName = (EditText) findViewById(R.id.login_username);
		pwdVal = (EditText) findViewById(R.id.login_pwd);
		//外面激活设置界面
		titleSet = (TextView) findViewById(R.id.title_set);
		logBut =(TextView) findViewById(R.id.login_login);
		regBut =(TextView) findViewById(R.id.login_reg);
		//忘记密码
		forgetPwd = (TextView) findViewById(R.id.forget_pwd);
		forgetPwd.setOnClickListener(new ViewClick());
		titleSet.setOnClickListener(new ViewClick());
		logBut.setOnClickListener(new ViewClick());
		regBut.setOnClickListener(new ViewClick());
		login_qq.setOnClickListener(this);
		login_sina.setOnClickListener(this);
		//记住密码
		boolean isCheck = sp.getBoolean("isLogin", false);
		if (isCheck) {
			userName.setText(sp.getString("username", ""));
			pwdVal.setText(sp.getString("password", ""));
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class ViewClick implements View.OnClickListener{

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_set:
				Intent intentSet = new Intent(LoginActivity.this,SetActivity.class);
				startActivity(intentSet);
				break;
			case R.id.login_login://登陆
				// Input is trimmed, so a value that is only spaces counts as empty and shows the
				// toast instead of sending a request.
				final String nameVal = userName.getText().toString().trim();
				final String password = pwdVal.getText().toString().trim();
				if (nameVal.length()==0||password.length()==0) {
					Toast.makeText(LoginActivity.this, "请输入用户名或密码", Toast.LENGTH_SHORT).show();
				}else{
					if (isConnected()) {
						requestUser.showWaitDialog();
						// The HTTP post runs off the main thread, and its only way back is the
						// LOGINSING message.
						ThreadPools.startThread(new ThreadPool() {
							@Override
							public void start() {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("username", nameVal);
								map.put("password", password);
								String backVal = HttpApi.sendDataByHttpClientPost(
										Contracts.REGISTERURL, map);
								Log.e("main", "loginval=" + backVal);
								RegResultBean regBean = JsonTools.regResult(backVal);
								Log.e("main", "regBean=" + regBean);
								//将返回的信息交给主线程处理
								Message msg = mHandler.obtainMessage();
								msg.obj = regBean;
								msg.what = LOGINSING;
								mHandler.sendMessage(msg);
							}
						});
					} else {
						Toast.makeText(LoginActivity.this, "请先设置网络", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.login_reg:
				Intent intentReg = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intentReg);
				break;
			case R.id.forget_pwd://忘记密码
				Intent intent = new Intent(LoginActivity.this,ComeBackPwdActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both platforms follow the same steps: show the wait dialog, initialise ShareSDK, then
		// authorize the chosen platform.
		switch (v.getId()) {
		case R.id.login_qq:
			requestUser.showWaitDialog();
			ShareSDK.initSDK(this);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case R.id.login_sina:
			requestUser.showWaitDialog();
			ShareSDK.initSDK(this);
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
			
		default:
			break;
		}
	}
	
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	/**
	 * With SSO enabled, showUser(null) asks for the signed-in account's own profile. Only a
	 * completed ACTION_USER_INFOR is forwarded to handler. An error closes the dialog and triggers
	 * the failure toast, while a cancel only closes the dialog.
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				requestUser.closeDialog();
				//操作失败的处理代码
				handler.sendEmptyMessage(MSG_AUTH_ERROR);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = MSG_AUTH_COMPLETE;
					// Packed in the order name, response map, platform; handleMessage reads them
					// back by these indexes.
					msg.obj = new Object[] {platform.getName(), res,platform};
					handler.sendMessage(msg);
				}
			}

			public void onCancel(Platform platform, int action) {
				requestUser.closeDialog();
			}
		});
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Written on the worker thread. If the platform name matches neither branch, the value from an
	 * earlier post is parsed again.
	 */
	private String login_back;
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				//取消授权
				Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_ERROR: {
				//授权失败
				Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_COMPLETE: {
				Object[] objs = (Object[]) msg.obj;
				final String platformName = (String) objs[0];
				HashMap data = (HashMap) objs[1];
				final Platform platform = (Platform) objs[2];
				// Reading the platform's stored account data and posting it both happen on a pool
				// thread.
				ThreadPools.startThread(new ThreadPool() {
					public void start() {
						// The fields sent come from the platform's local account record that
						// ShareSDK filled in during authorization.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("face", platform.getDb().getUserIcon());
						map.put("sex", platform.getDb().getUserGender());
						map.put("username", platform.getDb().getUserName());
						map.put("other_uid", platform.getDb().getUserId());
						map.put("oauth_token", platform.getDb().getToken());
						map.put("oauth_token_secret", platform.getDb().getTokenSecret());
			            // The endpoint is chosen by the platform name: QQ goes to Loing_QQ and
			            // SinaWeibo to Loing_Sina.
			            if("QQ".equals(platform.getName())){
			            	login_back = HttpApi.sendDataByHttpClientPost(Contracts.Loing_QQ, map);
			            }else if("SinaWeibo".equals(platform.getName())){
			            	login_back = HttpApi.sendDataByHttpClientPost(Contracts.Loing_Sina, map);
			            }
			            System.out.println("login_back=="+login_back);
			            RegResultBean regBean = JsonTools.regResult(login_back);
			            System.out.println(regBean == null ? null : regBean.getM());
						//将返回的信息交给主线程处理
						Message msg = mHandler.obtainMessage();
						msg.obj = regBean;
						msg.what = SDK_LOGINSING;
						mHandler.sendMessage(msg);
					}
				});
			}
			break;
		}
		return false;
	}
}
