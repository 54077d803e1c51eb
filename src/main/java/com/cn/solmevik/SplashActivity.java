/*
 * Decides where the app goes at launch and handles a self-update. onCreate posts to the update URL
 * on a pool thread, and handler compares the reply's versionCode with the installed one. If the
 * server's is higher, hasNewVersion offers an upgrade. Otherwise the "pager", "isLogin" and
 * "isSdkLogin" preferences pick the guide, main or login screen. Upgrading downloads the APK to
 * external storage on a pool thread and sends progress percentages back to handler. handler
 * redraws notification id 1 and, at 100, launches the installer only if the file's package name
 * and signatures match the installed app.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.bean.ResultUpdateBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * What codes for handler: the update check result, download progress in arg1, and a failed
	 * check or download.
	 */
	private static final int SPLASHSING = 2;
	private static final int UPDATE = 3;
	private static final int GET_UPDATE_FAIL = 4;
	/**
	 * Bound to the main thread. It keeps receiving download messages after the activity has
	 * finished from the upgrade button.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPLASHSING:
				// Kept in a field because hasNewVersion reads the edition from it.
				updateResult = (ResultUpdateBean) msg.obj;
				if (updateResult != null) {
					Log.e("main", "updateResult==" + updateResult.toString());
					int version = getVersionCode();
					// When getVersionCode gives 0, no branch runs and the splash stays on screen.
					if (version != 0) {
						// For example, installed 5 and server 6 shows the dialog; an equal or
						// lower server code goes straight on to routing.
						if (version < updateResult.getVersionCode()) {// 有更新提示
							// Skips the dialog when the activity is already finishing, since a
							// dialog cannot attach to a closing window.
							if (!isFinishing()) {
								hasNewVersion();
							}
						} else {
							// With "pager" unset the guide opens. Otherwise either login flag
							// leads to the main screen, and neither leads to login.
							if (!sp.getBoolean("pager", false)) {
								loadPager();
							} else {
								if (sp.getBoolean("isLogin", false) || sp.getBoolean("isSdkLogin", false)) {
									loadMain();
								} else {
									loadLogin();
								}
							}
						}
					}
				}
				break;
			case UPDATE:
				// The same notification id is reposted each time, so one entry's text is updated
				// in place.
				Notification_show(SplashActivity.this, R.drawable.icon, R.drawable.icon, "下载中", "考研通", "已下载:" + msg.arg1
						+ "%", null, false, false);
				if (msg.arg1 == 100) {
					manage.cancel(1);
					// Must match where getFileFromServer writes: SolmeVik.apk in the external
					// storage root.
					String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SolmeVik.apk";
					// If the check fails, the downloaded file is deleted so it cannot be installed
					// later from the same path.
					if (hasSameSignature(SplashActivity.this, apkPath)) {
						startActivity(get_install_intent(apkPath));
					} else {
						new File(apkPath).delete();
						MyUtils.ShowToastShort(SplashActivity.this, "服务器异常");
					}
				}
				break;
			case GET_UPDATE_FAIL:
				// Also sent when the update download fails: its progress notification goes.
				manage.cancel(1);
				MyUtils.ShowToastShort(SplashActivity.this, "服务器异常");
				break;
			default:
				break;
			}
		}
	};
	private ResultUpdateBean updateResult;
	/**
	 * Set in onCreate before any job starts; the download job also posts through it from a pool
	 * thread.
	 */
	private NotificationManager manage;
	private Notification notification;

	// 跳转到的界面
	private void loadLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void loadMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void loadPager() {
		Intent intent = new Intent(this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads updateResult, so it is only called after the SPLASHSING branch has stored it. The
	 * dialog is not cancelable, so one of its two buttons must be chosen.
	 */
	private void hasNewVersion() {
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.pro_recharge, null);
		final Dialog dialog = new Dialog(this, R.style.loginDialogTheme);
		dialog.setCancelable(false);

		// 设置版本号
		TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
		title.setText("发现新版本V" + updateResult.getEdition());

		TextView btn_ok = (TextView) viewDialog.findViewById(R.id.alipay_query);
		btn_ok.setText("升级");
		btn_ok.setTextColor(getResources().getColor(R.color.backcolor));
		TextView btn_cancle = (TextView) viewDialog.findViewById(R.id.alipay_cancel);
		btn_cancle.setText("以后再说");
		btn_cancle.setTextColor(getResources().getColor(R.color.backcolor));

		// Starts the download, then dismisses the dialog and finishes the splash without waiting.
		// Progress and install go on through handler and the notification.
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (isConnected()) {
						ThreadPools.startThread(new ThreadPool() {
							@Override
							public void start() {
								try {
									Notification_show(SplashActivity.this, R.drawable.icon, R.drawable.icon, "下载中",
											"考研通", "开始下载", null, false, false);
									getFileFromServer(Contracts.APK_URL + "SolmeVik.apk");
								} catch (Exception e) {
									e.printStackTrace();
									// Any exception during the download, including a failed
									// connection, sends GET_UPDATE_FAIL, which clears the progress
									// notification.
									handler.sendEmptyMessage(GET_UPDATE_FAIL);
								}
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				finish();
			}
		});
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining goes to the guide while "pager" is unset, and to login otherwise.
				if (!sp.getBoolean("pager", false)) {
					loadPager();
				} else {
					loadLogin();
				}
				dialog.dismiss();

			}
		});
		dialog.setContentView(viewDialog);
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashactivity);
		// Fetched before the check starts so handler and the download job never see it null.
		manage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (isConnected()) {
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					Map<String, String> map = new HashMap<String, String>();
					// Sends no parameters. A null reply becomes GET_UPDATE_FAIL; a reply that
					// fails parsing still arrives as SPLASHSING with a null object, which handler
					// ignores.
					String backVal = HttpApi.sendDataByHttpClientPost(Contracts.UPDATEURL, map);
					Message msg = handler.obtainMessage();
					if (backVal == null) {
						msg.what = GET_UPDATE_FAIL;
					} else {
						ResultUpdateBean updateResult = JsonTools.updateResult(backVal);
						msg.obj = updateResult;
						msg.what = SPLASHSING;
					}
					handler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(SplashActivity.this, "请先设置网络!", Toast.LENGTH_SHORT).show();
		}
		MobclickAgent.updateOnlineConfig(this);

	}

	/**
	 * Runs on a pool thread and blocks until the whole file is written. If external storage is not
	 * mounted, it returns null without sending any progress, so nothing is installed.
	 */
	public File getFileFromServer(String path) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only connecting is limited, to 5000 ms; reads use the connection's default timeout.
			conn.setConnectTimeout(5000);
			// 获取输入流
			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(), "SolmeVik.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			int preProcess = 0;// 上一次记录的进度
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// Multiplying by 1.0 avoids integer division. For example, 512 of 2048 bytes gives
					// 25. Without a content length (a chunked reply) it stays 0 until the end.
					int process = conn.getContentLength() > 0
							? (int) (total * 1.0 / conn.getContentLength() * 100) : 0;
					// Posts only when the whole-number percent changes, so a long download sends
					// about 101 messages instead of one per 1024-byte read.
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
			// The whole stream read is 100%, also when no length was sent.
			if (preProcess != 100) {
				handler.obtainMessage(UPDATE, 100, 0).sendToTarget();
			}
			return file;
		}
		return null;
	}

	/**
	 * Builds the notification with NotificationCompat and then sets its icon, content intent,
	 * flags and defaults fields directly. It always posts as id 1, replacing the earlier
	 * notification. The sound flag assigns defaults and the vibrate flag ORs into it, so both can
	 * be on.
	 */
	public void Notification_show(Context c, int notificaiton_icon, int res_id_icon, String tickerText, String titile,
			String content_text, PendingIntent intent, boolean IsSound, boolean IsVibrate) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
		if (intent == null) {
			// With no intent given, a PendingIntent around an empty Intent is used as the content
			// intent.
			intent = PendingIntent.getActivity(c, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notification = builder.setSmallIcon(res_id_icon).setTicker(tickerText).setContentTitle(titile)
				.setContentText(content_text).setContentIntent(intent).build();
		notification.icon = notificaiton_icon;
		notification.contentIntent = intent;
		// 通知的消息自动取消
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 添加声音提示
		if (IsSound)
			notification.defaults = Notification.DEFAULT_SOUND;
		// 添加震动
		if (IsVibrate)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		manage.notify(1, notification);

	}

	// 安装包须与当前应用包名及签名一致（设置界面的升级也用它）
	static boolean hasSameSignature(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 开启安装app
	private Intent get_install_intent(String apk_insatll_path) {
		File apkFile = new File(apk_insatll_path);
		final Uri uri = Uri.fromFile(apkFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return installIntent;
	}

}
