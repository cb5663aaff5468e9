/*
 * Hands a downloaded APK to the system installer, but only after checking that the archive has
 * this app's package name and exactly the same signing certificates as the installed app.
 */
package com.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

public class APKUtil {

	/** 打开系统安装界面安装下载的 apk；与本应用签名不同的包不安装 */
	public static void installAPK(Context context, String path) {
		if (!hasSameSigner(context, path)) {
			CommonTools.debugPrint("更新包校验失败！");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an activity, and starting an activity from a
		// non-activity context without this flag fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 包名与签名都与本应用相同 */
	private static boolean hasSameSigner(Context context, String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, so the archive needs
			// the same signatures in the same order. An unreadable archive gives null and fails
			// the check.
			return archive != null && context.getPackageName().equals(archive.packageName)
					&& self.signatures != null && self.signatures.length > 0
					&& Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
