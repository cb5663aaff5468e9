/*
 * Runs the app's main screen: it wires four buttons to other screens, lets the user replace the
 * top panel's background, shows two count badges fetched from a server, and offers an in-app
 * update. A new background comes from the gallery or the camera, goes through a crop activity via
 * onActivityResult, and is saved to a fixed file on external storage. initUI reloads that file on
 * the next launch. The two count tasks run on every resume, and the update check runs once per
 * creation. That check can end in an APK download that is installed only if its signing
 * certificates match the installed app's. The fields popwin, dialog, pd_down and isNotify are
 * shared between the listeners and the AsyncTask callbacks.
 */
package com.veltanor.autobang.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
	/**
	 * Holds this activity so that inner classes and anonymous listeners can pass it wherever a
	 * Context is needed.
	 */
	private MainActivity context;
	private ClickListener clickListener=new ClickListener();
	private ImageButton view_huangfu,view_set;
	private Button	view_weizhang,view_xunjia;
	private TextView view_weizhang_count;
	private TextView view_xunjia_count;
	private View view_window;
	/**
	 * Suffix appended to the external storage directory; onActivityResult writes the cropped image
	 * here and initUI reads it back, so the background persists across launches.
	 */
	private String pic_rul="/pic.jpg";
	/**
	 * onActivityResult compares resultCode against NONE; Activity.RESULT_CANCELED is also 0, so
	 * cancelled picks, captures and crops are ignored.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Stays true until the first positive count is shown, so the notification fires at most once
	 * per activity instance even though onResume reruns the task.
	 */
	private boolean isNotify=true;
	/**
	 * Kept in a field so that the buttons inside the change-background dialog can dismiss it; it
	 * is cleared before the next activity starts.
	 */
	private Dialog dialog;
	/**
	 * Shared by the exit confirmation and the update prompt; each listener dismisses whichever
	 * popup was created last.
	 */
	private PopupWindow popwin;
	/**
	 * Created only when the user accepts an update; DownAppTask updates and dismisses it, so it
	 * must exist before that task starts.
	 */
	private ProgressDialog pd_down;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_old);
		context=this;
		initUI();
		// The null array is ignored by doInBackground, which takes no input.
		new checkUpdateTask().execute((String[])null);
	}
	public void onResume() {
		super.onResume();
		// Counts are requested only once a non-empty "deviceid" preference exists; running them on
		// every resume refreshes the badges after returning from other screens.
		if(!TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString("deviceid", null))){
			new TaskGetXunJiaCount().execute((Map[])null);
			new TaskGetWeiZhangCount().execute((Map[])null);
		}
	}
	
	private void initUI(){
		view_window=findViewById(R.id.main_panel_top);
		view_huangfu=(ImageButton) findViewById(R.id.main_huanfu);
		view_set=(ImageButton) findViewById(R.id.main_set);
		view_weizhang=(Button) findViewById(R.id.main_btn_weizhang);
		view_xunjia=(Button) findViewById(R.id.main_btn_xunjia);
		//注册事件
		view_huangfu.setOnClickListener(clickListener);
		view_set.setOnClickListener(clickListener);
		view_weizhang.setOnClickListener(clickListener);
		view_xunjia.setOnClickListener(clickListener);
		// The background is restored only if the saved crop exists; otherwise the layout's default
		// stays.
		if(new File(Environment.getExternalStorageDirectory()+pic_rul).exists()){
			view_window.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+pic_rul)));
		}
		view_weizhang_count=(TextView) findViewById(R.id.main_weizhang_count);
		view_xunjia_count=(TextView) findViewById(R.id.main_xunjia_count);
	}
	
	/**
	 * Consumes the back key by returning true, so the activity is left only through the popup's
	 * submit button, which calls back().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			View popview = context.getLayoutInflater().inflate(R.layout.pop_send_comfim, null);
			popwin = createPopupWindow4panel(popview, true);
			TextView content=(TextView) popview.findViewById(R.id.msg_content);
			Button submit=(Button) popview.findViewById(R.id.form_submit);
			Button cancle=(Button) popview.findViewById(R.id.form_cancle);
			String msg="确认退出程序?";
			content.setText(msg);
			submit.setText("退出");
			cancle.setText("取消");
			submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popwin.dismiss();
					back();
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popwin.dismiss();
				}
			});
			popwin.showAtLocation(getWindow().getDecorView(),Gravity.CENTER , 0, 0);
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_huanfu:
				// Gallery picks use PHOTOZOOM and camera captures use PHOTOHRAPH; both results are
				// routed into the crop step.
				View dialog_huanfu=getLayoutInflater().inflate(R.layout.dialog_change_huanfu, null);
				Button hf_xiangce=(Button) dialog_huanfu.findViewById(R.id.huanfu_xiangce);
				hf_xiangce.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog=null;
						Intent intent = new Intent(Intent.ACTION_PICK,null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTOZOOM);
					}
				});
				Button hf_paizhao=(Button) dialog_huanfu.findViewById(R.id.huanfu_paizhao);
				hf_paizhao.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						dialog=null;
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write to temp.jpg, and the returned Intent
						// may then be null, which is why onActivityResult handles PHOTOHRAPH
						// before its data null check.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent, PHOTOHRAPH);
					}
				});
				// The field is assigned after the listeners are created, but they read it only
				// when clicked, so it is set by then.
				dialog=showDialogView(dialog_huanfu, true);
				break;
            case R.id.main_btn_weizhang :
            	Intent weizhang=new Intent(context, WeiZhangActivity.class);
            	next(weizhang);
				break;
            case R.id.main_btn_xunjia :
    			Intent xunjialist=new Intent(context, XunjiaListActivity.class);
            	next(xunjialist);
				break;
            case R.id.main_set :
        		Intent config=new Intent(context, ConfigActivity.class);
        		next(config);
        	break;
			default:
				break;
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode+"   "+resultCode);
		// Trace: camera OK gives PHOTOHRAPH, temp.jpg is cropped, and PHOTORESOULT brings the
		// bitmap in the "data" extra, which is saved as JPEG at quality 90 and shown. A failed
		// write only prints a trace, and the background still changes for this session.
		if (resultCode != NONE) {
			if (requestCode == PHOTOHRAPH) {
				File picture = new File(Environment.getExternalStorageDirectory()+ "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			} else if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				} else if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						OutputStream stream = null;
						try {
							stream = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+pic_rul));
							photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						view_window.setBackgroundDrawable(new BitmapDrawable(photo));
					}
				}
				// super is reached only when the result was not cancelled and data is non-null.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	/**
	 * Asks for a 4:3 crop region scaled to 300x300 output. "return-data" puts the bitmap into the
	 * "data" extra that the PHOTORESOULT branch reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * Result states: 1 means the status was "0" and obj holds the map; 2 means the status was "1"
	 * and obj holds error_text; 3 means unparseable JSON, another status or any exception; 4 means
	 * no stream. The try-with-resources block closes the stream.
	 */
	public class TaskGetWeiZhangCount extends AsyncTask<Map, Integer, ResponseInfo> {
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm=new ResponseInfo();
			rm.state=1;
			try (InputStream is = HttpRequestClient.qeuryMyCar(context)) {
				if(is!=null){
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String info;
					StringBuffer sb = new StringBuffer();
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					Map map=JsonUtil.parseJsonObject(sb.toString());
					if(map!=null){
						// A missing "status" key throws a NullPointerException here, which the
						// catch turns into state 3.
						if(map.get("status").toString().equals("1")){
							rm.state=2;
							rm.obj=map.get("error_text").toString();
						}else if(map.get("status").toString().equals("0")){
							rm.state=1;
							rm.obj=map;
						}else{
							rm.state=3;
						}
					}else{
						rm.state=3;
					}
				}else{
					rm.state=4;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rm.state=3;
			}
			return rm;
		}
		/**
		 * Only state 1 is handled. "count" must be a String, for example "3", which shows badge 3
		 * and notifies the first time. A missing, non-String or non-numeric value is swallowed and
		 * leaves the badge unchanged.
		 */
		protected void onPostExecute(ResponseInfo rm) {
			super.onPostExecute(rm);
			if(rm.state==1){
				Map map=(Map) rm.obj;
				try{
					int count=Integer.parseInt((String)map.get("count"));
					if(count>0){
						if(isNotify){
							sendNotification(count);
						}
						view_weizhang_count.setText(count+"");
						view_weizhang_count.setVisibility(View.VISIBLE);
						// Cleared only after a positive count, so zero counts do not use up the
						// single notification.
						isNotify=false;
					}else{
						view_weizhang_count.setVisibility(View.GONE);
					}
				}catch(Exception e){
					
				}
			}
		}
	}
	/**
	 * State stays 1 unless set. A JSON object yields the trimmed "qixiu" value, a JSON array gives
	 * 2, and any other body keeps state 1 with a null obj, which onPostExecute turns into count 0.
	 */
	private class TaskGetXunJiaCount extends AsyncTask<Map, Integer, ResponseInfo> {
		protected ResponseInfo doInBackground(Map... params) {
			ResponseInfo rm=new ResponseInfo();
			rm.state=1;
			try {
				InputStream is=HttpRequestClient.getResponseCount(context);
				if(is!=null){
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String info;
					StringBuffer sb = new StringBuffer();
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					
					// Unescapes JSON "\/" sequences before the body is logged and parsed.
					String res=sb.toString().replace("\\/", "/");
					CommonTools.debugPrint(res);
					if(res.startsWith("{")){
						HashMap<String, String> map=JsonUtil.parseJsonObject(res);
						if(map!=null){
							// A missing "qixiu" key throws a NullPointerException here and ends in
							// state 3.
							String count=map.get("qixiu").trim();
							rm.obj=count;
						}else{
							rm.state=3;
						}
					}else if(res.startsWith("[")){
						rm.state=2;
					}
				}else{
					rm.state=4;
				}
				if(is!=null){
					is.close();
				}
			}catch(Exception e){
				e.printStackTrace();
				rm.state=3;
			}
			return rm;
		}
		protected void onPostExecute(ResponseInfo rm) {
			super.onPostExecute(rm);
			if(rm.state==1){
				// Starts at 0, so a null or unparseable value hides the badge instead of showing
				// stale text.
				int count=0;
				try{
					count=Integer.parseInt(rm.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(count>0){
					view_xunjia_count.setVisibility(View.VISIBLE);
					view_xunjia_count.setText(count+"");
				}else{
					view_xunjia_count.setVisibility(View.GONE);
				}
				
			}
		}
	}
	/**
	 * Always uses notification id 0, so a later call replaces the earlier notification.
	 * FLAG_AUTO_CANCEL removes it when tapped.
	 */
	public void sendNotification(int count) {
		NotificationManager notifyMana = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		String title="发现违章信息";
		String content="发现"+count+"条违章信息，请登录司机邦了解详情。";
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		Notification notification=new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(content).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(content).setContentIntent(contentIntent).build();
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.vibrate=new long[] { 10, 100, 10, 100 };
		notifyMana.notify(0, notification);
	}
	
	/**
	 * Uses the same state scheme as the count tasks; only state 1, with the parsed map in obj,
	 * leads to a prompt.
	 */
	private class checkUpdateTask extends AsyncTask<String, Integer, ResponseInfo>{
		protected ResponseInfo doInBackground(String... arg0) {
			ResponseInfo rm=new ResponseInfo();
			rm.state=1;
			try(InputStream is=HttpRequestClient.checkUpdate()){
				if(is!=null){
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String info;
					StringBuffer sb = new StringBuffer();
					while ((info = br.readLine()) != null) {
						sb.append(info);
					}
					Map map=JsonUtil.parseJsonObject(sb.toString());
					if(map!=null){
						rm.obj=map;
					}else{
						rm.state=3;
					}
				}else{
					rm.state=4;
					System.out.println("检查更新失败！");
				}
			}catch(Exception e){
				e.printStackTrace();
				rm.state=3;
			}
			return rm;
		}
		protected void onPostExecute(ResponseInfo rm) {
			super.onPostExecute(rm);
			switch (rm.state) {
			case 1:
				Map map=(Map) rm.obj;
				try{
					String vercode=map.get("vercode").toString();
					String vername=map.get("ver").toString();
					// The value is unused. A missing "updateTime" key still throws a
					// NullPointerException, which is caught below and suppresses the prompt.
					map.get("updateTime").toString();
					// Unescapes "\/" in the download address.
					final String downurl=map.get("url").toString().replace("\\/", "/");
					int versionCode= CommonTools.getPackageInfo(context).versionCode;
					// Example: installed versionCode 5 and vercode "6" prompt the user; "5" does
					// nothing. A non-numeric vercode throws NumberFormatException, which is
					// caught.
					if(versionCode<Integer.parseInt(vercode)){
						View popview = context.getLayoutInflater().inflate(R.layout.pop_send_comfim, null);
						popwin = createPopupWindow4panel(popview, true);
						TextView content=(TextView) popview.findViewById(R.id.msg_content);
						Button submit=(Button) popview.findViewById(R.id.form_submit);
						Button cancle=(Button) popview.findViewById(R.id.form_cancle);
						// The one-argument URLDecoder.decode uses the platform default charset.
						String msg="发现系统更新，是否马上更新 ?\n\n    版本:"+URLDecoder.decode(vername)+"\n";
						content.setText(msg);
						submit.setText("更新");
						cancle.setText("取消");
						submit.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								popwin.dismiss();
								//开启更新dialog
								pd_down=new ProgressDialog(context);
								pd_down.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_img));
								pd_down.setTitle("更新中,请稍后...");
								pd_down.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pd_down.setMessage("下载...0%");
								pd_down.show();
								//开启线程执行下载动作
								new DownAppTask().execute(downurl);
							}
						});
						cancle.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popwin.dismiss();
							}
						});
						popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
				}catch(NumberFormatException|NullPointerException e){
					e.printStackTrace();
				}catch(WindowManager.BadTokenException e){
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
		
	}
	class DownAppTask extends AsyncTask<String,Integer,Void>{
		/**
		 * Set only after the whole body has been copied, so onPostExecute can tell a complete
		 * download from a failed one.
		 */
		private boolean done;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected Void doInBackground(String... param) {
			FileOutputStream fos=null;
			InputStream is=null;
			try{
				File file_down=new File(Environment.getExternalStorageDirectory()+"/veltanor");
				if(!file_down.exists()){
					file_down.mkdirs();
				}
				File apk=new File(Environment.getExternalStorageDirectory()+"/veltanor/autobang.apk");
				// Any earlier package is removed so the install step never picks up a previous
				// download.
				if(apk.exists()){
					apk.delete();
				}
				fos=new FileOutputStream(apk);
				URL url=new URL(param[0]);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(5*1000);
				conn.setRequestMethod("GET");
				// getContentLength returns -1 when the length is unknown; then no progress is
				// published. Example: 256000 of 512000 bytes publishes 50.
				int totallength=conn.getContentLength();
				is=conn.getInputStream();
				int count=0;
				byte[] buffer=new byte[1024];
				int len=0;
				while((len=is.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					count+=len;
					if(totallength>0)publishProgress((int)(((float)count/totallength)*100));
				}
				pd_down.dismiss();
				is.close();
				fos.close();
				done=true;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Closes the streams on the exception path; on success they were already closed
				// above.
				try{
					if(is!=null)is.close();
					if(fos!=null)fos.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pd_down.setProgress(values[0]);
			pd_down.setMessage("下载..."+values[0]+"%");
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String apkPath=Environment.getExternalStorageDirectory()+"/veltanor/autobang.apk";
			if(!done){
				pd_down.dismiss();
			}else if(hasSameSigner(apkPath)){
				APKUtil.installAPK(context, apkPath);
			}else{
				System.out.println("更新包校验失败！");
			}
		}
	}
	/**
	 * Returns false if the archive cannot be read, has no signatures, or declares a different
	 * package name. Otherwise it requires the installed app's signature array to equal the
	 * archive's element by element, in the same order and count. Any exception also gives false.
	 */
	private boolean hasSameSigner(String apkPath){
		try{
			PackageManager pm=getPackageManager();
			PackageInfo archive=pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if(archive==null||archive.signatures==null||archive.signatures.length==0||!getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo self=pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return self.signatures!=null&&Arrays.equals(self.signatures, archive.signatures);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
