/*
 * Shows a settings screen whose entries open other activities, check the server for a newer build,
 * or log the user out. One shared ClickListener dispatches on view id. The update entry shows a
 * waiting popup and runs checkUpdateTask, whose result may offer a confirm popup that starts
 * DownAppTask to fetch the package to external storage and hand it to APKUtil for install. The
 * fields popwin, waitPW and pd_down are shared across these steps, so each popup or dialog must be
 * created before the callback that dismisses it runs.
 */
package com.veltanor.autobang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.util.APKUtil;
import com.common.util.CommonTools;
import com.common.util.JsonUtil;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;
import com.veltanor.autobang.entity.ResponseInfo;
import com.veltanor.autobang.util.HttpRequestClient;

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

public class ConfigActivity extends BaseActivity {
	
	/**
	 * One listener instance serves every clickable view; onClick tells them apart by id.
	 */
	private ClickListener clickListener = new ClickListener();
	
	private Button view_back;
	
	private TextView view_cheliangguanli;
	private TextView view_shanghuruzhu;
	private TextView view_jianchagengxin;
	private TextView view_guanyu;
	
	//请等候...
	private PopupWindow waitPW;
	
	private TextView view_logout;
	
	private PopupWindow popwin;
	
	private ProgressDialog pd_down;
	
