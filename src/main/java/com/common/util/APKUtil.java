package com.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class APKUtil {

	/** 打开系统安装界面安装下载的 apk */
	public static void installAPK(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
