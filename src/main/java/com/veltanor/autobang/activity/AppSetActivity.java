/*
 * Settings screen whose items open the privacy and terms pages, call customer service, show a
 * maintenance notice for rating, or check for updates. The update check runs checkUpdateTask,
 * which reads the stream from RequestUtil.checkUpdate, parses it as JSON and, if the offered
 * version code is higher than the installed one, shows a confirm popup. Confirming starts
 * DownAppTask, which streams the APK to external storage while driving the progress dialog in
 * pd_down, then passes the file to APKUtil for installation.
 */
package com.veltanor.autobang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.APKUtil;
import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.condition.RequestUtil;
import com.veltanor.autobang.entity.ResponseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class AppSetActivity extends BaseActivity implements View.OnClickListener {

	private AppSetActivity context;

	private Button view_back; // 返回
	private Button view_kefu; // 客服中心

	private View view_gengxin; // 版本更新
	private View view_haoping; // 好评鼓励
	private View view_yinsi; // 隐私政策
	private View view_tiaokuan; // 服务条款
	/**
	 * Created in the confirm button handler and shared with DownAppTask, which updates and
	 * dismisses it; it stays null until the first confirmed download.
	 */
	private ProgressDialog pd_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_appset);

		context = this;

		view_back = (Button) findViewById(R.id.form_back);
		view_back.setOnClickListener(context);

		view_kefu = (Button) findViewById(R.id.form_kefu);
		view_kefu.setOnClickListener(context);

		view_gengxin = findViewById(R.id.appset_gengxin);
		view_haoping = findViewById(R.id.appset_haoping);
		view_yinsi = findViewById(R.id.appset_yinsi);
		view_tiaokuan = findViewById(R.id.appset_tiaokuan);

		view_gengxin.setOnClickListener(context);
		view_haoping.setOnClickListener(context);
		view_yinsi.setOnClickListener(context);
		view_tiaokuan.setOnClickListener(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.form_back:
			back();
			break;
		case R.id.form_kefu:
			context.call();
			break;

		case R.id.appset_gengxin:
			// A new task instance is needed for every click, since an AsyncTask can run only once.
			new checkUpdateTask().execute();
			break;

		case R.id.appset_haoping:
			CommonTools.alert(context, "系统维护,望请见谅!");
			break;

		case R.id.appset_yinsi:
			Intent in_yinsi = new Intent(context, YinSiActivity.class);
			next(in_yinsi);
			break;

		case R.id.appset_tiaokuan:
			Intent in_tiaokuan = new Intent(context,
					FuWuTiaoKuanActivity.class);
			next(in_tiaokuan);
			break;
		}

	}

	/**
	 * Holds the update confirm popup so both button listeners can dismiss it.
	 */
	private PopupWindow popwin2;

	/**
	 * 检测新版本，并在服务器有新版本时更新
	 * 
	 */
	private class checkUpdateTask extends
			AsyncTask<String, Integer, ResponseInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.showWaitDialog("正在检查更新,请稍后...", true);
		}

		@Override
		protected ResponseInfo doInBackground(String... params) {
			// State codes returned: 1 with the parsed map in obj when status is "0", 2 for any
			// other status, 4 when no stream comes back, and 3 on any exception, including a
			// missing status field making trim throw.
			ResponseInfo rm = new ResponseInfo();
			rm.state = 1;
			try {
				InputStream is = RequestUtil.checkUpdate();
				if (is != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = null;
					try {
						// Lines are joined without newlines, which JSON does not need between its
						// tokens.
						while ((info = br.readLine()) != null) {
							sb.append(info);
						}
					} finally {
						br.close();
					}

					Map map = JsonUtil.parseJsonObject(sb.toString());
					String status = (String) map.get("status");
					if ("0".equals(status.trim())) {
						rm.obj = map;
					} else {
						rm.state = 2;
					}

				} else {
					rm.state = 4;
					System.out.println("检查更新失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state = 3;
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			context.closeWaitDialog();

			// 更新
			switch (result.state) {
			case 1:
				Map map = (Map) result.obj;
				try {
					final String vercode = map.get("ver").toString();// 最新版本号
					final String vername = map.get("ver_name").toString();// 最新版本名称

					String verremark = map.get("release_text").toString();// 版本描述
					map.get("release_time").toString();// 更新时间
					// JSON-escaped slashes are restored, so a value such as a\/b.apk becomes
					// a/b.apk.
					final String downurl = map.get("url").toString()
							.replace("\\/", "/");// 下载url
					PackageInfo pi = CommonTools.getPackageInfo(context);
					int curr_versionCode = pi.versionCode;
					// Compares integer version codes: installed 5 against server "6" shows the
					// prompt, while "5" or "4" gives the already-latest alert; a non-numeric ver
					// is caught below and shows nothing.
					if (curr_versionCode < Integer.parseInt(vercode)) { // 如果服务器上的版本高于本地的版本
						final View view = context.getLayoutInflater().inflate(
								R.layout.pop_send_comfim, null);
						popwin2 = createPopupWindow4panel(view, true);
						TextView content = (TextView) view
								.findViewById(R.id.msg_content);
						Button submit = (Button) view
								.findViewById(R.id.form_submit);
						Button cancle = (Button) view
								.findViewById(R.id.form_cancle);

						// vername is URL-decoded for display, so percent escapes and plus signs
						// become readable text; the release text is shown as received.
						String msg = "发现新版本，是否马上更新 ?\n\n    版本:"
								+ URLDecoder.decode(vername) + "\n\r"
								+ verremark + "\n\r";

						content.setText(msg);
						submit.setText("更新");
						cancle.setText("取消");

						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popwin2.dismiss();
								pd_down = new ProgressDialog(context);
								pd_down.setProgressDrawable(getResources()
										.getDrawable(R.drawable.progressbar_img));
								pd_down.setTitle("更新中,请稍后...");
								pd_down.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pd_down.setMessage("下载...0%");
								pd_down.show();
								new DownAppTask().execute(downurl);
							}
						});

						cancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								popwin2.dismiss();
							}
						});
						popwin2.showAtLocation(getWindow().getDecorView(),
								Gravity.CENTER, 0, 0);

					} else {
						CommonTools.alert(context, "当前已经是最近版本了哦~");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
				break;
			default:
				CommonTools.alert(context, "暂无更新信息!");
				break;
			}
		}
	}

	class DownAppTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// The APK always goes to veltanor/autobang.apk on external storage, replacing any
				// earlier copy, and installation later reads the same path.
				File folder = new File(Environment
						.getExternalStorageDirectory()
						+ "/veltanor");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				File file = new File(Environment
						.getExternalStorageDirectory()
						+ "/veltanor/autobang.apk");
				if (file.exists()) {
					file.delete();
				}

				fos = new FileOutputStream(file);
				URL url = new URL(params[0]);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(5000);// 设置超时
				conn.setRequestMethod("GET");// 设置获取的方法
				// Total size from the Content-Length header, the divisor of the percentage below.
				int totallength = conn.getContentLength();// 获取全部长度

				int length = 0;// 存放读取的长度
				int count = 0;// 记录总共读取的数据
				is = conn.getInputStream();
				byte[] bs = new byte[1024];

				while ((length = is.read(bs)) != -1) {
					fos.write(bs, 0, length);
					count += length;

					// Float division keeps the fraction from truncating to 0: 512000 of 1024000
					// bytes gives 50.
					int process = (int) (((float) count / totallength) * 100);
					// publishProgress hands the value to onProgressUpdate on the UI thread, which
					// moves the dialog bar and rewrites its message.
					publishProgress(process);

				}
				pd_down.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download is not installed.
				pd_down.dismiss();
				// cancel(false) makes AsyncTask call onCancelled rather than onPostExecute once
				// this method returns, which is how installAPK is skipped.
				cancel(false);
			} finally {
				// Both streams are closed whether the copy succeeded or failed.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			APKUtil.installAPK(AppSetActivity.this,
					Environment.getExternalStorageDirectory()
							+ "/veltanor/autobang.apk");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
			pd_down.setProgress(values[0]);
			pd_down.setMessage("下载..." + values[0] + "%");
		}

	}
}
