/*
 * Static Android helpers that convert between pixels and dp, read a stream into a String, log
 * through one switch, show toasts, load an image into an ImageView while caching it as a PNG, and
 * turn a seconds timestamp into a short Chinese label. getLoadImage resolves the URL and hands it
 * to LoadImageAsyncTask. Its callback either caches the received bitmap, using isBitmap to skip
 * names already on disk, or falls back to decoding the cached file.
 */
package com.cn.solmevik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 工具类
 */
public class MyUtils {
	/**
	 * The five log wrappers below check this flag, but the size logging in getLoadImage calls
	 * Log.e directly and ignores it.
	 */
	private static final boolean LOG_ENABLED = true;
	
	
	/**
	 * 像素转换为dp 单位
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context, float pxValue) {
        final float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // dp = px * 160 / densityDpi, rounded by adding 0.5 before truncation; 100 px at 480 dpi
        // gives 33.33 + 0.5, which becomes 33.
        return (int) (pxValue * 160 / densityDpi + 0.5f);
    }
	/**
	 * dp转换为像素
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// The inverse of px2dp: 10 dp at 480 dpi gives 3 * 10 + 0.5 = 30.5, which truncates to 30
		// px.
		return (int) (context.getResources().getDisplayMetrics().densityDpi / 160.0f * dpValue + 0.5f);
	}
	
	
	
	/**
	 * 传入 InputStream 成功候返回 string
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads in 1 KB chunks until read returns -1; the stream is closed here, and the bytes are
		// decoded with the platform default charset.
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		return new String(baos.toByteArray());
	}
	
	
	public static void logE(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.e(tag, msg);
		}
	}
	
	public static void logD(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.d(tag, msg);
		}
	}
	
	public static void logI(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.i(tag, msg);
		}
	}
	
	public static void logV(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.v(tag, msg);
		}
	}
	
	public static void logW(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.w(tag, msg);
		}
	}
	
	public static void getLoadImage(final String dir, String address, final ImageView imageView) {
		String url;
		// An address not starting with "http" (a test that "https" also passes) is treated as a
		// path relative to the upload base URL.
		if (!address.startsWith("http")) {
			url = "http://www.app-server.example/data/upload/" + address;
		} else {
			url = address;
		}
		final String imageUrl = url;
		
		LoadImageAsyncTask asyncTask = new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageAsynTaskCallBack() {

			@Override
			@SuppressWarnings("deprecation")
			public void onImageLoaded(Bitmap bitmap) {
				if (null != bitmap) {
					imageView.setImageBitmap(bitmap);
					Log.e("size", bitmap.getWidth() + "");
					Log.e("size", bitmap.getHeight() + "");
					
					// The cache name is the text after the last slash, so "upload/a/b.png" gives
					// "b.png"; the null branch derives the same name, so both must stay in step.
					String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
					try {
						// A file already listed under this name is left as is, so a cached image
						// is written once and not refreshed.
						if (!isBitmap(dir, fileName)) {
							File file = new File(dir, fileName);
							FileOutputStream fos = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
					// A null bitmap falls back to the cached copy; decodeFile returns null when
					// that file is absent, leaving the view without an image.
					imageView.setImageBitmap(BitmapFactory.decodeFile(dir + File.separator + fileName));
				}
				
			}

			@Override
			public void beforeImageLoad() {
				
			}

		});
		asyncTask.execute(new String[] {imageUrl});
	}
	
	
	/**
	 * Checks for an exact, case-sensitive name in the directory listing and returns false when the
	 * directory cannot be listed.
	 */
	public static boolean isBitmap(String dirPath, String name) {
		boolean b = false;
		File dir = new File(dirPath);
		String[] files = dir.list();
		// list() returns null when the directory does not exist
		if (files == null) {
			return b;
		}
		for (String s : files) {
			if (s.equals(name)) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * long Toast显示
	 * 
	 * @param context 上下文
	 * @param commnet 要显示内容
	 */
	public static void ShowToastLong(Context context, String commnet) {
		Toast.makeText(context, commnet, Toast.LENGTH_LONG).show();
	}

	/**
	 * short Toast显示
	 * 
	 * @param context 上下文
	 * @param commnet 要显示内容
	 */
	public static void ShowToastShort(Context context, String commnet) {
		Toast.makeText(context, commnet, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 时间的转换
	 * 
	 * @param time_long
	 * @return
	 */
	public static String formatTime(long time_long) {
		String time = "";
		// The argument is in seconds (scaled by 1000 below), and zero yields null rather than a
		// label.
		if (0 == time_long) {
			return null;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			Calendar current_calendar = Calendar.getInstance();

			calendar.setTimeInMillis(time_long * 1000);
			current_calendar.setTimeInMillis(System.currentTimeMillis());

			int year = calendar.get(Calendar.YEAR);
			int moneth = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			int current_year = current_calendar.get(Calendar.YEAR);
			int current_moneth = current_calendar.get(Calendar.MONTH) + 1;
			int current_day = current_calendar.get(Calendar.DAY_OF_MONTH);
			int current_hours = current_calendar.get(Calendar.HOUR_OF_DAY);
			int current_minutes = current_calendar.get(Calendar.MINUTE);
			int current_second = current_calendar.get(Calendar.SECOND);

			// Same year and month: the same day gives "今天" (today), or "刚刚" (just now) when hour
			// and minute match and the seconds differ by under 10; the previous day gives "昨天"
			// (yesterday); an earlier day in the same week of month gives its weekday, otherwise
			// the date. A later day matches no branch and leaves only the time.
			if (year == current_year && moneth == current_moneth) {
				if (day == current_day) {
					time = "今天";
					if (hours == current_hours) {
						if (minutes == current_minutes
								&& current_second - second < 10) {
							time = "刚刚";
						}
					}

				} else if (day + 1 == current_day) {
					time = "昨天 ";
				} else if (day + 2 <= current_day) {
					if (calendar.get(Calendar.WEEK_OF_MONTH) == current_calendar
							.get(Calendar.WEEK_OF_MONTH)) {
						// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
						switch (calendar.get(Calendar.DAY_OF_WEEK)) {
						case 1:
							time = "周日";
							break;
						case 2:
							time = "周一";
							break;
						case 3:
							time = "周二";
							break;
						case 4:
							time = "周三";
							break;
						case 5:
							time = "周四";
							break;
						case 6:
							time = "周五";
							break;
						case 7:
							time = "周六";
							break;
						}
					} else {
						time = (moneth >= 10 ? moneth : "0" + moneth) + "月"
								+ (day >= 10 ? day : "0" + day) + "日";
					}
				}
			} else if (year == current_year && moneth != current_moneth) {
				time = (moneth >= 10 ? moneth : "0" + moneth) + "月"
						+ (day >= 10 ? day : "0" + day) + "日";
			} else {
				// A different year adds the year, and fields below 10 get a leading zero, so March
				// 5 becomes "03月05日".
				time = (year >= 10 ? year : "0" + year) + "年"
						+ (moneth >= 10 ? moneth : "0" + moneth) + "月"
						+ (day >= 10 ? day : "0" + day) + "日";
			}

			// Every label except "刚刚" gets " HH:mm" added, so 9:05 today gives "今天 09:05".
			if (!time.equals("刚刚")) {
				time += " " + (hours >= 10 ? hours : "0" + hours) + ":"
						+ (minutes >= 10 ? minutes : "0" + minutes);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
