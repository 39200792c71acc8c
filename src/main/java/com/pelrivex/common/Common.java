/*
 * Static helpers shared across the app: top-activity checks through ActivityManager, date and
 * duration formatting, dp/px conversion and screen metrics, Spinner selection by SpinnerItem key
 * or label, screen wake-up and keyguard control, signing-certificate SHA1 and MD5 hex digests,
 * bitmap rotation, and mapping of bit rates, codec types and device kinds onto definition levels,
 * sample rates and drawable ids. Only wakeUpAndUnlock keeps state, in two lazily built static
 * locks; every other method works only on its arguments. The mappings take their thresholds and
 * type codes from MyConstant.
 */
package com.pelrivex.common;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.PowerManager;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.pelrivex.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Common {

	// 获取栈顶Activity的类名（不含包名）
	public static String getTopActivityName(Context context) {
		String topActivityName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;

			// The class name is split on dots and only the last segment is kept, so
			// com.example.MainActivity yields MainActivity; a nested class keeps its $ suffix
			// because $ is not a split point.
			String[] nameParts = topActivity.getClassName().split("\\.");

			topActivityName = nameParts[nameParts.length - 1];

			System.out.println("topActivityName=" + topActivityName);

		}
		return topActivityName;
	}

	// -----------------------------------日期处理----------------------------------------
	public static String getDataString() {
		// Uses the default locale and time zone, and always yields 19 characters in yyyy-MM-dd
		// HH:mm:ss form.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis()));
	}

	// -----------------------------------时间处理----------------------------------------
	public static String FormatMiss(int seconds) {
		// Splits a second count into hours, minutes and seconds, padding any part under 10 with a
		// leading zero, so 3725 gives 01:02:05; hours are not capped at 24, so 90000 gives
		// 25:00:00.
		String hh = seconds / 3600 > 9 ? seconds / 3600 + "" : "0" + seconds / 3600;
		String mm = (seconds % 3600) / 60 > 9 ? (seconds % 3600) / 60 + "" : "0"
				+ (seconds % 3600) / 60;
		String ss = (seconds % 3600) % 60 > 9 ? (seconds % 3600) % 60 + "" : "0"
				+ (seconds % 3600) % 60;
		return hh + ":" + mm + ":" + ss;
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 * @return
	 */
	public static String ToDBC(String input) {
		// Works on a copy of the characters: U+3000, the ideographic space, becomes an ASCII
		// space, and full-width forms U+FF01 to U+FF5E shift down by 65248 to ASCII 33 to 126, so
		// 'Ａ' (65313) becomes 'A' (65); other characters pass through unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 * @param format
	 * @return
	 */
	public static String formatDisplayTime(String time, String format) {
		String showTime = "";

		// A null time or any parse error leaves the empty string; exceptions are printed, not
		// thrown.
		if (time != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				Date parse = sdf.parse(time);
				Date now = new Date();

				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

				// The starts of this year and of today are found by formatting now with a year or
				// date pattern and parsing it back, which drops the smaller fields; yesterday's
				// start is 24 hours before today's.
				String thisYearString = yearFormat.format(now);
				Date thisYearDate = yearFormat.parse(thisYearString);
				Date todayOrigin = dateFormat.parse(dateFormat.format(now));

				Date thisYearOrigin = new Date(thisYearDate.getTime());
				Date today = new Date(todayOrigin.getTime());
				Date yesterday = new Date(todayOrigin.getTime() - 3600 * 24
						* 1000);

				if (parse != null) {
					SimpleDateFormat dateFormat2 = new SimpleDateFormat(
							"MM月dd日");
					long subTime = (now.getTime() - parse.getTime());
					// Branches are tested in order: before this year shows the full date, under a
					// minute shows 刚刚, under an hour shows minutes, and today under 24 hours shows
					// hours. Counts come from long division, so 150000 ms gives 2分钟前 and 7199999
					// ms gives 1小时前.
					if (parse.before(thisYearOrigin)) {
						SimpleDateFormat sdf3 = new SimpleDateFormat(
								"yyyy年MM月dd日");
						showTime = sdf3.format(parse);
					} else if (subTime < 60 * 1000) {
						// A time later than now gives a negative difference, so it also lands
						// here.
						showTime = "刚刚";
					} else if (subTime < 60 * 60 * 1000) {
						showTime = (int) Math.ceil(subTime / (60 * 1000)) + "分钟前";
					} else if (subTime < 24 * 60 * 60 * 1000
							&& parse.after(today)) {
						showTime = (int) Math.ceil(subTime
								/ (60 * 60 * 1000))
								+ "小时前";
					} else if (parse.after(yesterday) && parse.before(today)) {
						SimpleDateFormat formatTime = new SimpleDateFormat(
								"HH:mm");
						showTime = "昨天" + formatTime.format(parse);
					} else {
						// Earlier dates of this year show only month and day, as does a time
						// exactly at today's midnight that is over an hour old, since it is
						// neither after nor before today.
						showTime = dateFormat2.format(parse);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return showTime;
	}

	// -----------------------------------屏幕分辨率处理----------------------------------------
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 5 px at density 1.5 is about 3.33 and becomes 3.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int findSpinnerPosition(ArrayList<SpinnerItem> spinner,
			int key) {
		// Scans the whole list and keeps the last index whose key matches, returning 0 when none
		// does, so a missing key and a match at index 0 look the same.
		int position = 0;
		for (int i = 0; i < spinner.size(); i++) {
			if (spinner.get(i).getKey() == key) {
				position = i;
			}
		}
		return position;
	}

	public static void setSpinnerItemSelectedByValue(Spinner spinner,
			String value) {
		SpinnerAdapter apsAdapter = spinner.getAdapter();
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			// Matches on each item's toString() text and selects the first match; with no match
			// the selection is left as it was.
			if (value.equals(apsAdapter.getItem(i).toString())) {
				spinner.setSelection(i, true);// 默认选中项
				break;
			}
		}
	}

	public static void setSpinnerItemSelectedByKey(Spinner spinner, int key) {
		SpinnerAdapter apsAdapter = spinner.getAdapter();
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			// Every item is cast to SpinnerItem, so the adapter must hold only SpinnerItem
			// objects; the first item with the key is selected.
			if (key == ((SpinnerItem) apsAdapter.getItem(i)).getKey()) {
				spinner.setSelection(i, true);// 默认选中项
				break;
			}
		}
	}

	public static int getSpinnerCurrentKey(Spinner spinner) {
		int key = -1;
		SpinnerAdapter apsAdapter = spinner.getAdapter();
		SpinnerItem spinnerItem = (SpinnerItem) (apsAdapter.getItem(spinner
				.getSelectedItemPosition()));
		// -1 is returned when the adapter yields null for the selected position.
		if (spinnerItem != null) {
			key = spinnerItem.getKey();
		}
		return key;
	}

	/**
	 * 当前activity是否位于栈顶
	 *
	 * @param context
	 * @param activityName
	 * @return
	 */
	public static boolean isActivityTop(Context context, String activityName) {
		ActivityManager manager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> running = manager.getRunningTasks(1);
		if (!running.isEmpty()) {
			// Compares the full class name including its package, unlike getTopActivityName, which
			// strips it.
			String topAtyName = running.get(0).topActivity.getClassName();
			if (topAtyName.equals(activityName)) {
				return true;
			}
		}
		return false;
	}

	// Built once and kept, so that a call with awaken false undoes an earlier wake-up on the same
	// locks. They come from the application context, so no screen is held by them.
	private static PowerManager.WakeLock wl;
	private static KeyguardManager.KeyguardLock keyguardLock;

	public static void wakeUpAndUnlock(Context context, boolean awaken) {
		PowerManager pm = (PowerManager) context.getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);
		// Both locks are built on the first call, whatever awaken is, and reused by every later
		// call.
		if (wl == null) {
			wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		}
		KeyguardManager mKeyguardManager = (KeyguardManager) context.getApplicationContext()
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardLock == null) {
			keyguardLock = mKeyguardManager.newKeyguardLock("unLock");
		}
		if (awaken) {
			// The timeout lets the lock release itself after 2 seconds.
			wl.acquire(2000);
			keyguardLock.disableKeyguard();
		} else {
			keyguardLock.reenableKeyguard();
			// After the timeout the lock is no longer held, and releasing it then would throw.
			if (wl.isHeld()) {
				wl.release();
			}
		}
	}

	public static String sHA1(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed.
			byte[] cert = info.signatures[0].toByteArray();
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(cert);
			StringBuffer hexString = new StringBuffer();
			// Each digest byte becomes two upper-case hex digits and a colon, so bytes 0x0A and
			// 0xFF give 0A:FF:, and the last colon is cut off before returning; a missing package
			// or SHA1 provider gives null.
			for (int i = 0; i < publicKey.length; i++) {
				String appendString = Integer
						.toHexString(0xFF & publicKey[i]).toUpperCase(
								Locale.US);
				if (appendString.length() == 1)
					hexString.append("0");
				hexString.append(appendString);
				hexString.append(":");
			}
			String result = hexString.toString();
			return result.substring(0, result.length() - 1);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String md5(String string) {
		byte[] bytes;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// The string is encoded as UTF-8 before hashing; both checked exceptions are rethrown
			// unchecked, so this never returns null.
			bytes = messageDigest.digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("NoSuchAlgorithmException", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UnsupportedEncodingException", e);
		}
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			int i = b & 0xFF;
			// Bytes below 0x10 get a leading zero because toHexString drops it, so 0x0A becomes 0a
			// and the result is always 32 lower-case hex characters.
			if (i < 0x10) {
				builder.append('0');
			}
			builder.append(Integer.toHexString(i));
		}
		return builder.toString();
	}

	public static Bitmap rotateBitmap(Bitmap bmp, int angle) {
		// A zero angle or null bitmap is returned as is and nothing is recycled.
		if (angle == 0 || bmp == null) {
			return bmp;
		}
		Matrix m = new Matrix();
		// Rotation is about the centre and createBitmap sizes the result to the rotated bounds, so
		// a 100×50 bitmap turned 90 degrees comes back 50×100.
		m.setRotate(angle, bmp.getWidth() / 2,
				bmp.getHeight() / 2);
		Bitmap b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp
				.getHeight(), m, true);
		// The source is recycled, so callers must use only the returned bitmap afterwards.
		bmp.recycle();
		return b;
	}

	public static int getDefinitionByCodeRate(int codeRate) {
		// Bounds are inclusive: up to 256, including zero and negatives, is speed, 257 to 512
		// standard, 513 to 1024 high, and anything larger super.
		if (codeRate <= 256) {
			return MyConstant.VIDEO_DEFINITION_SPEED;
		} else if (codeRate <= 512) {
			return MyConstant.VIDEO_DEFINITION_STANDARD;
		} else if (codeRate <= 1024) {
			return MyConstant.VIDEO_DEFINITION_HIGH;
		} else {
			return MyConstant.VIDEO_DEFINITION_SUPER;
		}
	}

	public static int getEngineSamplesPerSec(int codeType) {
		int rate = 16000;
		// Codec type 0 selects 8000 samples per second; every other value selects 16000.
		switch (codeType) {
		case 0:
			rate = 8000;
			break;
		default:
			rate = 16000;
			break;
		}
		return rate;
	}

	public static int getImageIdByDeviceType(int deviceBelong, int deviceType) {
		// zjt stays only where a branch leaves it unchanged: the two ZJT types under devices and
		// under channels.
		int imageId = R.drawable.zjt;
		switch (deviceBelong) {
		case 0:// 节点
			imageId = R.drawable.node;
			break;
		case 1:// 设备
			switch (deviceType) {
			case MyConstant.HARDWARE_EMBEDDED_DVR:
			case MyConstant.HARDWARE_PC_DVR:
				imageId = R.drawable.device;
				break;
			case MyConstant.HARDWARE_EMBEDDED_NVR:
			case MyConstant.HARDWARE_PC_NVR:
			case MyConstant.HARDWARE_V_DVS:
			case MyConstant.HARDWARE_DECODER:
				imageId = R.drawable.nvr;
				break;
			case MyConstant.HARDWARE_GUN_IPC:
			case MyConstant.HARDWARE_PIN_DVR:
				imageId = R.drawable.gun;
				break;
			case MyConstant.HARDWARE_BALL_IPC:
				imageId = R.drawable.ball;
				break;
			case MyConstant.HARDWARE_HEMISPHERE_IPC:
				imageId = R.drawable.hemisphere;
				break;
			case MyConstant.HARDWARE_ALARM_HOST:
				imageId = R.drawable.alarm_host;
				break;
			case  MyConstant.HARDWARE_CAR:
				imageId = R.drawable.car;
				break;
			case MyConstant.HARDWARE_SZ_ZJT:
			case MyConstant.HARDWARE_MN_ZJT:
				break;
			case MyConstant.HARDWARE_INTERPHONE:
				imageId = R.drawable.interphone;
				break;
			// Unlisted device types, such as HARDWARE_IP_BROADCAST, fall back to the generic
			// device icon.
			default:
				imageId = R.drawable.device;
				break;
			}
			break;
		case 2:// 通道
			switch (deviceType) {
			// CHANNEL_DEVICE_AV has the value 2, like HARDWARE_GUN_IPC, so type 2 shows the gun
			// icon under both devices and channels.
			case MyConstant.CHANNEL_DEVICE_AV:
			case MyConstant.HARDWARE_PIN_DVR:
				imageId = R.drawable.gun;
				break;
			case MyConstant.HARDWARE_BALL_IPC:
				imageId = R.drawable.ball;
				break;
			case MyConstant.HARDWARE_HEMISPHERE_IPC:
				imageId = R.drawable.hemisphere;
				break;
			case MyConstant.HARDWARE_VIRTUAL_CHANNEL:
				imageId = R.drawable.channel;
				break;
			// 输出通道
			case 10:
			case MyConstant.HARDWARE_OUT_BNC:
			case MyConstant.HARDWARE_OUT_VGA:
			case MyConstant.HARDWARE_OUT_DVI:
			case MyConstant.HARDWARE_OUT_HDMI:
				imageId = R.drawable.screen;
				break;
			case MyConstant.HARDWARE_MN_ZJT:
			case MyConstant.HARDWARE_SZ_ZJT:
				break;
			default:
				// Unlisted channel types show the gun icon.
				imageId = R.drawable.gun;
				break;
			}
			break;
		case 3:// 矩阵
			imageId = R.drawable.node;
			break;
		case 4:// 用户，0为离线
			// For users deviceType carries the online state, and only 0 picks the offline icon.
			imageId = deviceType == 0 ? R.drawable.user
					: R.drawable.user_online;
			break;
		default:
			// Unknown deviceBelong values show the node icon, as nodes and matrices do.
			imageId = R.drawable.node;
			break;
		}
		return imageId;
	}

}
