/*
 * Shared helpers for custom toasts with an icon chosen by type, debug logging, the app's own
 * package and version info, dp to pixel conversion, and formatting and parsing of date text. Each
 * date method builds a new SimpleDateFormat, so no formatter is shared between threads. The parse
 * methods fall back to the current time instead of failing.
 */
package com.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.autobang.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具：提示、版本信息、尺寸换算、日期格式
 */
public class CommonTools {

	private static final String TAG = "CommonTools";

	public static final int ALERT_INFO = 0;
	public static final int ALERT_SUCC = 1;
	public static final int ALERT_ERROR = 2;

	public static void alert(Context context, String msg) {
		alert(context, msg, ALERT_INFO);
	}

	/**
	 * 自定义提示：type 为 ALERT_INFO、ALERT_SUCC 或 ALERT_ERROR，决定提示图标
	 */
	public static void alert(Context context, String msg, int type) {
		// Inflated without a parent because the toast window hosts the view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_toast_alert, null);
		ImageView logo = (ImageView) view.findViewById(R.id.toast_logo);
		TextView text = (TextView) view.findViewById(R.id.toast_text);
		if (type == ALERT_SUCC) {
			logo.setImageResource(R.drawable.alert_succ_icon);
		} else if (type == ALERT_ERROR) {
			logo.setImageResource(R.drawable.alert_err_icon);
		} else {
			// Any type other than ALERT_SUCC or ALERT_ERROR, including ALERT_INFO and unknown
			// values, gets this icon.
			logo.setImageResource(R.drawable.alert_ok_icon);
		}
		text.setText(msg);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void alertError(Context context, String msg) {
		alert(context, msg, ALERT_ERROR);
	}

	public static void alertSucc(Context context, String msg) {
		alert(context, msg, ALERT_SUCC);
	}

	public static void debugPrint(String msg) {
		Log.d(TAG, msg);
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app is looking up its own package here, so a miss is raised as an unchecked
			// error and callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static int getAppVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getSimpDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 当前时间 HH:mm */
	public static String getSimpTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** 读回 getSimpDate 写出的日期（可带时间）；无法识别时为当前时间 */
	public static Date getSimpData(String text) {
		return parse("yyyy-MM-dd", text);
	}

	/** 读回 "yyyy-MM-dd HH:mm" 开头的文本的时间；无法识别时为当前时间 */
	public static Date getSimpTime(String text) {
		return parse("yyyy-MM-dd HH:mm", text);
	}

	private static Date parse(String pattern, String text) {
		try {
			// DateFormat.parse(String) reads from the start and ignores any text after the match,
			// so a date followed by a time still parses. Text that does not start with the pattern
			// falls back to now.
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static boolean textViewIsEmpty(TextView view) {
		// Text made only of whitespace counts as empty.
		return TextUtils.isEmpty(view.getText().toString().trim());
	}
}
