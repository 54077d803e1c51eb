/*
 * Shows the settings screen, keeps two on/off preferences, clears app data, and checks for,
 * downloads and installs a newer APK. Background work runs on ThreadPools worker threads and
 * reports back through the handler field, whose handleMessage runs on the main thread and updates
 * the views. The version check started in onCreate sets updateResult and isNewVersion, and these
 * later decide which dialog the version row opens. getFileFromServer writes the APK to external
 * storage and sends UPDATE progress messages. The UPDATE case then refreshes notification id 1,
 * and at 100 it checks the file and starts the installer.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.bean.ResultUpdateBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.MyUtils;
import com.cn.solmevik.view.SwitchButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 设置
 * 
 */
public class SetActivity extends BaseActivity {

	private TextView titleSet;
	private TextView titleBack;
	private TextView titleCenter;
	private RelativeLayout clear_data;
	private RelativeLayout setAdvice, setVersion;
	private SwitchButton screentSwitchBut;
	private TextView cacheSize;
	private TextView quitBtn;
	private SwitchButton switchmsg;
	/**
	 * Last result of the version check; stays null until a GET_VERSION_SUCCESS message arrives.
	 */
	private ResultUpdateBean updateResult;
	/**
	 * The four message codes are distinct values that handleMessage switches on; workers set them
	 * as Message.what.
	 */
	private final int CLEAR = 1;
	private final int GET_VERSION_SUCCESS = 2;

	private static final int UPDATE = 3;
	private static final int DOWNLOAD_FAIL = 4;
	/**
	 * Stays false until the version check finds a higher server version code, so tapping the
	 * version row before then shows the up-to-date dialog.
	 */
	private boolean isNewVersion = false;
	private ProgressBar setting_bar;
	/**
	 * Created in onCreate; the download path posts to and cancels notification id 1 through it.
	 */
	private NotificationManager manage;
	/**
	 * Holds the most recently built notification; every call to Notification_show replaces it.
	 */
	private Notification notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		manage = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		setting_bar = (ProgressBar) findViewById(R.id.setting_bar);
		titleSet = (TextView) findViewById(R.id.title_set);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleCenter = (TextView) findViewById(R.id.title_center_text);

		clear_data = (RelativeLayout) findViewById(R.id.clear_data);
		setAdvice = (RelativeLayout) findViewById(R.id.set_advice);
		setVersion = (RelativeLayout) findViewById(R.id.set_version);

		screentSwitchBut = (SwitchButton) findViewById(R.id.switch_screep_but);
		switchmsg = (SwitchButton) findViewById(R.id.switch_screep_msg);
		quitBtn = (TextView) findViewById(R.id.quit);
		cacheSize = (TextView) findViewById(R.id.cache_size);

		// Only getCacheDir is measured, and it is walked on the main thread when the screen opens.
		cacheSize.setText(getFormatSize(getFolderSize(getCacheDir())));

		titleCenter.setText("设置");
		titleSet.setVisibility(View.GONE);
		titleBack.setVisibility(View.VISIBLE);

		quitBtn.setOnClickListener(new ClickView());
		findViewById(R.id.title_left).setOnClickListener(new ClickView());
		setAdvice.setOnClickListener(new ClickView());
		setVersion.setOnClickListener(new ClickView());
		clear_data.setOnClickListener(new ClickView());

		// Both switches store "1" or "0" as strings; a missing key reads as null and shows the
		// switch as off.
		String checkScreen = sp.getString("screen", null);
		if ("1".equals(checkScreen)) {
			screentSwitchBut.setChecked(true);
		} else {
			screentSwitchBut.setChecked(false);
		}

		String checkMsg = sp.getString("swtmsg", null);
		if ("1".equals(checkMsg)) {
			switchmsg.setChecked(true);
		} else {
			switchmsg.setChecked(false);
		}

