/*
 * Handles crashes for the whole process. Once init installs it as the default handler, each
 * uncaught exception's stack trace is written to a timestamped .cr file under the app's files
 * directory and then passed on to the previous handler. On a later run,
 * sendPreviousReportsToServer reads each such file, reports its text through MobclickAgent and
 * deletes it. init must run before either path, since both use the stored context.
 */
package com.veltanor.autobang.base;

import android.content.Context;
import android.util.Log;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理：未捕获的异常保存为文件，下次启动时交给统计服务上报
 */
public class LocalCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "LocalCrashHandler";
	private static final String CRASH_SUFFIX = ".cr";

	private static LocalCrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private LocalCrashHandler() {
	}

	public static synchronized LocalCrashHandler getInstance() {
		if (instance == null) {
			instance = new LocalCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// Skips registering again on a second init, which would make this handler its own previous
		// handler and loop forever on a crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashReport(ex);
		// Chaining lets the earlier handler finish the usual crash handling after the report is
		// saved.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private File crashDir() {
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		return dir;
	}

	/** 保存崩溃信息，返回保存的文件 */
	File saveCrashReport(Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		// The millisecond timestamp keeps names distinct across crashes, and the suffix is what
		// the sender filters on.
		File file = new File(crashDir(), "crash-" + System.currentTimeMillis()
				+ CRASH_SUFFIX);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// If writing fails, the returned file may be missing or partly written.
			Log.e(TAG, "保存崩溃信息失败", e);
		}
		return file;
	}

	/** 上报以前保存的崩溃信息，上报后删除 */
	public void sendPreviousReportsToServer() {
		File[] files = crashDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!file.getName().endsWith(CRASH_SUFFIX)) {
				continue;
			}
			try {
				FileInputStream in = new FileInputStream(file);
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				// read may return fewer bytes than asked, so this loops until the buffer is full
				// or the stream ends. Only the bytes actually read are decoded.
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				in.close();
				MobclickAgent.reportError(context, new String(data, 0, read, "UTF-8"));
				// Deleted only after reporting. On a read error the file stays and is tried again
				// on the next run.
				file.delete();
			} catch (IOException e) {
				Log.e(TAG, "读取崩溃信息失败", e);
			}
		}
	}
}