	/**
	 * Holds this activity so the inner classes and anonymous listeners can pass it as a Context;
	 * it is set in onCreate before any listener can fire.
	 */
	private ConfigActivity context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		context = this;
		// initUI must follow setContentView, because findViewById only finds views in the inflated
		// config layout.
		initUI();
	}
	
	private void initUI(){
		view_back = (Button)findViewById(R.id.form_back);
		view_cheliangguanli = (TextView)findViewById(R.id.config_cheliangguanli);
		view_shanghuruzhu = (TextView)findViewById(R.id.config_shanghuruzhu);
		view_jianchagengxin = (TextView)findViewById(R.id.config_jianchagengxin);
		view_guanyu = (TextView)findViewById(R.id.config_guanyu);
		view_logout = (TextView)findViewById(R.id.config_logout);
		
		view_back.setOnClickListener(clickListener);
		view_cheliangguanli.setOnClickListener(clickListener);
		view_shanghuruzhu.setOnClickListener(clickListener);
		view_jianchagengxin.setOnClickListener(clickListener);
		view_guanyu.setOnClickListener(clickListener);
		view_logout.setOnClickListener(clickListener);
	}
	
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Ids not listed here fall through with no action.
			switch (v.getId()) {
			case R.id.form_back:
				//返回
				back();
				break;
			case R.id.config_cheliangguanli:
				//车辆管理
				Intent carmanger = new Intent(context, CarsManagerActivity.class);
				next(carmanger);;
				break;
			case R.id.config_shanghuruzhu:
				//商户入住
				Intent shop = new Intent(context,ShopJoinActivity.class);
				next(shop);
				break;
			// The waiting popup is stored in waitPW before the task starts, because
			// checkUpdateTask.onPostExecute dismisses it on every outcome.
			case R.id.config_jianchagengxin:
				//检查更新
				waitPW = createPopupWindow(getLayoutInflater().inflate(
						R.layout.popwin_waiting, null), LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, false);

				waitPW.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				
				new checkUpdateTask().execute();
				break;
			case R.id.config_logout:
				//注销
				View view = ConfigActivity.this.context.getLayoutInflater().inflate(R.layout.pop_send_comfim, null);
				// The popup is kept in popwin so the submit and cancel handlers can dismiss it.
				ConfigActivity.this.popwin = createPopupWindow4panel(view, true);
				//msg,覆盖内容
				TextView content = (TextView)view.findViewById(R.id.msg_content);
				Button submit = (Button)view.findViewById(R.id.form_submit);
				Button cancle = (Button)view.findViewById(R.id.form_cancle);
				
				String msg = "确认注销用户信息? 将重新登录。";
				content.setText(msg);
				submit.setText("注销");
				cancle.setText("取消");
				submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popwin.dismiss();
						
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(context);
						// 更改用户登录信息
						SharedPreferences.Editor edit = sp.edit();
						// clear removes every key in the default preferences, not just login
						// values, and commit writes them synchronously before the restart.
						edit.clear();
						edit.commit();
						//重启APP
						Intent i = getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(getBaseContext().getPackageName());
						// With FLAG_ACTIVITY_CLEAR_TOP, the package's launch intent brings the
						// start activity to the front, and finish then removes this screen.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						next(i);
						finish();
					}
				});
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//关闭弹出框
						popwin.dismiss();
					}
				});

				popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,0);
				break;
			case R.id.config_guanyu:
				//关于
				Intent guany = new Intent(context,AboutActivity.class);
				next(guany);
				break;
			}
		}
	}
	
	/**
	 * Runs the update query off the UI thread and returns a ResponseInfo whose state encodes the
	 * outcome: 1 with the parsed map in obj, 3 when the body does not parse to a map, and 4 when
	 * no stream comes back or any exception is thrown.
	 */
	private class checkUpdateTask extends AsyncTask<String, Integer, ResponseInfo> {
		@Override
		protected ResponseInfo doInBackground(String... params) {
			ResponseInfo rm = new ResponseInfo();
			// State starts at 1, so a successful parse can return without setting it.
			rm.state = 1;
			try (InputStream is = HttpRequestClient.checkUpdate()) {
				if(is!=null){
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String info = null;
					// readLine drops line breaks, so the body is joined into one line before JSON
					// parsing.
					while((info = br.readLine())!=null){
						sb.append(info);
					}
					Map map = JsonUtil.parseJsonObject(sb.toString());
					if(map!=null){
						rm.obj = map;
						return rm;
					}
					rm.state = 3;
					return rm;
				} else {
					rm.state = 4;
					System.out.println("检查更新失败！");
				}
			} catch (Exception e){
				e.printStackTrace();
				rm.state = 4;
			}
			return rm;
		}
		@Override
		protected void onPostExecute(ResponseInfo result) {
			super.onPostExecute(result);
			int state = result.state;
			// The popup is dismissed before the switch, so the waiting popup closes whatever the
			// state.
			waitPW.dismiss();
			// Only state 1 is treated as success; states 3 and 4 both reach default and show the
			// network message.
			switch (state) {
			case 1:
				Map map = (Map) result.obj;
				try {
					// A missing key makes get return null, and the toString call then throws
					// NullPointerException, which is caught below so no popup appears.
					String vercode = map.get("vercode").toString();
					String vername = map.get("ver").toString();
					map.get("updateTime").toString();
					// 服务器返回的地址中 "/" 被转义为 "\/"
					String downurl = map.get("url").toString().replace("\\/", "/");
					
					int versionCode = CommonTools.getPackageInfo(context).versionCode;
					// Compares the installed versionCode with the server's vercode as integers.
					// For example, with installed 12, a vercode of "13" shows the update prompt,
					// while "12" shows the already-latest alert. A non-numeric vercode throws
					// NumberFormatException, which is caught below.
					if(versionCode<Integer.parseInt(vercode)){
						
						View view = ConfigActivity.this.context.getLayoutInflater().inflate(R.layout.pop_send_comfim, null);
						ConfigActivity.this.popwin = createPopupWindow4panel(view, true);
						//msg,覆盖内容
						TextView content = (TextView)view.findViewById(R.id.msg_content);
						Button submit = (Button)view.findViewById(R.id.form_submit);
						Button cancle = (Button)view.findViewById(R.id.form_cancle);
						
						String msg = "发现系统更新，是否马上更新 ?\n\n    版本:"+URLDecoder.decode(vername)+"\n";
						content.setText(msg);
						submit.setText("更新");
						cancle.setText("取消");
						submit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popwin.dismiss();
								pd_down = new ProgressDialog(ConfigActivity.this
										.context);
								pd_down.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_img));
								pd_down.setTitle("更新中,请稍后...");
								pd_down
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pd_down.setMessage("下载...0%");
								pd_down.show();
								// downurl is effectively final, so the anonymous listener can
								// capture it for the download task.
								new DownAppTask().execute(downurl);
							}
						});
						cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								//关闭弹出框
								popwin.dismiss();
							}
						});
						
						popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0,0);
					} else {
						CommonTools.alert(context, "当前已经是最近版本了哦~");
					}
				} catch (NumberFormatException | NullPointerException e) {
					e.printStackTrace();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
				break;
			default:
				CommonTools.alert(context, "无法检测版本更新，请检查网络。");
				break;
			}
		}
	}
	
	/**
	 * Downloads the package at params[0] into a fixed file under external storage and reports
	 * percent progress into pd_down; it installs the file only when the whole body was written.
	 */
	class DownAppTask extends AsyncTask<String, Integer, Void> {
		/**
		 * Set only after the copy loop ends and the streams close; onPostExecute uses it to choose
		 * between installing and just closing the dialog.
		 */
		private boolean done;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(String... params) {
			FileOutputStream fos = null;
			InputStream is = null;
			try {

				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/veltanor");
				if (!dir.exists())
					dir.mkdirs();
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/veltanor/autobang.apk");
				if (file.exists())
					file.delete();
				fos = new FileOutputStream(file);
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				// getContentLength returns -1 when the server sends no length; then no progress is
				// published and the message stays at 0%.
				int totallength = conn.getContentLength();
				is = conn.getInputStream();
				int len = -1;
				int count = 0;
				byte[] buffer = new byte[1024];
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					// The float cast avoids integer division. For example, 51200 of 102400 bytes
					// gives 0.5, times 100, so 50; int division would give 0 until the last byte.
					if (totallength > 0)
						this.publishProgress((int) (((float) count / totallength) * 100));
				}

				pd_down.dismiss();
				is.close();
				fos.close();
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing again in finally covers the exception path; on success the streams were
				// already closed above.
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When the download did not finish, the dialog is closed and nothing is installed.
			if (!done) {
				pd_down.dismiss();
				return;
			}
			// This path must match the file written in doInBackground.
			APKUtil.installAPK(context, Environment.getExternalStorageDirectory()
					+ "/veltanor/autobang.apk");
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread with the percent passed to publishProgress.
			pd_down.setProgress(values[0]);
			pd_down.setMessage("下载..." + values[0] + "%");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key calls the same back() as the form_back button instead of the default
		// handling; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