		switchmsg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton but, boolean isChecked) {
				if (isChecked) {
					Editor msgEdit = sp.edit();
					msgEdit.putString("swtmsg", "1");
					msgEdit.commit();
				} else {
					Editor msgEdit = sp.edit();
					msgEdit.putString("swtmsg", "0");
					msgEdit.commit();
				}
			}
		});
		screentSwitchBut.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton but, boolean isChecked) {
				if (isChecked) {
					Editor screenEdit = sp.edit();
					screenEdit.putString("screen", "1");
					screenEdit.commit();
				} else {
					Editor screenEdit = sp.edit();
					screenEdit.putString("screen", "0");
					screenEdit.commit();
				}
			}
		});
		// Runs on every creation, so the new-version marker reflects the server state each time
		// the screen opens.
		checkNewVersion();

	}

	private void checkNewVersion() {
		// When offline the check is skipped, so isNewVersion keeps its false default.
		if (isConnected()) {
			ThreadPools.startThread(new ThreadPool() {

				@Override
				public void start() {
					// The request carries an empty parameter map; whatever JsonTools.updateResult
					// returns, null included, is handed to the handler, which tests it for null.
					HashMap<String, String> map = new HashMap<String, String>();
					String backVal = HttpApi.sendDataByHttpClientPost(Contracts.UPDATEURL, map);
					ResultUpdateBean updateResult = JsonTools.updateResult(backVal);
					Message msg = handler.obtainMessage();
					msg.obj = updateResult;
					msg.what = GET_VERSION_SUCCESS;
					handler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(SetActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so messages sent from worker
	 * threads are handled on the UI thread, where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR:
				setting_bar.setVisibility(View.GONE);
				// Shows a fixed "0MB" instead of measuring the cache again.
				cacheSize.setText("0MB");
				Toast.makeText(SetActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
				break;
			case GET_VERSION_SUCCESS:
				updateResult = (ResultUpdateBean) msg.obj;
				if (updateResult != null) {
					Log.e("main", "updateResult==" + updateResult.toString());
					// If getVersionCode returns 0, the comparison is skipped and isNewVersion
					// keeps its previous value.
					if (getVersionCode() != 0) {
						// Example: a local code of 5 and a server code of 6 set isNewVersion and
						// show the marker; equal or lower codes hide it.
						if (getVersionCode() < updateResult.getVersionCode()) {
							isNewVersion = true;
							((TextView) findViewById(R.id.new_version)).setVisibility(View.VISIBLE);
						} else {
							isNewVersion = false;
							((TextView) findViewById(R.id.new_version)).setVisibility(View.GONE);
						}
					}
				}
				break;
			case UPDATE:
				// Each progress step rebuilds notification id 1, so the percentage replaces the
				// previous text rather than stacking.
				Notification_show(SetActivity.this, R.drawable.icon, R.drawable.icon, "下载中", "考研通",
						"已下载:" + msg.arg1 + "%", null, false, false);
				// 100 arrives either from the read loop or from the final message
				// getFileFromServer sends after the loop, so this branch runs once the file is
				// fully written.
				if (msg.arg1 == 100) {
					manage.cancel(1);
					// The same path where getFileFromServer writes the file: the external storage
					// root plus "/SolmeVik.apk".
					String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SolmeVik.apk";
					// 与启动页相同：签名不符的安装包删除，并报服务器异常
					if (SplashActivity.hasSameSignature(SetActivity.this, apkPath)) {
						startActivity(get_install_intent(apkPath));
					} else {
						new File(apkPath).delete();
						MyUtils.ShowToastShort(SetActivity.this, "服务器异常");
					}
				}
				break;
			case DOWNLOAD_FAIL:
				// Removes the progress notification left by the failed download before showing the
				// error toast.
				manage.cancel(1);
				MyUtils.ShowToastShort(SetActivity.this, "服务器异常");
				break;
			}
		}
	};

	private class ClickView implements OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.quit:
				// Unbinding is attempted only when online and its errors are only printed; the
				// login flags below are cleared and the user is sent to login either way.
				if (isConnected()) {
					ThreadPools.startThread(new ThreadPool() {
						@Override
						public void start() {
							try {
								UnBindPush();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
				Editor loginEditor = sp.edit();
				loginEditor.putBoolean("isLogin", false);
				loginEditor.putBoolean("isSdkLogin", false);
				loginEditor.commit();
				Intent quitIntent = new Intent(SetActivity.this, LoginActivity.class);
				startActivity(quitIntent);
				finish();
				break;
			case R.id.title_left:
				finish();
				break;
			case R.id.clear_data:
				// The bar is hidden again by the CLEAR message, which is sent after cleanup
				// finishes on the worker thread.
				setting_bar.setVisibility(View.VISIBLE);
				ThreadPools.startThread(new ThreadPool() {
					@Override
					public void start() {
						// Calls the one-argument overload: internal cache, external cache and the
						// files directory; databases and the config directory are not touched.
						cleanApplicationData(SetActivity.this);
						Message msg = Message.obtain();
						msg.what = CLEAR;
						handler.sendMessage(msg);
					}
				});
				break;
			case R.id.set_advice:
				Intent intentAd = new Intent(SetActivity.this, AdviceActivity.class);
				startActivity(intentAd);
				break;

			case R.id.set_version:
				// Reads the flag set by the version check; hasNewVersion relies on updateResult
				// being non-null, which holds because isNewVersion becomes true only after a
				// non-null result.
				if (isNewVersion) {
					hasNewVersion();
				} else {
					noNewVersion();
				}
				break;
			}

		}

	}

	private void hasNewVersion() {
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.pro_recharge, null);
		final Dialog dialog = new Dialog(this, R.style.loginDialogTheme);
		dialog.setCancelable(false);
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText("发现新版本V" + updateResult.getEdition());

		TextView btn_ok = (TextView) viewDialog.findViewById(R.id.alipay_query);
		btn_ok.setText("升级");
		btn_ok.setTextColor(getResources().getColor(R.color.backcolor));

		TextView btn_cancle = (TextView) viewDialog.findViewById(R.id.alipay_cancel);
		btn_cancle.setText("以后再说");
		btn_cancle.setTextColor(getResources().getColor(R.color.backcolor));
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (isConnected()) {
						ThreadPools.startThread(new ThreadPool() {
							@Override
							public void start() {
								try {
									// Runs on the worker thread before the download starts and
									// puts "开始下载" in notification id 1.
									Notification_show(SetActivity.this, R.drawable.icon, R.drawable.icon, "下载中",
											"考研通", "开始下载", null, false, false);
									// Any exception from the download, including a failed
									// connection or write, reaches the catch below and becomes a
									// DOWNLOAD_FAIL message.
									getFileFromServer(Contracts.APK_URL + "SolmeVik.apk");
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(DOWNLOAD_FAIL);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The dialog closes right after the download is queued; it does not wait for the
				// download to finish.
				dialog.dismiss();
			}
		});

		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(viewDialog);
		dialog.show();
	}

	private void noNewVersion() {
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.login_fail_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.loginDialogTheme);
		dialog.setCancelable(false);
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText("当前版本为V" + getVersion() + ",已是最新版本");
		TextView btn_ok = (TextView) viewDialog.findViewById(R.id.login_right_sure);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(viewDialog);
		dialog.show();
	}

	// 取得文件夹大小
	private long getFolderSize(File file) {

		long size = 0;
		try {
			File[] fileList = file.listFiles();
			// If listFiles returns null, for example on an unreadable entry, the exception is
			// caught and only the size summed so far is returned.
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	// 格式化单位
	private String getFormatSize(double size) {
		// Each step divides by 1024 and stops at the first unit below 1. Example: 1536 gives
		// kiloByte 1.5 and megaByte of about 0.0015, so the result is "1.50KB". Values under 1024
		// bytes return the raw double, as in "512.0B".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "B";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		// Unlike the other branches, this one builds the BigDecimal from the double itself rather
		// than from its string form.
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	/**
	 * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
	 * 
	 * @param context
	 */
	public void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)
	 * 
	 * @param context
	 */
	public void cleanDatabases(Context context) {
		// The path is built from the package name; deleteFilesByDirectory ignores it if it is not
		// an existing directory.
		deleteFilesByDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
	}

	/**
	 * * 清除本应用配置目录(/data/data/com.xxx.xxx/config)
	 * 
	 * @param context
	 */
	public void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File("/data/data/" + context.getPackageName() + "/config"));
	}

	/**
	 * 按名字清除本应用数据库
	 * 
	 * @param context
	 * @param dbName
	 */
	public static void cleanDatabaseByName(Context context, String dbName) {
		// Removes one named database through the Context API rather than by deleting files.
		context.deleteDatabase(dbName);
	}

	/**
	 * * 清除/data/data/com.xxx.xxx/files下的内容
	 * 
	 * @param context
	 */
	public void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
	 * 
	 * @param context
	 */
	public void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Runs only while external storage is mounted; a null external cache directory is
			// ignored by deleteFilesByDirectory.
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * * 清除自定义路径下的文件和子文件夹，使用需小心，请不要误删
	 * 
	 * @param filePath
	 */
	public void cleanCustomCache(String filePath) {
		// Deletes the contents of the path and keeps the directory itself.
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * * 清除本应用所有的数据
	 * 
	 * @param context
	 * @param filepath
	 */
	public void cleanApplicationData(Context context, String... filepath) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanDatabases(context);
		cleanSharedPreference(context);
		cleanFiles(context);
		// Each extra path is emptied in the order given; with no extra arguments, the loop does
		// nothing.
		for (String filePath : filepath) {
			cleanCustomCache(filePath);
		}
	}

	/**
	 * * 清除本应用的内部缓存、外部缓存和files目录下的内容
	 * 
	 * @param context
	 */
	public void cleanApplicationData(Context context) {
		cleanInternalCache(context);
		cleanExternalCache(context);
		cleanFiles(context);
	}

	/**
	 * 删除方法 删除某个文件夹下的文件和子文件夹，如果传入的directory是个文件，将不做处理
	 * 
	 * @param directory
	 */
	private void deleteFilesByDirectory(File directory) {
		// Null, missing or plain-file arguments are skipped, and the top directory itself is never
		// deleted.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				// Children are emptied first so that item.delete(), which only removes empty
				// directories, can succeed.
				deleteFilesByDirectory(item);
				item.delete();
			}
		}
	}

	/**
	 * 用于从服务器端获取APK更新
	 * */
	public File getFileFromServer(String path) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			// Overwrites any earlier download at the external storage root, the path the handler
			// later installs from.
			File file = new File(Environment.getExternalStorageDirectory(), "SolmeVik.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			int preProcess = 0;
			try {
				// Each read is written to the file before the percentage is recomputed, so the
				// reported progress never exceeds the bytes actually saved.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 没有长度（分块传输）时不算进度，读完即是100%
					int process = conn.getContentLength() > 0
							? (int) (((total * 1.0) / (conn.getContentLength() * 1.0)) * 100) : 0;
					// Only changes are sent. Example: with a content length of 1,024,000, reads
					// reaching 512,000 bytes give 50, and later reads still at 50 send nothing.
					if (process != preProcess) {
						preProcess = process;
						Message msg = handler.obtainMessage();
						msg.arg1 = process;
						msg.what = UPDATE;
						handler.sendMessage(msg);
					}
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			// Sends the final 100 when the loop never reached it, such as when there is no content
			// length and the value stayed 0.
			if (preProcess != 100) {
				handler.obtainMessage(UPDATE, 100, 0).sendToTarget();
			}
			return file;
		} else {
			// With no mounted storage, nothing is downloaded and no handler message is sent.
			return null;
		}
	}

	/**
	 * 展示通知
	 * 
	 * @param c
	 *            上下文
	 * @param notificaiton_icon
	 *            图片
	 * @param res_id_icon
	 *            图片
	 * @param tickerText
	 *            通知展示时展示的文字
	 * @param titile
	 *            通知抬头显示的文字
	 * @param content_text
	 *            通知详细文字
	 * @param intent
	 *            ： 要延期执行的意图，如果没有就写null
	 * @param IsSound
	 *            是否提示音效果
	 * @param IsVibrate
	 *            是否提示震动效果
	 */
	public void Notification_show(Context c, int notificaiton_icon, int res_id_icon, String tickerText, String titile,
			String content_text, PendingIntent intent, boolean IsSound, boolean IsVibrate) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
		if (intent == null) {
			// A null intent is replaced by one that wraps an empty Intent, so the notification
			// always has a content intent.
			intent = PendingIntent.getActivity(c, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notification = builder.setSmallIcon(res_id_icon).setTicker(tickerText).setContentTitle(titile)
				.setContentText(content_text).setContentIntent(intent).build();
		notification.icon = notificaiton_icon;
		notification.contentIntent = intent;
		// The flags are assigned, not combined, so auto-cancel is the only flag set.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (IsSound) {
			// Sound assigns the defaults, and vibrate is ORed in; with both true, defaults is
			// DEFAULT_SOUND | DEFAULT_VIBRATE.
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		if (IsVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Every notification uses id 1, so each call replaces the previous one, and cancel(1)
		// removes whichever is showing.
		manage.notify(1, notification);
	}

	private Intent get_install_intent(String apk_insatll_path) {
		Uri uri = Uri.fromFile(new File(apk_insatll_path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes the system package installer handle the view intent.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void UnBindPush() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the stored "val" preference as "mid", or "" when it is absent; the parsed reply is
		// not read here.
		map.put("mid", sp.getString("val", ""));
		String unBindResult = HttpApi.sendDataByHttpClientPost(Contracts.UNBIND_PUSH, map);
		JsonTools.unBindResult(unBindResult);
	}
}
